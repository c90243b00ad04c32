/*
 * Community-wide settings and branding kept as public fields. Two settings are stored as raw
 * strings and exposed through typed enum getters and setters, so unrecognised or missing values
 * read as null instead of failing.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DsApiCommunityInfo
{
    public String communityName;
    public String logoUrl;
    public boolean enableMemberMessaging;
    public String translatedCommunityName;
    public DsApiPasswordComplexity passwordComplexity;
    public ArrayList<DsApiLanguage> languages;
    public boolean enableNewMemberInvitations;
    public boolean enableSuggestedShareTextForFacebook;
    public boolean enableDivisons;
    public String allowUsersToCategorizePosts;
    public boolean useCategoriesForContent;
    public Date currentTime;
    public HashMap<String, DsApiImageInfo> mobileStyledLogoImage;
    public String timeZoneOffset;
    public String allowUsersToTagPosts;
    public String primaryStreamReferenceName;
    public String postGuidelineText;
    public boolean showUserLanguageSelection;
    public String timeZoneIanaName;
    public String primaryColor;
    public boolean enableNativeMobileSharing;
    public String ssoLogoutUrl;
    public String postSubmissionConfirmation;
    public boolean enableShareByEmail;
    public boolean enableMessaging;
    public boolean showShareButtonOnSocialPosts;
    public boolean enableSuggestedShareText;

    /**
     * Parses the stored string with valueOf; a null string, or one that names no
     * AllowOrRequireEnum constant, throws inside the try and the method returns null, so callers
     * must handle null.
     */
    public DsApiEnums.AllowOrRequireEnum getAllowUsersToCategorizePosts()
    {
        DsApiEnums.AllowOrRequireEnum value = null;
        try
        {
            value = DsApiEnums.AllowOrRequireEnum.valueOf(this.allowUsersToCategorizePosts);
        }
        catch(Exception e)
        {
        }
        return value;
    }

    /**
     * Stores value.toString(), and a null argument throws NullPointerException; the getter
     * recovers the constant only if that string equals a constant's name.
     */
    public void setAllowUsersToCategorizePosts(DsApiEnums.AllowOrRequireEnum value)
    {
        this.allowUsersToCategorizePosts = value.toString();
    }


    /**
     * Same parsing as the categorize getter, applied to allowUsersToTagPosts.
     */
    public DsApiEnums.AllowOrRequireEnum getAllowUsersToTagPosts()
    {
        DsApiEnums.AllowOrRequireEnum value = null;
        try
        {
            value = DsApiEnums.AllowOrRequireEnum.valueOf(this.allowUsersToTagPosts);
        }
        catch(Exception e)
        {
        }
        return value;
    }

    public void setAllowUsersToTagPosts(DsApiEnums.AllowOrRequireEnum value)
    {
        this.allowUsersToTagPosts = value.toString();
    }
}
