/*
 * Groups the API's enumerations as nested enums with no fields or methods, so each one's only data
 * is its constants' names and declaration order. Three of them, ConversationTypeEnum,
 * PostBylineTypeEnum and TransactionTypeEnum, declare no constants, so valueOf on them throws for
 * any text, and a getter that catches that, like getPriority in the broadcast types, would always
 * return null.
 */
package com.garlevio.dsapi.v1.type;

/**
 * The API's enumerations. Data classes keep such values as the JSON text and map it to a
 * constant by name (valueOf), so each constant is spelled as the server sends it.
 */
public class DsApiEnums
{
    public enum AllowOrRequireEnum
    {
        Disabled,
        Required
    }

    public enum ApprovalStateEnum
    {
        Excluded,
        Pending,
        Published
    }

    public enum ArticleSourceTypeEnum
    {
        Unknown
    }

    public enum ArticleTypeEnum
    {
        Text,
        Video
    }

    public enum ChannelTypeEnum
    {
        Blogger,
        Facebook,
        FacebookPage,
        GenericUrl,
        Instagram,
        LinkedIn,
        LinkedInGroup,
        LinkedInPage,
        SyndicatedUrl,
        Tumblr,
        Twitter,
        WordPress,
        YouTube
    }

    public enum CommentVisibilityStatus
    {
        Visible
    }

    public enum ConversationTypeEnum
    {
    }

    public enum DisplayModeEnum
    {
        DisplayInApp
    }

    public enum DurationEnum
    {
        AllTime
    }

    public enum ExternalAuthenticationBehaviorEnum
    {
        FlushCookies
    }

    public enum FeedCommentVisibilityStatusEnum
    {
        Everywhere
    }

    public enum LeaderboardSortModeEnum
    {
        Rank
    }

    public enum MediaViewEventTypeEnum
    {
        Complete,
        Pause,
        Play
    }

    public enum MergedContactResultEnum
    {
        AlreadyExists,
        AlreadyInvited,
        NotInDomain,
        Ok
    }

    public enum NotificationActionSource
    {
        Default,
        NotificationBar
    }

    /**
     * Target of DsApiBroadcastRecipients.getOrgHierarchyType; its three names are the only
     * hierarchy texts that map to a value there, and any other text gives null.
     */
    public enum OrganizationalSearchTypeEnum
    {
        DirectReports,
        ExtendedReports,
        FullOrganization
    }

    public enum PostBylineTypeEnum
    {
    }

    public enum ProviderListTypeEnum
    {
        AddChannel
    }

    public enum ProviderReactionTypeEnum
    {
        Comment,
        Like,
        Share
    }

    public enum ScheduleTypeEnum
    {
        Auto,
        Manual,
        Now
    }

    public enum SearchRequestType
    {
        Group,
        Post,
        Tag,
        User
    }

    public enum StatusEnum
    {
        Active
    }

    public enum SurveyQuestionTypeEnum
    {
        FreeForm,
        MultiSelect,
        MultipleChoice,
        NetPromoterScore,
        Ranking,
        Rating
    }

    public enum SurveyStatusEnum
    {
        Active,
        Finished
    }

    public enum TransactionTypeEnum
    {
    }

    public enum UserActivityReasonEnum
    {
        Broadcast,
        Notification,
        Organic,
        UserMention
    }

    public enum UserActivitySourceEnum
    {
        Android
    }

    public enum UserChannelStatusEnum
    {
        Archived,
        AuthRequired
    }

    /**
     * Target of getPriority in DsApiBroadcastDetails and DsApiBroadcastInfo. Declaration order
     * gives Low the ordinal 0 and Urgent the ordinal 2, and compareTo follows that order, so
     * reordering these constants changes any comparison of priorities.
     */
    public enum UserNotificationPriorityEnum
    {
        Low,
        Normal,
        Urgent
    }

    public enum UserNotificationState
    {
        Acknowledged,
        New,
        Read
    }

    /**
     * These five names are the complete set of values here; any other notification type text fails
     * valueOf with an IllegalArgumentException.
     */
    public enum UserNotificationTypeEnum
    {
        ArticleBroadcast,
        ArticleCommentLike,
        ArticleCommentReply,
        PostApproval,
        UserMention
    }
}
