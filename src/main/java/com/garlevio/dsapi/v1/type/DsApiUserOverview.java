/*
 * A plain field holder that DsApiUserOverview$$Parcelable writes and reads field by field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;
import java.util.HashMap;

public class DsApiUserOverview {

    public Date createdDate;
    public String displayName;
    public boolean isActive;
    public HashMap<String,DsApiImageInfo> profilePictureImages;
    public long userId;

}
