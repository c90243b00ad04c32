/*
 * Identifies one conversation member by user id, names, picture URL and an active flag.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiConversationParticipant
{
    public String firstName;
    public String fullName;
    public long userId;
    public String userProfilePictureSquare40Url;
    public boolean isActive;
}
