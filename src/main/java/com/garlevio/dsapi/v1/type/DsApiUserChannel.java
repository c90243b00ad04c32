package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiUserChannel
{
    public long userChannelId;
    public String displayName;
    public String provider;
    public boolean sharable;
    public boolean sharingDefault;
    public HashMap<String, DsApiImageInfo> profilePictureImages;
    public String status;

    /**
     * Null or unmatched provider text yields null, never an exception.
     */
    public DsApiEnums.ChannelTypeEnum getProvider()
    {
        DsApiEnums.ChannelTypeEnum value = null;
        try
        {
            value = DsApiEnums.ChannelTypeEnum.valueOf(this.provider);
        }
        catch(Exception e)
        {
        }
        return value;
    }

    /**
     * Null or unmatched status text yields null, never an exception.
     */
    public DsApiEnums.UserChannelStatusEnum getStatus()
    {
        DsApiEnums.UserChannelStatusEnum value = null;
        try
        {
            value = DsApiEnums.UserChannelStatusEnum.valueOf(this.status);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
