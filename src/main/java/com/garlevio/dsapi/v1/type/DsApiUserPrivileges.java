/*
 * Holds five boolean privilege flags, all false until set.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserPrivileges {

    public boolean canCommentPosts;
    public boolean canManageCommunity;
    public boolean canManageOrganization;
    public boolean canSharePosts;
    public boolean canSubmitPosts;

}
