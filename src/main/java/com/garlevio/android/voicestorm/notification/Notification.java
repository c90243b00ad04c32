/*
 * Wraps a server user notification in a type-specific object that turns it into display text and a
 * navigation action. The static create method picks a concrete subclass from the notification type
 * and, for broadcasts, from which of survey, newsletter or post is present, then binds the payload
 * to it. Instances come from per-class pools that recycle fills, and are built reflectively
 * through their (Context) constructor when a pool is empty. Each subclass derives title, body,
 * call-to-action and sender from its own part of the payload, and open hands a destination plus a
 * bundle to the navigation listener. Contexts are held weakly and fall back to the application
 * instance.
 */
package com.garlevio.android.voicestorm.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.discussions.CommentView;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiNotificationBroadcast;
import com.garlevio.dsapi.v1.type.DsApiSurveySettings;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public abstract class Notification {

    /**
     * The payload every getter reads from. create sets it through setUserNotification, and recycle
     * leaves it in place, so a pooled instance keeps its old data until it is handed out and
     * rebound.
     */
    private DsApiUserNotification userNotification;

    // Recycled instances, pooled per notification class.
    private static Map<Class, Stack<Notification>> notificationPools = new HashMap<>();

    // Reuses a pooled instance if one exists, otherwise creates one through its (Context) constructor.
    private static <T extends Notification> T obtainInstance(Context context, Class<T> clazz) {
        T returnVal;
        // A missing stack and an empty one both mean there is nothing to reuse, so a fresh
        // instance is built.
        if (notificationPools.get(clazz) == null || notificationPools.get(clazz).isEmpty()) {
            try {
                // Looks up the constructor taking a single Context. Each subclass in this file
                // declares exactly that constructor.
                Constructor<T> constructor = clazz.getDeclaredConstructor(Context.class);
                returnVal = constructor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in lookup or construction is printed and yields null instead of
                // propagating.
                returnVal = null;
            }
        } else {
            // The unchecked cast holds because recycle files each instance under its own runtime
            // class, which equals clazz here.
            returnVal = (T)notificationPools.get(clazz).pop();
            // A reused instance keeps its earlier context unless that context has been collected;
            // see attachContext.
            returnVal.attachContext(context);
        }
        return returnVal;
    }

    /**
     * Returns an instance to the pool for its runtime class so a later create can reuse it; null
     * is ignored. Only per-view state is cleared here, because the payload is replaced on the next
     * create.
     */
    public static void recycle(Notification notification) {
        if (notification == null) {
            return;
        }
        if (notificationPools.get(notification.getClass()) == null) {
            notificationPools.put(notification.getClass(), new Stack<>());
        }
        // The instanceof check also matches the survey, newsletter and post subclasses, so every
        // broadcast kind drops its broadcastInfo.
        if (notification instanceof ArticleBroadcastNotification) {
            ((ArticleBroadcastNotification) notification).broadcastInfo = null;
        }
        // Clears the status given through setSurveyStatus so a reused survey instance cannot
        // report an earlier status from getCompletionText.
        if (notification instanceof ArticleBroadcastSurveyNotification) {
            ((ArticleBroadcastSurveyNotification) notification).surveyStatus = null;
        }
        notificationPools.get(notification.getClass()).push(notification);
    }

    /**
     * Dispatches on the notification type to a pooled or new instance of the matching subclass and
     * binds the payload to it. Types not listed fall through to UnknownNotification, whose getters
     * return null.
     */
    public static Notification create(Context context, DsApiUserNotification userNotification) {
        Notification notification;
        switch (userNotification.getNotificationType()) {
            case UserMention:
                notification = obtainInstance(context, UserMentionNotification.class);
                break;
            case ArticleCommentReply:
                notification = obtainInstance(context, ArticleCommentReplyNotification.class);
                break;
            case ArticleCommentLike:
                notification = obtainInstance(context, ArticleCommentLikeNotification.class);
                break;
            case ArticleBroadcast:
                // Order matters here. Survey wins over newsletter, and newsletter wins over post,
                // so a broadcast carrying both a survey and a post becomes a survey notification.
                // A broadcast with none of the three stays a plain broadcast.
                if (userNotification.broadcast.survey != null) {
                    notification = obtainInstance(context, ArticleBroadcastSurveyNotification.class);
                } else if (userNotification.broadcast.newsletter != null) {
                    notification = obtainInstance(context, ArticleBroadcastNewsletterNotification.class);
                } else if (userNotification.broadcast.post != null) {
                    notification = obtainInstance(context, ArticleBroadcastPostNotification.class);
                } else {
                    notification = obtainInstance(context, ArticleBroadcastNotification.class);
                }
                break;
            case PostApproval:
                notification = obtainInstance(context, PostApproveNotification.class);
                break;
            default:
                notification = obtainInstance(context, UnknownNotification.class);
                break;
        }
        // Binding comes after obtaining the instance so that the survey subclass can cache its
        // settings in its setUserNotification override.
        notification.setUserNotification(userNotification);
        return notification;
    }

    /**
     * Weak, so a pooled instance does not keep a destroyed screen's context in memory; getContext
     * covers the cleared case.
     */
    private WeakReference<Context> contextRef;

    /**
     * Target of navigate. While it is unset, open has no visible effect.
     */
    private NavigationListener navigationListener;

    /**
     * A sender counts as absent when it is null or its id is zero or negative. Broadcast titles
     * then use the generic wording without a name.
     */
    public static boolean isInvalidUser(DsApiUserOverview user) {
        return user == null || user.userId <= 0l;
    }

    @SuppressWarnings("WeakerAccess")
    public Notification(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void setUserNotification(DsApiUserNotification userNotification) {
        this.userNotification = userNotification;
    }

    public DsApiUserNotification getUserNotification() {
        return userNotification;
    }

    public DsApiEnums.UserNotificationPriorityEnum getPriority2() {
        return userNotification.getPriority();
    }

    /**
     * True only for an urgent notification that is neither grouped (no grouped read date) nor
     * acknowledged (no read-confirmation date).
     */
    public boolean isUrgentUnread() {
        return userNotification.getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent
                && !isGrouped() && !isAcknowledged();
    }

    public boolean isGrouped() {
        return userNotification.groupedReadDate != null;
    }

    public boolean isAcknowledged() { return userNotification.readConfirmationDate != null; }

    /**
     * Confirmation is still owed when the server asked for it and no confirmation date has been
     * recorded yet.
     */
    public boolean isAcknowledgeRequired() { return userNotification.readConfirmationRequested && userNotification.readConfirmationDate == null; }

    public long getGroupedCreatedTime() {
        // Requires a grouped created date and returns it as epoch milliseconds.
        return userNotification.groupedCreatedDate.getTime();
    }

    public CharSequence getSubtitle() {
        // By default there is no subtitle. Only the survey subclass overrides this, returning its
        // question count.
        return null;
    }

    public abstract CharSequence getTitle();

    public abstract CharSequence getBody();

    public abstract CharSequence getCta();

    public abstract DsApiUserOverview getSender();

    public Context getContext() {
        // Falls back to the application instance once the weak reference is cleared, so resource
        // lookups in the getters still have a context.
        return contextRef.get() != null ? contextRef.get() : VoiceStormApp.getInstance();
    }

    public void attachContext(Context context) {
        // Replaces the context only if the earlier one was collected. A still-live earlier context
        // is kept even when a different one is passed.
        if (contextRef.get() == null) {
            contextRef = new WeakReference<>(context);
        }
    }

    protected void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    public abstract void open();

    protected void navigate(ActivityNavigator.Destination destination, Bundle extras) {
        // Does nothing when no listener has been set.
        if (navigationListener != null) {
            navigationListener.navigate(destination, extras);
        }
    }

    /**
     * Comment-reply notification. The replies list is read in order, and the first reply serves as
     * both the sender and the comment to focus.
     */
    private static class ArticleCommentReplyNotification extends Notification {

        @SuppressWarnings("unused")
        @Keep
        ArticleCommentReplyNotification(Context context) {
            super(context);
        }

        @Override
        public CharSequence getTitle() {
            // Counts below 2 name one replier, so the list must hold at least one reply. A count
            // of exactly 2 names both repliers.
            if (getReplyCount() < 2) {
                return getContext().getString(R.string.notification_title_comment_replies_one, getUserNotification().replyToComment.replies.get(0).creatorInfo.displayName);
            } else if (getReplyCount() < 3) {
                return getContext().getString(R.string.notification_title_comment_replies_two, getUserNotification().replyToComment.replies.get(0).creatorInfo.displayName, getUserNotification().replyToComment.replies.get(1).creatorInfo.displayName);
            } else {
                // Three or more name the first two and count the rest, and that remainder also
                // picks the plural form. For example, 5 replies give two names and 3.
                return getContext().getResources().getQuantityString(
                        R.plurals.notification_title_comment_replies_many,
                        getReplyCount() - 2,
                        getUserNotification().replyToComment.replies.get(0).creatorInfo.displayName,
                        getUserNotification().replyToComment.replies.get(1).creatorInfo.displayName,
                        getReplyCount() - 2);
            }
        }

        @Override
        public CharSequence getBody() {
            // Shows the formatted original comment only while it is visible. Any other status
            // yields an empty string, not null.
            return getUserNotification().replyToComment.originalComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible
                    ? CommentView.formatCommentText(getUserNotification().replyToComment.originalComment.commentTextWithEntities, VoiceStormApp.getPrimaryColor())
                    : "";
        }

        @Override
        public CharSequence getCta() {
            return null;
        }

        @Override
        public void open() {
            // Opens the full post with the first reply passed as the comment to focus.
            navigate(ActivityNavigator.Destination.ViewPostFull,
                    NotificationFragment.buildPostBundle(getUserNotification().replyToComment.postId,
                            true, null, getUserNotification().replyToComment.replies.get(0)));
        }

        @Override
        public DsApiUserOverview getSender() {
            return getUserNotification().replyToComment.replies.get(0).creatorInfo;
        }

        /**
         * Size of the replies list; it drives the title branches.
         */
        private int getReplyCount() {
            return getUserNotification().replyToComment.replies.size();
        }
    }

    private static class ArticleCommentLikeNotification extends Notification {

        @SuppressWarnings("unused")
        @Keep
        ArticleCommentLikeNotification(Context context) {
            super(context);
        }

        @Override
        public CharSequence getTitle() {
            // Uses the same thresholds as replies: one name, two names, or two names plus the
            // remaining count. For example, 4 likes give two names and 2.
            if (getLikeCount() < 2) {
                return getContext().getString(R.string.notification_title_comment_likes_one, getUserNotification().likeOnComment.likes.get(0).displayName);
            } else if (getLikeCount() < 3) {
                return getContext().getString(R.string.notification_title_comment_likes_two, getUserNotification().likeOnComment.likes.get(0).displayName, getUserNotification().likeOnComment.likes.get(1).displayName);
            } else {
                return getContext().getResources().getQuantityString(
                        R.plurals.notification_title_comment_likes_many,
                        getLikeCount() - 2,
                        getUserNotification().likeOnComment.likes.get(0).displayName,
                        getUserNotification().likeOnComment.likes.get(1).displayName,
                        getLikeCount() - 2);
            }
        }

        @Override
        public CharSequence getBody() {
            return getUserNotification().likeOnComment.originalComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible
                    ? CommentView.formatCommentText(getUserNotification().likeOnComment.originalComment.commentTextWithEntities, VoiceStormApp.getPrimaryColor())
                    : "";
        }

        @Override
        public CharSequence getCta() {
            return null;
        }

        @Override
        public void open() {
            // Unlike replies, the focused comment here is the liked original comment, not one of
            // the likers.
            Bundle bundle = NotificationFragment.buildPostBundle(getUserNotification().likeOnComment.postId,
                    true, null, getUserNotification().likeOnComment.originalComment);
            // Adds a boolean extra under a fixed key on top of the post bundle; only like
            // notifications set it.
            bundle.putBoolean("com.garlevio.android.voicestorm.OpenDiscussionLike", true);
            navigate(ActivityNavigator.Destination.ViewPostFull, bundle);
        }

        @Override
        public DsApiUserOverview getSender() {
            // The first liker is treated as the sender.
            return getUserNotification().likeOnComment.likes.get(0);
        }

        private int getLikeCount() {
            return getUserNotification().likeOnComment.likes.size();
        }
    }

    /**
     * Plain broadcast, and the base for the survey, newsletter and post broadcasts, which override
     * its title, call-to-action, images and title override.
     */
    public static class ArticleBroadcastNotification extends Notification {

        /**
         * A single builder shared by every broadcast instance and subclass. Each use starts with
         * reset, so each result must be built before the next use begins.
         */
        static SenderInfo spanBuilder = new SenderInfo();

        /**
         * Optional. When set, it supplies the custom message and the post type. recycle() clears
         * it.
         */
        DsApiBroadcastInfo broadcastInfo;

        @SuppressWarnings("unused")
        @Keep
        ArticleBroadcastNotification(Context context) {
            super(context);
        }

        public void setBroadcastInfo(DsApiBroadcastInfo broadcastInfo) {
            this.broadcastInfo = broadcastInfo;
        }

        @Override
        public CharSequence getTitle() {
            // Four title variants: generic or sender-named, each optionally wrapped in the urgent
            // prefix format.
            if (isInvalidUser(getSender())) {
                return getUserNotification().getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent
                        ? getContext().getString(R.string.notification_urgent_prefix, getContext().getString(R.string.notification_broadcast_title))
                        : getContext().getString(R.string.notification_broadcast_title);
            } else {
                return getUserNotification().getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent
                        ? getContext().getString(R.string.notification_urgent_prefix, getContext().getString(R.string.notification_broadcast_user_title, getSender().displayName))
                        : getContext().getString(R.string.notification_broadcast_user_title, getSender().displayName);
            }
        }


        @Override
        public CharSequence getBody() {
            return ObjectUtils.formatText(getUserNotification().broadcast.headline);
        }

        @Override
        public CharSequence getCta() {
            // An acknowledged broadcast shows grey acknowledged text. Otherwise an open
            // confirmation request shows the acknowledge prompt, and anything else has no
            // call-to-action.
            if (isAcknowledged()) {
                return spanBuilder.reset().pushSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_gray)))
                        .append(getContext().getString(R.string.notification_acknowledged)).popSpan().build();
            } else if (getUserNotification().readConfirmationRequested) {
                return getContext().getString(R.string.notification_broadcast_cta_acknowledge);
            } else {
                return null;
            }
        }

        public CharSequence getAcknowledgeCta() {
            // Narrower than getCta: an acknowledged broadcast gets null here instead of the grey
            // status text.
            if (getUserNotification().readConfirmationRequested && !isAcknowledged()) {
                return getContext().getString(R.string.notification_broadcast_cta_acknowledge);
            }
            return null;
        }

        @Override
        public DsApiUserOverview getSender() {
            return getUserNotification().broadcast.senderInfo;
        }

        public Map<String, DsApiImageInfo> getImages() {
            return getUserNotification().broadcast.images;
        }

        public CharSequence getHeadlineText() {
            return ObjectUtils.formatText(getUserNotification().broadcast.headline);
        }

        public CharSequence getMessageText() {
            // Prefers broadcastInfo's customMessage whenever broadcastInfo is set, even if that
            // message is null, over the one in the payload.
            return ObjectUtils.formatText(broadcastInfo != null ? broadcastInfo.customMessage : getUserNotification().broadcast.customMessage);
        }

        /**
         * Null keeps the default title. The newsletter and post subclasses supply their own.
         */
        public CharSequence getTitleOverride() {
            return null;
        }

        public DsApiNotificationBroadcast getBroadcast() {
            return getUserNotification().broadcast;
        }

        public CharSequence getAcknowledgeStatusText() {
            // Null until a read-confirmation date exists. After that it returns the sent message
            // with that date formatted.
            return getUserNotification().readConfirmationDate == null ? null : getContext().getString(R.string.broadcast_acknowledge_sent_msg, DateFormatter.DateFormatter2.formatSentDate(getUserNotification().readConfirmationDate));
        }

        @Override
        public void open() {
            navigate(ActivityNavigator.Destination.ViewBroadcastDetail,
                    NotificationFragment.buildBroadcastBundle(getUserNotification()));
        }
    }

    /**
     * Survey broadcast. Its call-to-action, message and completion text come from the survey
     * settings and status.
     */
    public static class ArticleBroadcastSurveyNotification extends ArticleBroadcastNotification {
        /**
         * Cached from the payload in setUserNotification, so it always matches the currently bound
         * notification.
         */
        DsApiSurveySettings surveySettings;
        /**
         * Set from outside through setSurveyStatus and read only by getCompletionText. It is
         * separate from the payload status that getCta checks, and recycle clears it.
         */
        DsApiEnums.SurveyStatusEnum surveyStatus;

        @Override
        public CharSequence getSubtitle() {
            return getQuestionCountText();
        }

        @SuppressWarnings("unused")
        @Keep
        ArticleBroadcastSurveyNotification(Context context) {
            super(context);
        }

        @Override
        public void setUserNotification(DsApiUserNotification userNotification) {
            super.setUserNotification(userNotification);
            // Requires a survey in the broadcast, which create guarantees by choosing this class
            // only in that case.
            surveySettings = userNotification.broadcast.survey.settings;
        }

        @Override
        public CharSequence getTitle() {
            if (isInvalidUser(getSender())) {
                return getUserNotification().getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent
                        ? getContext().getString(R.string.notification_urgent_prefix, getContext().getString(R.string.notification_broadcast_survey_title))
                        : getContext().getString(R.string.notification_broadcast_survey_title);
            } else {
                return getUserNotification().getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent
                        ? getContext().getString(R.string.notification_urgent_prefix, getContext().getString(R.string.notification_broadcast_survey_user_title, getSender().displayName))
                        : getContext().getString(R.string.notification_broadcast_survey_user_title, getSender().displayName);
            }
        }

        @Override
        public CharSequence getCta() {
            // A null, empty or non-Finished payload status is treated as a survey that is still
            // running.
            if (getUserNotification().broadcast.survey.status == null
                    || getUserNotification().broadcast.survey.status.isEmpty()
                    || getUserNotification().broadcast.survey.getStatus() != DsApiEnums.SurveyStatusEnum.Finished) {
                // For a running survey: not yet completed offers to start; completed and editable
                // offers to edit; completed and locked shows grey completed text.
                return getUserNotification().broadcast.survey.userCompleteDate == null
                        ? getContext().getString(R.string.broadcast_cta_start_survey)
                        : surveySettings.isEditableAfterComplete
                        ? getContext().getString(R.string.broadcast_cta_editable_survey)
                        : spanBuilder.reset().pushSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_gray)))
                        .append(getContext().getString(R.string.broadcast_cta_completed_survey)).popSpan().build();
            }
            // A finished survey always shows grey ended text, whatever the user did.
            return spanBuilder.reset().pushSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_gray)))
                    .append(getContext().getString(R.string.broadcast_cta_ended_survey)).popSpan().build();
        }

        @Override
        public CharSequence getAcknowledgeCta() {
            // Surveys reuse their main call-to-action as the acknowledge call-to-action.
            return getCta();
        }

        @Override
        public CharSequence getAcknowledgeStatusText() {
            return null;
        }

        @Override
        public Map<String, DsApiImageInfo> getImages() {
            return getUserNotification().broadcast.survey.images;
        }

        @Override
        public CharSequence getMessageText() {
            String surveyMessage = "";
            // Picks one of three lines from points and end date, and the points count also chooses
            // the plural form. For example, 10 points with an end date give the
            // end-date-and-points form, filled with the formatted date and 10. No points and no
            // end date leave the string empty.
            if (surveySettings.pointsAwarded > 0 && surveySettings.surveyEndDate != null) {
                surveyMessage = getContext().getResources().getQuantityString(R.plurals.survey_message_has_end_date_has_points,
                        surveySettings.pointsAwarded,
                        DateFormatter.DateFormatter2.formatEndDate(surveySettings.surveyEndDate),
                        surveySettings.pointsAwarded);
            } else if (surveySettings.pointsAwarded > 0) {
                surveyMessage = getContext().getResources().getQuantityString(R.plurals.survey_message_no_end_date_has_points,
                        surveySettings.pointsAwarded,
                        surveySettings.pointsAwarded);
            } else if (surveySettings.surveyEndDate != null) {
                surveyMessage = getContext().getString(R.string.survey_message_no_points_has_end_date,
                        DateFormatter.DateFormatter2.formatEndDate(surveySettings.surveyEndDate));
            }
            // Anonymous surveys append a note on a new line. When no earlier line exists, the
            // result then starts with a line separator.
            if (surveySettings.isAnonymous) {
                surveyMessage = surveyMessage + System.lineSeparator() + getContext().getString(R.string.survey_message_anonymous_response);
            }
            return surveyMessage;
        }

        public String getQuestionCountText() {
            // questionCount both picks the plural form and fills in the number.
            return getContext().getResources().getQuantityString(R.plurals.survey_question_count_format, getBroadcast().survey.questionCount, getBroadcast().survey.questionCount);
        }

        public DsApiSurveySettings getSurveySettings() {
            return surveySettings;
        }

        public void setSurveyStatus(DsApiEnums.SurveyStatusEnum status) {
            surveyStatus = status;
        }

        public DsApiEnums.SurveyStatusEnum getSurveyStatus() {
            return surveyStatus;
        }

        public CharSequence getCompletionText() {
            // A completion date takes precedence. Otherwise the externally set status decides
            // between the ended text and null.
            if (getBroadcast().survey.userCompleteDate != null) {
                return getContext().getString(R.string.broadcast_msg_survey_completed, DateFormatter.formatTimestamp(getContext(), getBroadcast().survey.userCompleteDate.getTime()));
            } else if (surveyStatus == DsApiEnums.SurveyStatusEnum.Finished) {
                return getContext().getString(R.string.broadcast_msg_survey_ended);
            } else {
                return null;
            }
        }

        @Override
        public void open() {
            navigate(ActivityNavigator.Destination.ViewBroadcastDetail,
                    NotificationFragment.buildBroadcastBundle(getUserNotification()));
        }
    }

    /**
     * Newsletter broadcast. Its title has no urgent prefix, it always shows a read call-to-action,
     * and it never offers an acknowledge prompt.
     */
    public static class ArticleBroadcastNewsletterNotification extends ArticleBroadcastNotification {

        @SuppressWarnings("unused")
        @Keep
        ArticleBroadcastNewsletterNotification(Context context) {
            super(context);
        }

        @Override
        public CharSequence getTitle() {
            if (isInvalidUser(getSender())) {
                return getContext().getString(R.string.notification_broadcast_newsletter_title);
            } else {
                return getContext().getString(R.string.notification_broadcast_newsletter_user_title, getSender().displayName);
            }
        }

        @Override
        public CharSequence getCta() {
            return getContext().getString(R.string.notification_broadcast_newsletter_cta);
        }

        @Override
        public CharSequence getAcknowledgeCta() {
            return null;
        }

        @Override
        public CharSequence getTitleOverride() {
            // Suppresses the override when the newsletter title would repeat the headline,
            // compared ignoring case. Otherwise the newsletter title replaces the default.
            return getHeadlineText().toString().equalsIgnoreCase(getUserNotification().broadcast.newsletter.title)
                    ? null
                    : getUserNotification().broadcast.newsletter.title;
        }

        @Override
        public void open() {
            // Opens the newsletter screen instead of the broadcast detail screen.
            navigate(ActivityNavigator.Destination.ViewNewsletter,
                    NotificationFragment.buildNewsletterBundle(getUserNotification()));
        }
    }

    /**
     * Post broadcast. Its title override and images come from the attached post.
     */
    public static class ArticleBroadcastPostNotification extends ArticleBroadcastNotification {

        @SuppressWarnings("unused")
        @Keep
        ArticleBroadcastPostNotification(Context context) {
            super(context);
        }

        @Override
        public CharSequence getTitleOverride() {
            return getUserNotification().broadcast.post.title;
        }

        @Override
        public Map<String, DsApiImageInfo> getImages() {
            return getUserNotification().broadcast.post.images;
        }

        public DsApiEnums.ArticleTypeEnum getPostType2() {
            // Returns the type of the first post in broadcastInfo, or null while broadcastInfo is
            // unset. When it is set, its posts list must be non-empty.
            return broadcastInfo != null ? broadcastInfo.posts.get(0).getPostType() : null;
        }
    }

    /**
     * Mention in a comment. The comment's author is the sender, and that comment is focused when
     * the notification is opened.
     */
    private static class UserMentionNotification extends Notification {

        @SuppressWarnings("unused")
        @Keep
        UserMentionNotification(Context context) {
            super(context);
        }

        @Override
        public CharSequence getTitle() {
            return getContext().getString(R.string.notification_title_mention, getUserNotification().mention.originalComment.creatorInfo.displayName);
        }

        @Override
        public CharSequence getBody() {
            return getUserNotification().mention.originalComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible
                    ? CommentView.formatCommentText(getUserNotification().mention.originalComment.commentTextWithEntities, VoiceStormApp.getPrimaryColor())
                    : "";
        }

        @Override
        public CharSequence getCta() {
            return null;
        }

        @Override
        public void open() {
            // The post id comes from the mention's post object, whereas reply and like payloads
            // carry a postId directly.
            navigate(ActivityNavigator.Destination.ViewPostFull,
                    NotificationFragment.buildPostBundle(getUserNotification().mention.post.postId,
                            true, null, getUserNotification().mention.originalComment));
        }

        @Override
        public DsApiUserOverview getSender() {
            return getUserNotification().mention.originalComment.creatorInfo;
        }
    }

    /**
     * Approval of a post: fixed title, the post title as body, and no sender.
     */
    private static class PostApproveNotification extends Notification {

        @SuppressWarnings({"unused", "WeakerAccess"})
        @Keep
        PostApproveNotification(Context context) {
            super(context);
        }

        @Override
        public CharSequence getTitle() {
            return getContext().getString(R.string.notification_title_post_approved);
        }

        @Override
        public CharSequence getBody() {
            return getUserNotification().postApproved.title;
        }

        @Override
        public CharSequence getCta() {
            return null;
        }

        @Override
        public void open() {
            // Opens the post without a comment to focus, passing false where the comment-based
            // notifications pass true.
            navigate(ActivityNavigator.Destination.ViewPostFull,
                    NotificationFragment.buildPostBundle(getUserNotification().postApproved.postId, false, null, null));
        }

        @Override
        public DsApiUserOverview getSender() {
            return null;
        }
    }

    /**
     * Fallback for unrecognised types. All text and the sender are null, and open does nothing.
     */
    private static class UnknownNotification extends Notification {

        @SuppressWarnings("unused")
        @Keep
        public UnknownNotification(Context context) {
            super(context);
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public CharSequence getBody() {
            return null;
        }

        @Override
        public CharSequence getCta() {
            return null;
        }

        @Override
        public DsApiUserOverview getSender() {
            return null;
        }

        @Override
        public void open() {

        }
    }

    /**
     * Callback through which open reaches navigation; it is set with setNavigationListener.
     */
    public interface NavigationListener {
        void navigate(ActivityNavigator.Destination destination, Bundle extras);
    }

}
