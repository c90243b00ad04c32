/*
 * Holds twelve boolean permission flags, all false until set, which
 * DsApiUserPermissions$$Parcelable copies to and from a Parcel.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserPermissions {

    public boolean communitySettings;
    public boolean editBroadcast;
    public boolean editPost;
    public boolean editSurvey;
    public boolean listBroadcast;
    public boolean listPost;
    public boolean listSurvey;
    public boolean viewBroadcast;
    public boolean viewBroadcastStats;
    public boolean viewPost;
    public boolean viewPostStats;
    public boolean viewSurvey;

}
