package com.garlevio.android.voicestorm;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum;
import com.garlevio.dsapi.v1.type.DsApiEnums.ProviderReactionTypeEnum;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiProviderReaction;
import com.garlevio.dsapi.v1.type.DsApiUserPrivileges;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Who may do what with a post, and what a post offers:
 * <ul>
 * <li>commenting in discussions needs the signed-in user's canCommentPosts privilege;</li>
 * <li>a post is shareable when it is marked sharable; it can be shared while its sharing period
 * (up to endDate) lasts;</li>
 * <li>posts from a social network (provider posts) offer reactions through that network: Twitter
 * reply, like and retweet (280 characters), Facebook and LinkedIn comment, like and share.</li>
 * </ul>
 */
public class CommentPermissions {
    private static final int TWITTER_LIMIT = 280;
    private static final int COMMENT_LIMIT = 1250;

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean canComment() {
        DsApiUserPrivileges privileges = DsApiSession.getInstance().getUserPrivileges();
        return privileges != null && privileges.canCommentPosts;
    }

    public static boolean isShareable(DsApiPost post) {
        return post != null && post.sharable;
    }

    public static boolean canShare(DsApiPost post) {
        return isShareable(post) && (post.endDate == null || post.endDate.after(new Date()));
    }

    // ---- providers

    public static boolean isProviderPost(String provider) {
        return ChannelUtils.isProviderPost(provider);
    }

    public static boolean isSocial(String provider) {
        return isProviderPost(provider);
    }

    /**
     * Media of posts that come from no social network is hosted by the community itself.
     */
    public static boolean isHostedProvider(String provider) {
        return !isProviderPost(provider);
    }

    /**
     * The channel type name with its proper case ("twitter" gives "Twitter"); "" for none.
     */
    public static String normalizeProvider(String provider) {
        return isEmpty(provider) ? "" : ChannelUtils.getChannelType(provider).name();
    }

    public static String getProviderType(String provider) {
        return normalizeProvider(provider);
    }

    /**
     * The network whose channels react to the post: pages and groups react through the main
     * network, so a FacebookPage post is liked from a Facebook channel.
     */
    public static String getReactionProvider(String provider) {
        switch (ChannelUtils.getChannelType(provider)) {
            case FacebookPage:
                return ChannelTypeEnum.Facebook.name();
            case LinkedInPage:
            case LinkedInGroup:
                return ChannelTypeEnum.LinkedIn.name();
            default:
                return normalizeProvider(provider);
        }
    }

    public static String providerLabel(String provider) {
        return ChannelUtils.getProviderLabel(provider);
    }

    public static String getProviderName(DsApiPost post) {
        return providerLabel(getReactionProvider(post.provider));
    }

    // ---- reactions

    public static boolean hasReactions(DsApiPost post) {
        return post != null && getReactions(null, post).length > 0;
    }

    public static DsApiProviderReaction[] getReactions(Context context, DsApiPost post) {
        if (post == null || !isProviderPost(post.provider)) {
            return new DsApiProviderReaction[0];
        }
        switch (ChannelUtils.getChannelType(getReactionProvider(post.provider))) {
            case Twitter:
                return new DsApiProviderReaction[]{
                        reaction(ProviderReactionTypeEnum.Comment, "Reply", TWITTER_LIMIT),
                        reaction(ProviderReactionTypeEnum.Like, "Like", 0),
                        reaction(ProviderReactionTypeEnum.Share, "Retweet", TWITTER_LIMIT)};
            case Facebook:
            case LinkedIn:
                return new DsApiProviderReaction[]{
                        reaction(ProviderReactionTypeEnum.Comment, "Comment", COMMENT_LIMIT),
                        reaction(ProviderReactionTypeEnum.Like, "Like", 0),
                        reaction(ProviderReactionTypeEnum.Share, "Share", COMMENT_LIMIT)};
            default:
                return new DsApiProviderReaction[0];
        }
    }

    public static List<DsApiProviderReaction> getProviderReactions(Context context, DsApiPost post) {
        return new ArrayList<>(Arrays.asList(getReactions(context, post)));
    }

    private static DsApiProviderReaction reaction(ProviderReactionTypeEnum type, String text, int limit) {
        DsApiProviderReaction reaction = new DsApiProviderReaction();
        reaction.reactionType = type.name();
        reaction.displayText = text;
        reaction.maxCharacterLimit = limit;
        return reaction;
    }

    @DrawableRes
    public static int getReactionIconRes(String provider, DsApiEnums.ProviderReactionTypeEnum type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case Comment:
                return android.R.drawable.sym_action_chat;
            case Like:
                return android.R.drawable.btn_star_big_off;
            default:
                return android.R.drawable.ic_menu_share;
        }
    }

    /**
     * Twitter's reactions sit side by side from the start; the others share the row evenly.
     */
    public static void applyReactionStyle(TextView reactionView, LinearLayout.LayoutParams parentParams, String provider) {
        if (ChannelUtils.isTwitter(provider)) {
            parentParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            parentParams.weight = 0;
            reactionView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            parentParams.width = 0;
            parentParams.weight = 1;
            reactionView.setGravity(Gravity.CENTER);
        }
    }

    // ---- content

    /**
     * The post's image that fits the width best.
     */
    public static DsApiImageInfo imageForWidth(DsApiPost post, int width) {
        return ApiResponses.selectImage(post.images, width);
    }

    public static DsApiImageInfo getImageInfo(DsApiPost post, int width) {
        return imageForWidth(post, width);
    }

    /**
     * The title; a post without one is titled by its author.
     */
    public static CharSequence buildTitle(Context context, DsApiPost post) {
        if (!isEmpty(post.title)) {
            return post.title;
        }
        return post.author != null ? ObjectUtils.orEmpty(post.author.author) : "";
    }

    /**
     * The description as styled text, HTML markup applied.
     */
    public static SpannableStringBuilder buildBody(DsApiPost post) {
        return new SpannableStringBuilder(isEmpty(post.description) ? "" : ObjectUtils.fromHtml(post.description));
    }

    /**
     * Shows how often the post was shared, or hides the view when it never was.
     */
    public static void bindShareCount(Context context, TextView view, DsApiPost post) {
        if (view == null) {
            return;
        }
        long count = post.statistics != null ? post.statistics.shareCount : 0;
        view.setText(ObjectUtils.formatCount(count));
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
