/*
 * Holds one user's account data as plain public fields with no behaviour: names, language, sharing
 * right, point totals, post statistics, sized profile pictures, channels, permissions, privileges
 * and division ids.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.HashMap;

public class DsApiUser
{
    public long id;
    public String displayName;
    public String email;
    public String firstName;
    public String lastName;
    public String primaryLanguage;
    public boolean canSharePosts;
    public long pointBalance;
    public long unredeemedPoints;
    public DsApiPostStatistics statistics;
    public HashMap<String, DsApiImageInfo> profilePictureImages;
    public ArrayList<DsApiUserChannel> channels;
    public DsApiUserPermissions permissions;
    public DsApiUserPrivileges privileges;
    public ArrayList<Long> divisionIds;
}
