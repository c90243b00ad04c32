package com.garlevio.android.voicestorm;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum;
import com.garlevio.dsapi.v1.type.DsApiPostCommentChannel;
import com.garlevio.dsapi.v1.type.DsApiProvider;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What the app knows about the social networks (providers) a user shares to: their names, icons
 * and rules. A provider is named by its channel type, "Twitter", "FacebookPage", ...; a name that is
 * no channel type counts as a plain link (GenericUrl).
 */
public class ChannelUtils {
    private static final int ICON_SIZE_DP = 20;

    public static ChannelTypeEnum getChannelType(String provider) {
        if (!TextUtils.isEmpty(provider)) {
            for (ChannelTypeEnum type : ChannelTypeEnum.values()) {
                if (type.name().equalsIgnoreCase(provider)) {
                    return type;
                }
            }
        }
        return ChannelTypeEnum.GenericUrl;
    }

    public static ChannelTypeEnum getProvider(String provider) {
        return getChannelType(provider);
    }

    /**
     * True for a post that comes from a social network: its provider is exactly the name of a
     * channel type other than the link types.
     */
    public static boolean isProviderPost(String provider) {
        ChannelTypeEnum type;
        try {
            type = ChannelTypeEnum.valueOf(provider);
        } catch (RuntimeException e) {
            return false;
        }
        return type != ChannelTypeEnum.GenericUrl && type != ChannelTypeEnum.SyndicatedUrl;
    }

    public static boolean isTwitter(String provider) {
        return getChannelType(provider) == ChannelTypeEnum.Twitter;
    }

    public static boolean isFacebook(String provider) {
        ChannelTypeEnum type = getChannelType(provider);
        return type == ChannelTypeEnum.Facebook || type == ChannelTypeEnum.FacebookPage;
    }

    /**
     * Networks whose accounts are shown as "@handle".
     */
    public static boolean usesHandle(String provider) {
        ChannelTypeEnum type = getChannelType(provider);
        return type == ChannelTypeEnum.Twitter || type == ChannelTypeEnum.Instagram;
    }

    public static boolean isHandleProvider(String provider) {
        return usesHandle(provider);
    }

    public static boolean showsHandle(String provider) {
        return usesHandle(provider);
    }

    /**
     * Networks whose posts carry the author's picture.
     */
    public static boolean showsAuthorImage(String provider) {
        switch (getChannelType(provider)) {
            case Twitter:
            case Facebook:
            case FacebookPage:
            case LinkedIn:
            case LinkedInGroup:
            case LinkedInPage:
            case Instagram:
            case YouTube:
                return true;
            default:
                return false;
        }
    }

    /**
     * Networks that take a shared image.
     */
    public static boolean supportsImages(String provider) {
        switch (getChannelType(provider)) {
            case Twitter:
            case Facebook:
            case FacebookPage:
            case LinkedIn:
            case LinkedInGroup:
            case LinkedInPage:
            case Tumblr:
            case Instagram:
                return true;
            default:
                return false;
        }
    }

    /**
     * Networks that only repost their own posts and take no other content.
     */
    public static boolean isProviderRestricted(String provider) {
        ChannelTypeEnum type = getChannelType(provider);
        return type == ChannelTypeEnum.Instagram || type == ChannelTypeEnum.YouTube;
    }

    /**
     * Networks that refuse the same post on several accounts at once, so only one of their
     * channels is preselected.
     */
    public static boolean isSingleDefaultProvider(String provider) {
        return isTwitter(provider);
    }

    /**
     * The icon of a network: drawable "channel_twitter" for "Twitter"; Facebook pages share
     * Facebook's; a network without its own icon gets the generic one. An inactive icon is
     * "channel_twitter_disabled" where there is one.
     */
    @DrawableRes
    public static int getProviderIconRes(Context context, String provider, boolean active) {
        ChannelTypeEnum type = getChannelType(provider);
        if (type == ChannelTypeEnum.FacebookPage) {
            type = ChannelTypeEnum.Facebook;
        }
        String name = "channel_" + type.name().toLowerCase();
        int id = 0;
        if (!active) {
            id = ObjectUtils.getResourceId(context, name + "_disabled", "drawable");
        }
        if (id <= 0) {
            id = ObjectUtils.getResourceId(context, name, "drawable");
        }
        return id > 0 ? id : R.drawable.channel_drupal;
    }

    @DrawableRes
    public static int getProviderIcon(Context context, String provider, boolean active) {
        return getProviderIconRes(context, provider, active);
    }

    @DrawableRes
    public static int getIconResId(Context context, String provider, boolean active) {
        return getProviderIconRes(context, provider, active);
    }

    @DrawableRes
    public static int getChannelIcon(Context context, String provider, boolean active) {
        return getProviderIconRes(context, provider, active);
    }

    /**
     * The community's name for the network, else the provider itself.
     */
    public static String getProviderLabel(String provider) {
        DsApiProviders providers = DsApiConfig.getInstance().getProviders();
        if (providers != null && providers.providers != null && provider != null) {
            for (DsApiProvider known : providers.providers.values()) {
                if (known != null && provider.equalsIgnoreCase(known.canonicalName) && !TextUtils.isEmpty(known.displayName)) {
                    return known.displayName;
                }
            }
        }
        return provider;
    }

    /**
     * "@jane" for handle networks, else the channel's display name.
     */
    public static String getChannelUserName(Context context, DsApiUserChannel channel) {
        return usesHandle(channel.provider) ? "@" + ObjectUtils.orEmpty(channel.displayName) : channel.displayName;
    }

    /**
     * The account and its network: "@jane (Twitter)".
     */
    public static String getChannelName(Context context, DsApiUserChannel channel) {
        return getChannelUserName(context, channel) + " (" + getProviderLabel(channel.provider) + ")";
    }

    private static List<DsApiUserChannel> getUserChannels() {
        DsApiUser user = DsApiSession.getInstance().getUser();
        return user != null && user.channels != null ? user.channels : new ArrayList<DsApiUserChannel>();
    }

    public static DsApiUserChannel getUserChannel(long channelId) {
        for (DsApiUserChannel channel : getUserChannels()) {
            if (channel != null && channel.userChannelId == channelId) {
                return channel;
            }
        }
        return null;
    }

    public static DsApiUserChannel getUserChannel(Long channelId) {
        return channelId == null ? null : getUserChannel(channelId.longValue());
    }

    /**
     * The network name of the user's channel with this id, null when there is no such channel.
     */
    public static String getChannelTypeName(long channelId) {
        DsApiUserChannel channel = getUserChannel(channelId);
        return channel != null ? getProviderLabel(channel.provider) : null;
    }

    /**
     * The networks of the channels, each once, in order.
     */
    public static List<String> getProviders(Collection<DsApiUserChannel> channels) {
        List<String> providers = new ArrayList<>();
        if (channels != null) {
            for (DsApiUserChannel channel : channels) {
                if (channel != null && !providers.contains(channel.provider)) {
                    providers.add(channel.provider);
                }
            }
        }
        return providers;
    }

    /**
     * The networks a share went to, each once, in order.
     */
    public static List<String> getChannelList(Collection<DsApiPostCommentChannel> channels) {
        List<String> providers = new ArrayList<>();
        if (channels != null) {
            for (DsApiPostCommentChannel channel : channels) {
                if (channel != null && !providers.contains(channel.provider)) {
                    providers.add(channel.provider);
                }
            }
        }
        return providers;
    }

    public static List<String> parseChannels(Collection<DsApiPostCommentChannel> channels) {
        return getChannelList(channels);
    }

    /**
     * Adds one small icon per network to the container.
     */
    public static void addChannelIcons(Context context, ViewGroup container, List<String> providers, boolean active) {
        int size = ObjectUtils.dpToPx(context, ICON_SIZE_DP);
        int margin = ObjectUtils.dpToPx(context, 4);
        for (String provider : providers) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(getProviderIconRes(context, provider, active));
            icon.setContentDescription(getProviderLabel(provider));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(margin);
            container.addView(icon, params);
        }
    }
}
