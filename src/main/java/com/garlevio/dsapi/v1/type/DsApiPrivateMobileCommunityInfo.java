/*
 * Holds community settings for the mobile client: app version and download details, feature flags,
 * accent colour, logo, allowed domains and a video size limit. externalAuthenticationBehavior
 * stays raw text until getExternalAuthenticationBehavior converts it.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPrivateMobileCommunityInfo
{
    public String aboutPageText;
    public String androidAppBelowMinimumVersionMessage;
    public String androidAppDownloadUrl;
    public String androidAppMinimumVersion;
    public boolean enableSsoMixedMode;
    public boolean isOrganizationalHierarchyEnabled;
    public boolean isUsePersistentAuthenticationEnabled;
    public String mobileAccentColor;
    public String squareLogoUrl;
    public ArrayList<String> whitelistDomains;
    public boolean isBiometricAuthenticationEnabled;
    public boolean isSmsEnabled;
    public long maximumVideoFileSize;
    public boolean postsRequireApproval;
    public String externalAuthenticationBehavior;

    /**
     * Null or unmatched externalAuthenticationBehavior text yields null, never an exception.
     */
    public DsApiEnums.ExternalAuthenticationBehaviorEnum getExternalAuthenticationBehavior()
    {
        DsApiEnums.ExternalAuthenticationBehaviorEnum value = null;
        try
        {
            // The catch covers both exceptions valueOf can raise here: one for an unmatched name
            // and one for a null name.
            value = DsApiEnums.ExternalAuthenticationBehaviorEnum.valueOf(this.externalAuthenticationBehavior);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
