/*
 * Names the app's analytics events and sends them to Flurry. No constant overrides toString, so
 * each constant's declared name becomes the event name. Any screen can log one with a line like
 * AnalyticsEvent.ViewedFeed.log().
 */
package com.garlevio.android.voicestorm;

import com.flurry.android.FlurryAgent;

public enum AnalyticsEvent {
    OpenedFromNotification,
    OpenedFromShare,
    OpenedFromDeepLink,

    ViewedLogin,
    ViewedRegister,
    ViewedHome,
    ViewedFeed,
    ViewedDivisions,
    ViewedRecommendations,
    ViewedNotifications,
    ViewedLeaderboard,
    ViewedProfile,
    ViewedMyShares,
    ViewedShareDetail,
    ViewedScheduledDetail,
    ViewedSubmittedDetail,
    ViewedPostDetail,
    ViewedPostFull,
    ViewedDiscussions,
    ViewedSharePost,
    ViewedChannels,
    ViewedAddChannel,
    ViewedSubmitPost,
    ViewedSubmittedPost,
    ViewedLanguages,
    ViewedCommentReplies,
    ViewedBroadcastDetail,
    ViewedBroadcastPopup,
    ViewedBroadcastCompose,
    ViewedManagerBroadcast,
    ViewedManagerBroadcastReport,
    ViewedManagerBroadcastReportStats,
    ViewedMemberUsageCompliance,
    ViewedNewsletter,

    DidLogout,
    DidSwitchFeed,
    DidSharePost,
    DidAddChannel,
    DidSearch,
    DidEditProfile,
    DidSubmitPost,

    UpgradeRequired,

    ViewedAccounts,
    DidAddAccount,
    DidSwitchAccount,
    DidRemoveAccount,

    DidInviteContacts,
    DidRegister,
    DidVerifyRegistrationCode,
    DidLanguageChange,
    DidNewComment,

    DidStartSurvey,
    Unknown,
    DidCompleteSurvey,
    ;

    /**
     * Sends the bare constant name, so every call for the same constant logs under one event name.
     */
    public void log() {
        FlurryAgent.logEvent(toString());
    }

    /**
     * Appends a colon and the subtype to the name. For example, DidSearch.log("people") logs
     * "DidSearch:people", so each distinct subtype shows up in Flurry as its own event name.
     */
    public void log(String subtype) {
        FlurryAgent.logEvent(toString() + ":" + subtype);
    }
}
