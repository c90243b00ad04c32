/*
 * Holds the signed-in session and everything the screens have fetched, in static fields guarded by
 * the class lock, and tells listeners when that data changes. Worker jobs call the setters.
 * Changes that listeners must see are wrapped in runOnMain, so the write and its callbacks happen
 * together on the main thread, while plain getters and flags take effect at once on the caller's
 * thread. Observables for each post and each comment list are created on first request and kept in
 * maps keyed by post id or by "postId/parentId". Every notifier iterates a snapshot copy, so a
 * callback may unregister itself. Fetch-again flags and five-minute timestamps decide when a
 * screen reloads, and clear() resets the data while leaving listeners registered.
 */
package com.garlevio.android.voicestorm;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.database.Observable;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipient;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipientList;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComments;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiLeaderboard;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.garlevio.dsapi.v1.type.DsApiNewsletter;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinition;
import com.garlevio.dsapi.v1.type.DsApiPostTag;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserNotifications;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsPrioritySummary;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's memory: the signed-in session, and what the screens fetched (posts, comments,
 * notifications, leaderboards, broadcasts, shares), with the flags that say when a screen must
 * fetch again. Everything is static and lives as long as the process; clear() empties it at login
 * and logout.
 * <p>
 * Changes are announced to registered listeners on the main thread: the jobs that call in run on
 * worker threads, so their changes are applied and announced there in one step.
 */
public class DataStore {
    /** How long fetched broadcast data (details, recipients, surveys, lists) counts as fresh. */
    static final long CACHE_TTL = 5 * 60 * 1000L;

    /** Notification change ops, as the notification listeners read them. */
    public static final int OP_ACKNOWLEDGED = 0;
    /**
     * OP_CHANGED goes out from putNotification and markSurveyCompleted. OP_REMOVED goes out from
     * removeNotification while the notification is still cached, so a listener can still look it
     * up.
     */
    public static final int OP_CHANGED = 3;
    public static final int OP_REMOVED = 4;
    /** Notifications summary loaded. */
    public static final int TOPIC_SUMMARY = 7;
    /** Unread count changed, as when the notification list is seen. */
    public static final int TOPIC_UNREAD_COUNT = 8;

    /** Post change flags for ShareDataObserver.onPostChanged. */
    public static final int POST_VIEWED = 1;
    /**
     * These are distinct powers of two, so one flags value could hold several. The calls here pass
     * one at a time, and savePost and countComment pass 0 for a plain update.
     */
    public static final int POST_SHARED = 2;
    public static final int POST_FOLLOWED = 4;

    /** Comment update properties, as CommentRepliesAdapter reads them. */
    public static final String PROPERTY_LIKE = "LIKE";
    /**
     * ADDED_REPLY is sent for the parent comment when addComment stores a reply. EDITED or DELETED
     * comes from updateComment, chosen by the comment's visibility, and LIKE comes from
     * setCommentLiked.
     */
    public static final String PROPERTY_ADDED_REPLY = "ADDED_REPLY";
    public static final String PROPERTY_EDITED = "EDITED";
    public static final String PROPERTY_DELETED = "DELETED";

    /**
     * Bound to the main looper when the class loads, so runOnMain can post to the main thread from
     * any worker thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- listener types

    /**
     * Hears about one post: its changes, the data shared about it, and failed requests. Each
     * screen overrides the callbacks it uses, under its own names.
     */
    public interface ShareDataObserver {
        /**
         * Each default forwards to the next: onPostChanged, then onPostEvent, then onPostUpdated,
         * then onDataChanged. A screen overriding any link still hears every post change;
         * overriding an earlier link stops the later ones unless it calls them itself.
         */
        default void onPostChanged(DsApiPost post, int flags, Object... args) {
            onPostEvent(post, flags, args);
        }

        default void onPostEvent(DsApiPost post, int flags, Object... args) {
            onPostUpdated();
        }

        default void onPostUpdated() {
            onDataChanged();
        }

        default void onDataChanged() {
        }

        /**
         * Failures reported through notifyPostError, such as onFollowFailed, enter here and fall
         * through onApiResponse to onResponse unless a link is overridden.
         */
        default void onRequestError(DsApiResponse response, int requestCode) {
            onApiResponse(response, requestCode);
        }

        default void onApiResponse(DsApiResponse response, int requestCode) {
            onResponse(response, requestCode);
        }

        default void onResponse(DsApiResponse response, int requestCode) {
        }
    }

    /**
     * Hears about a list of comments (a post's comments, or a comment's replies).
     */
    public interface CommentListChangeListener {
        /**
         * The int named count is the list index where the new page begins, because
         * addOlderComments passes the list size before the append. With 10 stored comments and a
         * page of 5 new ones, it arrives as 10, and the page fills indices 10 to 14.
         */
        default void onCommentsPageLoaded(String postId, Long parentCommentId, int count, List<DsApiDiscussionComment> page) {
            onCommentsFetched(postId, parentCommentId, count, page);
        }

        default void onCommentsFetched(String postId, Long parentCommentId, int count, List<DsApiDiscussionComment> page) {
        }

        /**
         * Called by setComments and addNewerComments after the list changed as a whole, so a
         * listener should redraw everything rather than one row.
         */
        default void onCommentsChanged() {
            onRefreshed();
        }

        default void onRefreshed() {
        }

        /**
         * The index is where the comment went: 0 or the old size for a new comment, or its old
         * position when an entry with the same id was replaced.
         */
        default void onCommentAdded(DsApiDiscussionComment comment, int index) {
            onCommentChanged(comment, index);
        }

        /**
         * DELETED is routed to onCommentDeleted with the comment's own postId field, not the post
         * id the store keyed it under. Every other property, including LIKE and ADDED_REPLY, ends
         * in onCommentChanged.
         */
        default void onCommentUpdated(DsApiDiscussionComment comment, int index, String property) {
            if (PROPERTY_DELETED.equals(property)) {
                onCommentDeleted(comment, index, comment.postId);
            } else {
                onCommentChanged(comment, index);
            }
        }

        default void onCommentChanged(DsApiDiscussionComment comment, int index) {
        }

        default void onCommentDeleted(DsApiDiscussionComment comment, int index, String postId) {
        }

        /**
         * onCommentRequestFailed delivers failures here, with the request id the job passed, and
         * by default they fall through to onRequestFailed.
         */
        default void onApiResponse(DsApiResponse response, int requestId) {
            onRequestFailed(response, requestId);
        }

        default void onRequestFailed(DsApiResponse response, int requestId) {
        }
    }

    /**
     * Hears how loading the replies of one comment goes.
     */
    public interface CommentChangeListener {
        /**
         * notifyLoadState calls hideLoadingSpinner, then one of the earlier-button methods, then
         * possibly hideSpinnerOnEnd. onCommentRequestFailed calls only hideLoadingSpinner.
         */
        void hideLoadingSpinner();

        void hideEarlierButton();

        void showEarlierButton();

        void hideSpinnerOnEnd();
    }

    /**
     * Hears about notifications: pages loaded, one notification changed (op), the summary, and
     * failed requests. Each screen overrides the callbacks it uses, under its own names.
     */
    public interface NotificationListener {
        /**
         * notifyLoaded calls this after caching each notification of the page. That path does not
         * touch the ordered id list that setNotifications and appendNotifications keep.
         */
        default void onNotificationsLoaded(List<DsApiUserNotification> notifications, DsApiCursors cursors, int requestId) {
            onListLoaded(notifications, cursors, requestId);
        }

        default void onListLoaded(List<DsApiUserNotification> notifications, DsApiCursors cursors, int requestId) {
        }

        /**
         * The op is one of the OP_ constants, and the Bundle is always a fresh empty one as
         * notifyNotification sends it. The default chain ends in onNotificationAction.
         */
        default void onNotificationUpdated(DsApiUserNotification notification, int op, Bundle data) {
            onNotificationModified(notification, op, data);
        }

        default void onNotificationModified(DsApiUserNotification notification, int op, Bundle data) {
            onNotificationAction(notification, op, data);
        }

        default void onNotificationAction(DsApiUserNotification notification, int op, Bundle data) {
        }

        /**
         * The topic is TOPIC_SUMMARY from setNotificationsSummary or TOPIC_UNREAD_COUNT from
         * setUnreadNotificationCount. The default chain passes it through four methods down to
         * onNotificationChanged.
         */
        default void onNotificationsChanged(NotificationsResult result, int topic) {
            onNotificationSummary(result, topic);
        }

        default void onNotificationSummary(NotificationsResult result, int topic) {
            onDataChanged(result, topic);
        }

        default void onDataChanged(NotificationsResult result, int topic) {
            onNotificationChanged(result, topic);
        }

        default void onNotificationChanged(NotificationsResult result, int topic) {
        }

        /**
         * postResponse and onNotificationsFailed enter here. The default chain runs
         * onNotificationError, onRequestResult and onResponse in turn.
         */
        default void onApiResult(DsApiResponse response, int requestId) {
            onNotificationError(response, requestId);
        }

        default void onNotificationError(DsApiResponse response, int requestId) {
            onRequestResult(response, requestId);
        }

        default void onRequestResult(DsApiResponse response, int requestId) {
            onResponse(response, requestId);
        }

        default void onResponse(DsApiResponse response, int requestId) {
        }
    }

    /**
     * The summary of new notifications: count is how many there are, notification the urgent
     * ones, which open as a popup.
     */
    public static class NotificationsResult {
        /**
         * The raw summary. It is null for unread-count announcements and for the empty result
         * getPendingNotification returns.
         */
        public DsApiUserNotificationsSummary result;
        /**
         * The total of ids over all priority groups, or a count set directly by
         * setUnreadNotificationCount.
         */
        public int count;
        public DsApiUserNotificationsPrioritySummary notification;

        /**
         * Sums the ids of every priority group and keeps the urgent group that has ids. With a
         * normal group of 2 ids and an urgent group of 3, count is 5 and notification is the
         * urgent group. A null summary, or null groups, leave count 0 and notification null.
         */
        public NotificationsResult(DsApiUserNotificationsSummary result) {
            this.result = result;
            if (result != null && result.notifications != null) {
                for (DsApiUserNotificationsPrioritySummary summary : result.notifications) {
                    if (summary != null && summary.ids != null) {
                        count += summary.ids.size();
                        // When several groups are urgent and non-empty, the later one in the list
                        // overwrites the earlier, so the last one wins.
                        if (summary.getPriority() == DsApiEnums.UserNotificationPriorityEnum.Urgent && !summary.ids.isEmpty()) {
                            notification = summary;
                        }
                    }
                }
            }
        }
    }

    /**
     * Observers of one post: ShareDataObservers, and comment list listeners that follow the
     * post's comments. registerObserver throws for an observer already registered, so callers ask
     * first.
     */
    public static class PostObservable extends Observable<Object> {
        /**
         * Locks the same mObservers list that Observable's register and unregister methods lock,
         * so the check sees a consistent list. Callers use it before registerObserver, which
         * throws for an observer that is already registered.
         */
        public boolean isObserving(Object observer) {
            synchronized (mObservers) {
                return mObservers.contains(observer);
            }
        }

        public boolean isRegistered(Object observer) {
            return isObserving(observer);
        }

        /**
         * Copies the list under its lock, so a callback that unregisters itself during the
         * notification loop does not disturb the iteration.
         */
        List<Object> snapshot() {
            synchronized (mObservers) {
                return new ArrayList<>(mObservers);
            }
        }
    }

    /**
     * Adds nothing to PostObservable. The per-post map stores this type, and getPostObservable
     * hands back the same instance under its base type.
     */
    public static class PostObservers extends PostObservable {
    }

    /**
     * Listeners of one comment list (a post's comments, or a comment's replies).
     */
    public static class CommentListObservable extends Observable<CommentListChangeListener> {
        List<CommentListChangeListener> snapshot() {
            synchronized (mObservers) {
                return new ArrayList<>(mObservers);
            }
        }
    }

    /**
     * Listeners of how one comment's replies load.
     */
    public static class CommentObservable extends Observable<CommentChangeListener> {
        /**
         * Lets callers ask before registerObserver, which throws on a listener that is already
         * registered.
         */
        public boolean isRegistered(CommentChangeListener listener) {
            synchronized (mObservers) {
                return mObservers.contains(listener);
            }
        }

        /**
         * Copied under the lock for the same reason as the other snapshots: listeners may
         * unregister while being notified.
         */
        List<CommentChangeListener> snapshot() {
            synchronized (mObservers) {
                return new ArrayList<>(mObservers);
            }
        }
    }

    /**
     * Pairs a value with the wall-clock time of its creation. Storing a new Timed restarts the
     * clock; editing the held value in place, as addManagerBroadcasts does, keeps the old time.
     */
    private static class Timed<T> {
        final T value;
        final long time;

        Timed(T value) {
            this.value = value;
            this.time = System.currentTimeMillis();
        }

        /**
         * Strictly more than CACHE_TTL must pass. An entry made at time t is still fresh at t +
         * 300000 ms and stale at t + 300001 ms.
         */
        boolean isStale() {
            return System.currentTimeMillis() - time > CACHE_TTL;
        }
    }

    /**
     * One pageable comment list with its paging cursors. setComments and clearComments replace the
     * cursors object, while the add methods copy a single field into the existing one.
     */
    private static class CommentList {
        final List<DsApiDiscussionComment> comments = new ArrayList<>();
        DsApiCursors cursors = new DsApiCursors();
    }

    // ---- state

    private static DsApiSession session;

    /**
     * Keyed by postId. The stored objects are the same instances the feed, search and user lists
     * hold, so counters changed here (shares, likes, comments) show in every list.
     */
    private static final Map<String, DsApiPost> posts = new HashMap<>();
    /**
     * One observer set per post id, created by getPostObservers. Entries are never removed, and
     * clear() leaves them in place.
     */
    private static final Map<String, PostObservers> postObservers = new HashMap<>();
    /**
     * Ids already announced as viewed: only the first markPostViewed for an id sends POST_VIEWED.
     */
    private static final Set<String> viewedPostIds = new HashSet<>();
    private static List<DsApiPost> userPosts = new ArrayList<>();
    /** Whether the user's submitted posts must be fetched: nothing is cached until they are. */
    private static boolean refreshNeeded = true;

    /**
     * Keys have the form postId + "/" + parentCommentId. For example, "p1/0" is the post's own
     * comments and "p1/42" is the replies to comment 42.
     */
    private static final Map<String, CommentList> comments = new HashMap<>();
    private static final Map<String, CommentListObservable> commentListObservables = new HashMap<>();
    /**
     * Uses the same key form, with the comment whose replies are loading as the second part, so
     * notifyLoadState for parent 42 reaches the listeners registered for comment 42.
     */
    private static final Map<String, CommentObservable> commentObservables = new HashMap<>();
    /**
     * The shares of each post, kept apart from the user's own share list in shares. getPostComment
     * searches both.
     */
    private static final Map<String, List<DsApiPostComment>> postShares = new HashMap<>();

    private static List<DsApiPostStreamDefinition> streams;
    /**
     * -1 means no stream is selected. The index getters clamp it to 0, and getStreamRef returns
     * null for it.
     */
    private static int selectedStream = -1;
    private static List<DsApiCategory> categories;
    private static long defaultCategoryId;
    private static int selectedCategory = -1;
    private static boolean subscriptionEnabled;
    private static boolean subscriptionRequired;
    private static boolean subscriptionChanged;
    private static final Set<Long> pendingCategoryIds = new HashSet<>();
    /**
     * Null means the selected stream's or category's posts are not loaded. Selecting another
     * stream or category nulls it, and setStreamPosts or getStreamPosts creates it.
     */
    private static List<DsApiPost> streamPosts;
    private static boolean refreshRequested;
    private static String searchQuery;
    private static List<DsApiPost> searchResults = new ArrayList<>();
    private static List<DsApiPostTag> postTags = new ArrayList<>();
    /**
     * Bitmaps keyed by URL. They stay until trimMemory at a running-low level or clear(), so each
     * one holds memory until then.
     */
    private static final Map<String, Bitmap> candidateImages = new HashMap<>();

    private static final List<NotificationListener> notificationListeners = new ArrayList<>();
    private static final Map<Long, DsApiUserNotification> notifications = new HashMap<>();
    /**
     * Null until first needed. initNotifications creates it lazily, and setNotifications replaces
     * it.
     */
    private static List<Long> notificationIds;
    private static DsApiCursors notificationCursors;
    /**
     * Starts true, as do the other stale and dirty flags below, so the first visit to each screen
     * fetches.
     */
    private static boolean notificationsStale = true;
    private static boolean pendingNotification;
    private static NotificationsResult notificationsResult;
    private static NotificationTaskFragment.PreferencesResult notificationPreferences;

    private static List<DsApiLeaderboard> leaderboards = new ArrayList<>();
    private static boolean leaderboardsStale = true;
    /**
     * A LinkedHashMap, so iteration follows the order of the list last given to
     * setUserLeaderboards.
     */
    private static final Map<Long, DsApiUserLeaderboardMember> userLeaderboards = new LinkedHashMap<>();
    private static boolean userRankingsStale = true;
    private static List<DsApiLeaderboardUser> rankings = new ArrayList<>();
    private static boolean rankingsStale = true;
    /**
     * Long.MIN_VALUE means none is selected. Any real id differs from it, so the first
     * setSelectedLeaderboardId marks the rankings stale.
     */
    private static long selectedLeaderboardId = Long.MIN_VALUE;

    /**
     * Null when never fetched, or dropped by setManagerBroadcastsStale, trimMemory or clear;
     * isManagerBroadcastsStale treats null as stale.
     */
    private static Timed<List<DsApiBroadcastInfo>> managerBroadcasts;
    private static final Map<Long, DsApiBroadcastInfo> broadcastInfos = new HashMap<>();
    private static final Map<Long, Timed<DsApiBroadcastDetails>> broadcastDetails = new HashMap<>();
    /**
     * Keyed by the string recipientsKey builds from the broadcast id and the four filters, so each
     * filter combination is cached and aged on its own.
     */
    private static final Map<String, Timed<DsApiBroadcastRecipientList>> recipients = new HashMap<>();
    private static final Map<Long, Timed<DsApiSurveyWithAnswers>> surveys = new HashMap<>();
    private static final Map<String, DsApiNewsletter> newsletters = new HashMap<>();
    private static final Map<Long, DsApiDivision> divisions = new HashMap<>();
    private static final Map<String, DsApiTypeAheadResult> users = new HashMap<>();

    private static List<DsApiPostComment> shares = new ArrayList<>();
    /**
     * The share list flags start true, so the first visit loads them.
     */
    private static boolean reloadShares = true;
    private static List<DsApiScheduledShare> scheduledShares = new ArrayList<>();
    private static boolean scheduledSharesDirty = true;

    // ---- threading

    /**
     * Runs the change on the main thread: now when called there, else posted.
     */
    private static void runOnMain(Runnable change) {
        // On the main thread the change runs before this returns. From a worker it is queued and
        // runs later, so a worker reading the store right after the call may not see the change
        // yet.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            change.run();
        } else {
            mainHandler.post(change);
        }
    }

    // ---- session

    public static synchronized void saveSession(DsApiSession newSession) {
        // Synchronized like the readers below, so isLoggedOut and getUserId see the new session at
        // once.
        session = newSession;
    }

    public static synchronized void saveSphere(DsApiAuthGetSphere newSphere) {
    }

    /**
     * True when no session is stored, or the stored one has no access token (signed out).
     */
    public static synchronized boolean isLoggedOut() {
        // TextUtils.isEmpty counts both a null and a zero-length token as empty.
        return session == null || TextUtils.isEmpty(session.getAccessToken());
    }

    /**
     * The signed-in user's id, 0 when logged out.
     */
    public static synchronized long getUserId() {
        // Checks isLoggedOut first so it never reads a null session.
        return isLoggedOut() ? 0 : session.getUserId();
    }

    /**
     * Forgets everything: the session, every cache and flag. Listeners stay registered.
     */
    public static synchronized void clear() {
        // Each field goes back to its start value, with the fetch flags set to true. The observer
        // maps and notification listeners are not touched.
        session = null;
        posts.clear();
        viewedPostIds.clear();
        userPosts = new ArrayList<>();
        refreshNeeded = true;
        comments.clear();
        postShares.clear();
        // clearStreams and clearLeaderboards reset their own selections and stale flags, so
        // clear() relies on them to do that part.
        clearStreams();
        categories = null;
        defaultCategoryId = 0;
        selectedCategory = -1;
        subscriptionEnabled = false;
        subscriptionRequired = false;
        subscriptionChanged = false;
        pendingCategoryIds.clear();
        streamPosts = null;
        refreshRequested = false;
        searchQuery = null;
        searchResults = new ArrayList<>();
        postTags = new ArrayList<>();
        candidateImages.clear();
        notifications.clear();
        notificationIds = null;
        notificationCursors = null;
        notificationsStale = true;
        pendingNotification = false;
        notificationsResult = null;
        notificationPreferences = null;
        clearLeaderboards();
        managerBroadcasts = null;
        broadcastInfos.clear();
        broadcastDetails.clear();
        recipients.clear();
        surveys.clear();
        newsletters.clear();
        divisions.clear();
        users.clear();
        shares = new ArrayList<>();
        reloadShares = true;
        scheduledShares = new ArrayList<>();
        scheduledSharesDirty = true;
    }

    /**
     * When memory runs low, drops what can be fetched again: candidate images first, and once the
     * app is in the background also search results, broadcast data and recipients.
     */
    public static synchronized void trimMemory(int level) {
        // Higher levels are more severe. At TRIM_MEMORY_UI_HIDDEN (20), only the candidate images
        // go, since 20 is at least RUNNING_LOW (10) but below BACKGROUND (40). At 40 or more the
        // search results and broadcast caches go as well, and the stale checks then report a fetch
        // is needed.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            candidateImages.clear();
        }
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            searchResults = new ArrayList<>();
            broadcastDetails.clear();
            recipients.clear();
            surveys.clear();
            managerBroadcasts = null;
        }
    }

    // ---- posts

    public static synchronized DsApiPost getPost(String postId) {
        // A null id returns null before the map lookup.
        return postId == null ? null : posts.get(postId);
    }

    public static synchronized boolean hasPost(String postId) {
        return getPost(postId) != null;
    }

    /**
     * Stores the post, replacing a stored one with the same id, and tells its observers.
     */
    public static void savePost(final DsApiPost post) {
        // Posts without an id cannot be keyed, so they are dropped silently and no observer hears
        // of them.
        if (post == null || post.postId == null) {
            return;
        }
        // The lock covers only the put. The notification is queued outside it and runs on the main
        // thread.
        synchronized (DataStore.class) {
            posts.put(post.postId, post);
        }
        // Flags 0 tells observers the post was replaced without saying how.
        notifyPostChanged(post, 0);
    }

    /**
     * Goes through savePost for each post, so each post gets its own notification; a null list is
     * a no-op.
     */
    public static void storePosts(Collection<DsApiPost> list) {
        if (list != null) {
            for (DsApiPost post : list) {
                savePost(post);
            }
        }
    }

    public static void putPosts(Collection<DsApiPost> list) {
        storePosts(list);
    }

    public static void addPosts(Collection<DsApiPost> list) {
        storePosts(list);
    }

    public static synchronized PostObservers getPostObservers(String postId) {
        // Created on demand and kept, so even notifying about a post nobody watches leaves an
        // empty observer set in the map.
        PostObservers observers = postObservers.get(postId);
        if (observers == null) {
            observers = new PostObservers();
            postObservers.put(postId, observers);
        }
        return observers;
    }

    public static PostObservable getPostObservable(String postId) {
        return getPostObservers(postId);
    }

    private static void notifyPostChanged(final DsApiPost post, final int flags) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. The snapshot lets an observer unregister itself inside
                // onPostChanged.
                for (Object observer : getPostObservers(post.postId).snapshot()) {
                    // Comment listeners registered on the post's observable are skipped here;
                    // notifyCommentListeners reaches them instead.
                    if (observer instanceof ShareDataObserver) {
                        ((ShareDataObserver) observer).onPostChanged(post, flags);
                    }
                }
            }
        });
    }

    private static void notifyPostError(final String postId, final DsApiResponse response, final int requestId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Object observer : getPostObservers(postId).snapshot()) {
                    if (observer instanceof ShareDataObserver) {
                        ((ShareDataObserver) observer).onRequestError(response, requestId);
                    }
                }
            }
        });
    }

    public static void markPostViewed(String postId) {
        DsApiPost post;
        synchronized (DataStore.class) {
            // Set.add returns false when the id is already there. A second call for the same post
            // returns at once and sends no second POST_VIEWED.
            if (!viewedPostIds.add(postId)) {
                return;
            }
            post = getPost(postId);
        }
        // For a post not stored yet, the id is still recorded, so nobody is told now and later
        // calls for it send nothing either.
        if (post != null) {
            notifyPostChanged(post, POST_VIEWED);
        }
    }

    /**
     * Counts the share on the post, and marks the share lists for reloading.
     */
    public static void markShared(DsApiPost post) {
        synchronized (DataStore.class) {
            if (post.statistics != null) {
                // Changes the shared post object, so every list holding the post shows the new
                // count. The share lists are marked for reloading even when the post has no
                // statistics.
                post.statistics.shareCount++;
            }
            reloadShares = true;
        }
        notifyPostChanged(post, POST_SHARED);
    }

    public static void setFollowing(String targetId, boolean follow) {
        DsApiPost post;
        synchronized (DataStore.class) {
            post = getPost(targetId);
            // FeedFragment's Like runs through this job, so the post's liked state follows it.
            if (post != null && post.isLikedByUser != follow) {
                post.isLikedByUser = follow;
                if (post.statistics != null) {
                    // The count never goes below 0. Un-liking a post that shows 0 likes leaves 0,
                    // and liking one that shows 4 makes 5.
                    post.statistics.likeCount = Math.max(0, post.statistics.likeCount + (follow ? 1 : -1));
                }
            }
        }
        if (post != null) {
            notifyPostChanged(post, POST_FOLLOWED);
        }
    }

    /**
     * Counts a comment the user posted (change 1) or deleted (change -1) on the post, and tells the
     * post's observers.
     */
    public static void countComment(String postId, int change) {
        DsApiPost post;
        synchronized (DataStore.class) {
            post = getPost(postId);
            if (post != null && post.statistics != null) {
                // A change of -1 lowers the count, and a post with no statistics only gets its
                // observers told.
                post.statistics.commentCount += change;
            }
        }
        if (post != null) {
            notifyPostChanged(post, 0);
        }
    }

    public static void onFollowFailed(int requestId, String targetId, DsApiResponse response) {
        notifyPostError(targetId, response, requestId);
    }

    /**
     * Takes the post out of the feed list (hidden by the user).
     */
    public static synchronized void removePost(DsApiPost post) {
        // Matches by postId and removes only the first match. The post stays in the posts map and
        // in any other list.
        if (streamPosts != null) {
            for (int i = 0; i < streamPosts.size(); i++) {
                if (streamPosts.get(i).postId != null && streamPosts.get(i).postId.equals(post.postId)) {
                    streamPosts.remove(i);
                    break;
                }
            }
        }
    }

    public static synchronized void setSubmittedPost(DsApiPost post) {
        // The new post goes to the front of the user's list, so it shows first before the refetch.
        if (post != null && post.postId != null) {
            posts.put(post.postId, post);
            userPosts.add(0, post);
        }
        // Set even when the post was null or had no id, so the user's posts are fetched again
        // either way.
        refreshNeeded = true;
    }

    public static synchronized void storeUserPosts(List<DsApiPost> list) {
        // Copies the list, so later changes to the caller's list do not reach the store. Each post
        // is also keyed in posts, but unlike savePost no observer is told.
        userPosts = new ArrayList<>(list);
        for (DsApiPost post : list) {
            posts.put(post.postId, post);
        }
    }

    public static synchronized List<DsApiPost> getUserPosts() {
        // Returns the live list: a later setSubmittedPost insert shows in a list a caller already
        // holds.
        return userPosts;
    }

    public static synchronized boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public static synchronized void setRefreshNeeded(boolean needed) {
        refreshNeeded = needed;
    }

    // ---- comments in discussions

    private static String commentKey(String postId, long parentCommentId) {
        // Post "p1" and parent 42 give "p1/42". Parent 0 gives the post's own list, "p1/0".
        return postId + "/" + parentCommentId;
    }

    /**
     * Creates an empty list on first access, which is why getComments and getCursors never return
     * null.
     */
    private static synchronized CommentList commentList(String postId, long parentCommentId) {
        String key = commentKey(postId, parentCommentId);
        CommentList list = comments.get(key);
        if (list == null) {
            list = new CommentList();
            comments.put(key, list);
        }
        return list;
    }

    /**
     * Created on first request and kept, so a listener can register before any comments are
     * loaded.
     */
    public static synchronized CommentListObservable getCommentListObservable(String postId, long parentCommentId) {
        String key = commentKey(postId, parentCommentId);
        CommentListObservable observable = commentListObservables.get(key);
        if (observable == null) {
            observable = new CommentListObservable();
            commentListObservables.put(key, observable);
        }
        return observable;
    }

    public static CommentListObservable getCommentRepliesObservable(String postId, long parentCommentId) {
        return getCommentListObservable(postId, parentCommentId);
    }

    /**
     * Parent 0 is the post's own comment list.
     */
    public static CommentListObservable getPostCommentsObservable(String postId) {
        return getCommentListObservable(postId, 0);
    }

    public static synchronized CommentObservable getCommentObservable(String postId, long commentId) {
        String key = commentKey(postId, commentId);
        CommentObservable observable = commentObservables.get(key);
        if (observable == null) {
            observable = new CommentObservable();
            commentObservables.put(key, observable);
        }
        return observable;
    }

    /**
     * The comments under the parent (0: the post's own comments), newest first. Never null.
     */
    public static synchronized List<DsApiDiscussionComment> getComments(String postId, long parentCommentId) {
        // Returns the live list. The setters on the main thread change it in place, so adapters
        // holding it see the changes.
        return commentList(postId, parentCommentId).comments;
    }

    public static synchronized DsApiCursors getCursors(String postId, long parentCommentId) {
        return commentList(postId, parentCommentId).cursors;
    }

    /**
     * Searches only the one list under that parent, unlike findComment.
     */
    public static synchronized DsApiDiscussionComment getReply(String postId, long parentCommentId, long commentId) {
        for (DsApiDiscussionComment comment : getComments(postId, parentCommentId)) {
            if (comment.commentId == commentId) {
                return comment;
            }
        }
        return null;
    }

    public static DsApiDiscussionComment getComment(String postId, long parentCommentId, long commentId) {
        return getReply(postId, parentCommentId, commentId);
    }

    /**
     * The comment with this id in any of the post's lists.
     */
    public static synchronized DsApiDiscussionComment findComment(String postId, long commentId) {
        // The trailing "/" keeps post "p1" from matching keys of post "p12". The first comment
        // with the id wins, searching every list of the post, replies included.
        String prefix = postId + "/";
        for (Map.Entry<String, CommentList> entry : comments.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                for (DsApiDiscussionComment comment : entry.getValue().comments) {
                    if (comment.commentId == commentId) {
                        return comment;
                    }
                }
            }
        }
        return null;
    }

    public static DsApiDiscussionComment getComment(String postId, long commentId) {
        return findComment(postId, commentId);
    }

    public static synchronized void clearComments(String postId, long parentCommentId) {
        // Empties the list in place, so a reference taken from getComments stays valid. No
        // listener is told.
        CommentList list = commentList(postId, parentCommentId);
        list.comments.clear();
        list.cursors = new DsApiCursors();
    }

    /**
     * A first page: replaces the list.
     */
    public static void setComments(final String postId, final long parentCommentId, final DsApiDiscussionComments page, final DsApiCursors cursors) {
        // The whole replace and its announcements run on the main thread. The listeners are called
        // after the lock is released.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                CommentList list = commentList(postId, parentCommentId);
                synchronized (DataStore.class) {
                    list.comments.clear();
                    // A null page, or a page without comments, leaves the list empty.
                    if (page != null && page.comments != null) {
                        list.comments.addAll(page.comments);
                    }
                    // Null cursors become a fresh object, so notifyLoadState never reads null.
                    list.cursors = cursors != null ? cursors : new DsApiCursors();
                }
                for (CommentListChangeListener listener : getCommentListObservable(postId, parentCommentId).snapshot()) {
                    listener.onCommentsChanged();
                }
                // The load state goes out last, with the cursors just stored.
                notifyLoadState(postId, parentCommentId, list.cursors);
            }
        });
    }

    /**
     * Comments newer than the list's newest go in front; the newer-side cursor moves.
     */
    public static void addNewerComments(final String postId, final long parentCommentId, final List<DsApiDiscussionComment> page, final DsApiCursors cursors) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                CommentList list = commentList(postId, parentCommentId);
                synchronized (DataStore.class) {
                    // Only comments not yet listed go in front, in page order. Stored ids [9, 8]
                    // and a page [11, 10, 9] give [11, 10, 9, 8].
                    list.comments.addAll(0, withoutKnown(list.comments, page));
                    // Only beforeId is copied; the stored afterId is kept.
                    if (cursors != null) {
                        list.cursors.beforeId = cursors.beforeId;
                    }
                }
                for (CommentListChangeListener listener : getCommentListObservable(postId, parentCommentId).snapshot()) {
                    listener.onCommentsChanged();
                }
                notifyLoadState(postId, parentCommentId, list.cursors);
            }
        });
    }

    /**
     * Comments older than the list's oldest go at the end; the older-side cursor moves. The
     * listeners hear where the page starts.
     */
    public static void addOlderComments(final String postId, final long parentCommentId, final List<DsApiDiscussionComment> page, final DsApiCursors cursors) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                CommentList list = commentList(postId, parentCommentId);
                List<DsApiDiscussionComment> added;
                int start;
                synchronized (DataStore.class) {
                    added = withoutKnown(list.comments, page);
                    // The start index is taken before the append. Ten stored comments and three
                    // new ones give start 10, and the new comments sit at 10 to 12.
                    start = list.comments.size();
                    list.comments.addAll(added);
                    if (cursors != null) {
                        // Only afterId is copied; the stored beforeId is kept.
                        list.cursors.afterId = cursors.afterId;
                    }
                }
                for (CommentListChangeListener listener : getCommentListObservable(postId, parentCommentId).snapshot()) {
                    listener.onCommentsPageLoaded(postId, parentCommentId, start, added);
                }
                notifyLoadState(postId, parentCommentId, list.cursors);
            }
        });
    }

    private static List<DsApiDiscussionComment> withoutKnown(List<DsApiDiscussionComment> known, List<DsApiDiscussionComment> page) {
        List<DsApiDiscussionComment> result = new ArrayList<>();
        if (page != null) {
            for (DsApiDiscussionComment comment : page) {
                // Skips ids already stored and ids repeated within the page. Stored [5, 4] and a
                // page [6, 5, 6] give [6].
                if (indexOf(known, comment.commentId) < 0 && indexOf(result, comment.commentId) < 0) {
                    result.add(comment);
                }
            }
        }
        return result;
    }

    private static int indexOf(List<DsApiDiscussionComment> list, long commentId) {
        // A linear scan by commentId, returning -1 when the id is absent.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).commentId == commentId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tells the parent comment's listeners that a page of its replies arrived: earlier replies
     * are offered while the cursor has some, and the end spinner goes once no later ones are left.
     */
    private static void notifyLoadState(String postId, long parentCommentId, DsApiCursors cursors) {
        for (CommentChangeListener listener : getCommentObservable(postId, parentCommentId).snapshot()) {
            listener.hideLoadingSpinner();
            // With beforeId 17 and afterId 0, the earlier button shows and the end spinner hides.
            // With both at 0, the earlier button hides and the end spinner hides.
            if (cursors.beforeId > 0) {
                listener.showEarlierButton();
            } else {
                listener.hideEarlierButton();
            }
            if (cursors.afterId <= 0) {
                listener.hideSpinnerOnEnd();
            }
        }
    }

    /**
     * Reaches two audiences: the listeners of the comment list, then any post observer that is
     * also a CommentListChangeListener.
     */
    private static void notifyCommentListeners(String postId, long parentCommentId, CommentEvent event) {
        for (CommentListChangeListener listener : getCommentListObservable(postId, parentCommentId).snapshot()) {
            event.send(listener);
        }
        for (Object observer : getPostObservers(postId).snapshot()) {
            if (observer instanceof CommentListChangeListener) {
                event.send((CommentListChangeListener) observer);
            }
        }
    }

    private interface CommentEvent {
        void send(CommentListChangeListener listener);
    }

    /**
     * A new comment goes in front of its list (the newest first), or at the end when atEnd. Its
     * parent counts one more reply.
     */
    public static void addComment(final String postId, final long parentCommentId, final DsApiDiscussionComment comment, final boolean atEnd) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                final int index;
                synchronized (DataStore.class) {
                    List<DsApiDiscussionComment> list = getComments(postId, parentCommentId);
                    // A comment already stored with the same id is replaced where it stands, so
                    // the list never gets a second row for it.
                    int known = indexOf(list, comment.commentId);
                    if (known >= 0) {
                        list.set(known, comment);
                        index = known;
                    } else {
                        // New comments go at index 0, or at the end when atEnd. In a list of 4,
                        // the end is index 4.
                        index = atEnd ? list.size() : 0;
                        list.add(index, comment);
                    }
                }
                notifyCommentListeners(postId, parentCommentId, new CommentEvent() {
                    @Override
                    public void send(CommentListChangeListener listener) {
                        listener.onCommentAdded(comment, index);
                    }
                });
                // Only replies have a parent to update. The parent is searched in all of the
                // post's lists, since it may itself be a reply.
                if (parentCommentId > 0) {
                    final DsApiDiscussionComment parent = findComment(postId, parentCommentId);
                    if (parent != null) {
                        // The new reply count is announced as ADDED_REPLY to the list that holds
                        // the parent, which is found from the parent's own parentCommentId.
                        parent.numberOfReplies++;
                        notifyCommentUpdated(postId, parent, PROPERTY_ADDED_REPLY);
                    }
                }
            }
        });
    }

    private static void notifyCommentUpdated(String postId, final DsApiDiscussionComment comment, final String property) {
        // Looks in the list of the comment's own parent. The index is -1 when the comment is not
        // stored there, and listeners receive that -1.
        final int index = indexOf(getComments(postId, comment.parentCommentId), comment.commentId);
        notifyCommentListeners(postId, comment.parentCommentId, new CommentEvent() {
            @Override
            public void send(CommentListChangeListener listener) {
                listener.onCommentUpdated(comment, index, property);
            }
        });
    }

    /**
     * Replaces the stored comment (same id, same parent). A comment that is no longer visible is
     * announced as deleted.
     */
    public static void updateComment(final String postId, final DsApiDiscussionComment comment) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (DataStore.class) {
                    List<DsApiDiscussionComment> list = getComments(postId, comment.parentCommentId);
                    int index = indexOf(list, comment.commentId);
                    // A comment not found is not inserted, but it is still announced below, with
                    // index -1.
                    if (index >= 0) {
                        list.set(index, comment);
                    }
                }
                // Any status other than Visible counts as deleted, and the listener's default
                // routes it to onCommentDeleted.
                boolean visible = comment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible;
                notifyCommentUpdated(postId, comment, visible ? PROPERTY_EDITED : PROPERTY_DELETED);
            }
        });
    }

    public static void setCommentLiked(final String postId, final long parentCommentId, final long commentId, final boolean liked) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                DsApiDiscussionComment comment = getReply(postId, parentCommentId, commentId);
                // Returns when the comment is not stored or is already in the requested state, so
                // repeated calls never count a like twice.
                if (comment == null || comment.isLikedByUser == liked) {
                    return;
                }
                synchronized (DataStore.class) {
                    comment.isLikedByUser = liked;
                    // The count is floored at 0. Liking a comment at 3 makes 4, and un-liking one
                    // at 0 stays 0.
                    comment.numberOfLikes = Math.max(0, comment.numberOfLikes + (liked ? 1 : -1));
                }
                notifyCommentUpdated(postId, comment, PROPERTY_LIKE);
            }
        });
    }

    /**
     * A comment request failed: the list's listeners get the response with the request id, and
     * the parent's loading spinner stops.
     */
    public static void onCommentRequestFailed(final int requestId, final String postId, final long parentCommentId, final DsApiResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                notifyCommentListeners(postId, parentCommentId, new CommentEvent() {
                    @Override
                    public void send(CommentListChangeListener listener) {
                        // Goes to the list listeners and the post observers alike, with the id of
                        // the failed request.
                        listener.onApiResponse(response, requestId);
                    }
                });
                // Only the spinner stops; the earlier and end controls stay as they were.
                for (CommentChangeListener listener : getCommentObservable(postId, parentCommentId).snapshot()) {
                    listener.hideLoadingSpinner();
                }
            }
        });
    }

    // ---- shares of a post (post comments)

    public static synchronized void storeComments(String postId, List<DsApiPostComment> list) {
        // Stores a copy. A null list is stored as an empty one, so getComments(postId) then
        // returns an empty list rather than null.
        postShares.put(postId, list != null ? new ArrayList<>(list) : new ArrayList<DsApiPostComment>());
    }

    /**
     * The stored shares of the post, null when none were stored yet.
     */
    public static synchronized List<DsApiPostComment> getComments(String postId) {
        return postShares.get(postId);
    }

    public static synchronized DsApiPostComment getPostComment(long shareId) {
        // The user's own shares are searched first, then every post's shares; the first share with
        // the id wins.
        for (DsApiPostComment share : shares) {
            if (share.id == shareId) {
                return share;
            }
        }
        for (List<DsApiPostComment> list : postShares.values()) {
            for (DsApiPostComment share : list) {
                if (share.id == shareId) {
                    return share;
                }
            }
        }
        return null;
    }

    public static synchronized List<DsApiPostComment> getShares() {
        return shares;
    }

    public static synchronized void setShares(List<DsApiPostComment> list) {
        // A copy, with null becoming an empty list, so getShares never returns null.
        shares = list != null ? new ArrayList<>(list) : new ArrayList<DsApiPostComment>();
    }

    public static synchronized boolean shouldReloadShares() {
        return reloadShares;
    }

    public static synchronized void setReloadShares(boolean reload) {
        reloadShares = reload;
    }

    public static synchronized void setSharesChanged(boolean changed) {
        // Only raises the flag: false leaves a pending reload in place. setReloadShares is the way
        // to clear it.
        if (changed) {
            reloadShares = true;
        }
    }

    public static synchronized List<DsApiScheduledShare> getScheduledShares() {
        return scheduledShares;
    }

    public static synchronized void setScheduledShares(List<DsApiScheduledShare> list) {
        scheduledShares = list != null ? new ArrayList<>(list) : new ArrayList<DsApiScheduledShare>();
    }

    public static synchronized DsApiScheduledShare getScheduledShare(long shareId) {
        for (DsApiScheduledShare share : scheduledShares) {
            if (share.id == shareId) {
                return share;
            }
        }
        return null;
    }

    public static synchronized boolean isScheduledSharesDirty() {
        return scheduledSharesDirty;
    }

    public static synchronized void setScheduledSharesDirty(boolean dirty) {
        scheduledSharesDirty = dirty;
    }

    public static synchronized void setScheduledSharesChanged(boolean changed) {
        // Only raises the flag, as setSharesChanged does; setScheduledSharesDirty clears it.
        if (changed) {
            scheduledSharesDirty = true;
        }
    }

    public static void setScheduleChanged(boolean changed) {
        setScheduledSharesChanged(changed);
    }

    /**
     * Marks both share lists for reloading.
     */
    public static synchronized void invalidateShares(boolean invalid) {
        // false leaves both flags as they are.
        if (invalid) {
            reloadShares = true;
            scheduledSharesDirty = true;
        }
    }

    // ---- feed: streams, categories, search

    public static synchronized boolean hasStreamDefinitions() {
        // Null until saveStreams runs, and null again after clearStreams or clear.
        return streams != null;
    }

    /**
     * Keeps the selected stream when it is still offered, else selects the community's primary
     * stream, else the first.
     */
    public static synchronized void saveStreams(List<DsApiPostStreamDefinition> list, DsApiCommunityInfo communityInfo) {
        // The name is read before the list is replaced. If "news" was selected at index 2 and is
        // at index 0 in the new list, selection moves to 0. If it is gone, the community's primary
        // stream is used, then index 0, and an empty list leaves -1.
        String selectedRef = getStreamRef();
        streams = list != null ? new ArrayList<>(list) : new ArrayList<DsApiPostStreamDefinition>();
        selectedStream = indexOfStream(selectedRef);
        if (selectedStream < 0) {
            selectedStream = indexOfStream(communityInfo != null ? communityInfo.primaryStreamReferenceName : null);
        }
        if (selectedStream < 0 && !streams.isEmpty()) {
            selectedStream = 0;
        }
    }

    private static int indexOfStream(String ref) {
        if (ref != null && streams != null) {
            for (int i = 0; i < streams.size(); i++) {
                // Streams are matched by friendlyName, the same field getStreamRef returns.
                if (ref.equals(streams.get(i).friendlyName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static synchronized List<DsApiPostStreamDefinition> getStreams() {
        return streams;
    }

    public static synchronized void clearStreams() {
        streams = null;
        selectedStream = -1;
    }

    public static synchronized int getSelectedStreamIndex() {
        // -1 becomes 0, so a caller cannot tell no selection from the first stream.
        return Math.max(selectedStream, 0);
    }

    /**
     * The selected stream's name, null when none is selected.
     */
    public static synchronized String getStreamRef() {
        // Returns null for -1 and for an index past the list, such as one selectStream was given.
        return streams != null && selectedStream >= 0 && selectedStream < streams.size()
                ? streams.get(selectedStream).friendlyName : null;
    }

    /**
     * Selects the stream at the position; true when that changed the selection, and the shown
     * posts are dropped then.
     */
    public static synchronized boolean selectStream(int position) {
        // The position is not checked against the list. An out-of-range index makes getStreamRef
        // return null.
        if (position == selectedStream) {
            return false;
        }
        selectedStream = position;
        streamPosts = null;
        return true;
    }

    /**
     * Selects the stream with that name (null: none); true when that changed the selection.
     */
    public static synchronized boolean selectStreamByRef(String ref) {
        // An unknown or null name gives -1. That counts as a change unless nothing was selected.
        int index = indexOfStream(ref);
        if (index == selectedStream) {
            return false;
        }
        selectedStream = index;
        streamPosts = null;
        return true;
    }

    /**
     * True when the selection is unchanged but its posts must still be (re)loaded: none are
     * shown yet, or a refresh was asked for.
     */
    public static synchronized boolean isStreamLoaded() {
        // Read this before getStreamPosts. getStreamPosts creates an empty list, after which this
        // reports nothing to load until a refresh is asked for.
        return streamPosts == null || refreshRequested;
    }

    public static synchronized boolean isCategoryLoaded() {
        // The same test as isStreamLoaded, since stream and category selections share streamPosts.
        return streamPosts == null || refreshRequested;
    }

    public static synchronized void clearSelection() {
        // Both selections become -1 and the shown posts are dropped.
        selectedStream = -1;
        selectedCategory = -1;
        streamPosts = null;
    }

    public static synchronized boolean hasSubscriptions() {
        // False while the subscribed categories still have to be fetched, or changed.
        return categories != null && !subscriptionChanged;
    }

    /**
     * Stores the subscribed categories and selects the landing one (or keeps the selected one
     * when it is still there).
     */
    public static synchronized void saveCategories(List<DsApiCategory> list, long landingCategoryId) {
        // The old selection is read before the list is replaced. If 12 was selected and the new
        // list lacks it, the landing id is tried; if that is also missing, index 0 is used, and an
        // empty list leaves -1.
        long selectedId = getCategoryId();
        categories = list != null ? new ArrayList<>(list) : new ArrayList<DsApiCategory>();
        defaultCategoryId = landingCategoryId;
        // hasSubscriptions becomes true again once a list is stored.
        subscriptionChanged = false;
        selectedCategory = indexOfCategory(selectedId != 0 ? selectedId : landingCategoryId);
        if (selectedCategory < 0) {
            selectedCategory = indexOfCategory(landingCategoryId);
        }
        if (selectedCategory < 0 && !categories.isEmpty()) {
            selectedCategory = 0;
        }
    }

    private static int indexOfCategory(long id) {
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static synchronized void setCategories(List<DsApiCategory> list) {
        // Unlike saveCategories, a null list stays null, so hasSubscriptions turns false. The
        // selection index is left as it was.
        categories = list != null ? new ArrayList<>(list) : null;
    }

    public static synchronized List<DsApiCategory> getCategories() {
        return categories;
    }

    public static synchronized List<DsApiCategory> getAllCategories() {
        // A null list gives a new empty list each call, and that list is not stored.
        return categories != null ? categories : new ArrayList<DsApiCategory>();
    }

    public static synchronized void setCategoriesLoaded(boolean loaded) {
    }

    /**
     * True when no category has sub-categories.
     */
    public static synchronized boolean isFlatCategories() {
        // True also when there are no categories at all.
        for (DsApiCategory category : getAllCategories()) {
            if (category.childCategories != null && !category.childCategories.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public static synchronized int getSelectedCategoryIndex() {
        // Clamped like the stream index: -1 reads as 0.
        return Math.max(selectedCategory, 0);
    }

    public static synchronized boolean selectCategory(int position) {
        // Shares streamPosts with the stream selection, so a change drops the shown posts.
        if (position == selectedCategory) {
            return false;
        }
        selectedCategory = position;
        streamPosts = null;
        return true;
    }

    /**
     * The selected category's id, 0 when none is selected.
     */
    public static synchronized long getCategoryId() {
        // 0 also stands for none in saveCategories, which then falls back to the landing id.
        return categories != null && selectedCategory >= 0 && selectedCategory < categories.size()
                ? categories.get(selectedCategory).id : 0;
    }

    public static synchronized String getSelectedCategoryName() {
        return categories != null && selectedCategory >= 0 && selectedCategory < categories.size()
                ? categories.get(selectedCategory).name : null;
    }

    public static synchronized long getDefaultCategoryId() {
        return defaultCategoryId;
    }

    public static synchronized boolean isCategoryPending(long categoryId) {
        // Only reads the set.
        return pendingCategoryIds.contains(categoryId);
    }

    public static synchronized void setSubscriptionEnabled(boolean enabled) {
        subscriptionEnabled = enabled;
    }

    public static synchronized boolean canManageSubscriptions() {
        return subscriptionEnabled;
    }

    public static boolean canManageFeeds() {
        return canManageSubscriptions();
    }

    public static synchronized boolean isSubscriptionRequired() {
        return subscriptionRequired;
    }

    public static synchronized void setSubscriptionRequired(boolean required) {
        subscriptionRequired = required;
    }

    public static synchronized void setSubscriptionChanged(boolean changed) {
        subscriptionChanged = changed;
    }

    public static synchronized void setRefreshRequested(boolean requested) {
        refreshRequested = requested;
    }

    /**
     * How many categories the user can switch between.
     */
    public static synchronized int getCategoryPostCount() {
        return categories != null ? categories.size() : 0;
    }

    /**
     * How many streams the user can switch between.
     */
    public static synchronized int getStreamPostCount() {
        return streams != null ? streams.size() : 0;
    }

    /**
     * The posts of the selected stream or category; never null.
     */
    public static synchronized List<DsApiPost> getStreamPosts() {
        // Creates the list lazily, which also turns isStreamLoaded false; see the note there.
        if (streamPosts == null) {
            streamPosts = new ArrayList<>();
        }
        return streamPosts;
    }

    public static synchronized void setStreamPosts(List<DsApiPost> list) {
        // Also ends a requested refresh, so isStreamLoaded reports loaded.
        streamPosts = new ArrayList<>();
        appendPosts(streamPosts, list);
        refreshRequested = false;
    }

    /**
     * Adds the posts not shown yet at the end; returns how many were added.
     */
    public static synchronized int appendStreamPosts(List<DsApiPost> list) {
        // Goes through getStreamPosts, so it works even after a selection dropped the list.
        return appendPosts(getStreamPosts(), list);
    }

    /**
     * Skips posts without an id and posts already in the target, including repeats within the
     * list. Target [a, b] and list [b, c, null, c] add c once and return 1.
     */
    private static int appendPosts(List<DsApiPost> target, List<DsApiPost> list) {
        int added = 0;
        if (list != null) {
            for (DsApiPost post : list) {
                if (post == null || post.postId == null) {
                    continue;
                }
                boolean known = false;
                for (DsApiPost shown : target) {
                    if (post.postId.equals(shown.postId)) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    target.add(post);
                    // Also keyed in posts so getPost finds it, but no observer is told.
                    posts.put(post.postId, post);
                    added++;
                }
            }
        }
        return added;
    }

    public static synchronized String getSearchQuery() {
        return searchQuery;
    }

    public static synchronized void setSearchQuery(String query) {
        // Results are dropped only when the query differs, so repeating the same search keeps its
        // pages.
        if (!ObjectUtils.areEqual(query, searchQuery)) {
            searchResults = new ArrayList<>();
        }
        searchQuery = query;
    }

    public static synchronized List<DsApiPost> getSearchResults() {
        return searchResults;
    }

    public static synchronized void setSearchResults(List<DsApiPost> list) {
        searchResults = new ArrayList<>();
        // Starts a new list, then appends with the same filter the feed uses.
        appendPosts(searchResults, list);
    }

    public static synchronized int appendSearchResults(List<DsApiPost> list) {
        return appendPosts(searchResults, list);
    }

    // ---- submitting posts

    public static synchronized void setPostTags(List<DsApiPostTag> tags) {
        // A copy, with null becoming an empty list, so getAllTags never returns null.
        postTags = tags != null ? new ArrayList<>(tags) : new ArrayList<DsApiPostTag>();
    }

    public static synchronized List<DsApiPostTag> getAllTags() {
        return postTags;
    }

    public static synchronized void putCandidateImage(String url, Bitmap bitmap) {
        candidateImages.put(url, bitmap);
    }

    public static synchronized boolean hasCandidateImage(String url) {
        return candidateImages.containsKey(url);
    }

    public static synchronized Bitmap getCandidateImage(String url) {
        return candidateImages.get(url);
    }

    // ---- notifications

    public static synchronized void registerListener(NotificationListener listener) {
        // A listener added twice is kept once, so it is not called twice.
        if (!notificationListeners.contains(listener)) {
            notificationListeners.add(listener);
        }
    }

    public static synchronized void unregisterListener(NotificationListener listener) {
        notificationListeners.remove(listener);
    }

    public static void addListener(NotificationListener listener) {
        registerListener(listener);
    }

    public static void removeListener(NotificationListener listener) {
        unregisterListener(listener);
    }

    public static void addNotificationListener(NotificationListener listener) {
        registerListener(listener);
    }

    public static void removeNotificationListener(NotificationListener listener) {
        unregisterListener(listener);
    }

    private static synchronized List<NotificationListener> listeners() {
        // A copy taken under the lock, so notifying can run outside it while listeners register or
        // unregister.
        return new ArrayList<>(notificationListeners);
    }

    /**
     * A grouped notification is known by its first id; null when it has none.
     */
    public static Long getNotificationId(DsApiUserNotification notification) {
        // A group with ids [30, 31] is known as 30; null or empty ids give null, and such a
        // notification is never cached.
        return notification != null && notification.notificationIds != null && !notification.notificationIds.isEmpty()
                ? notification.notificationIds.get(0) : null;
    }

    public static synchronized void initNotifications() {
        if (notificationIds == null) {
            notificationIds = new ArrayList<>();
        }
    }

    /**
     * The ids of the listed notifications, in list order. The notification list edits it.
     */
    public static synchronized List<Long> getNotificationIds() {
        // Returns the live list, created when needed. Edits by callers change the stored order
        // directly.
        initNotifications();
        return notificationIds;
    }

    /**
     * Stores the notification under its id and returns the id.
     */
    public static synchronized Long cacheNotification(DsApiUserNotification notification) {
        // A notification already cached under the same id is replaced.
        Long id = getNotificationId(notification);
        if (id != null) {
            notifications.put(id, notification);
        }
        return id;
    }

    /**
     * The notification with this id, also when it is one of a group's later ids.
     */
    public static synchronized DsApiUserNotification getNotification(Long id) {
        if (id == null) {
            return null;
        }
        // Grouped notifications are stored under their first id only. For a group [30, 31, 32],
        // asking for 31 misses the map and is found by scanning the groups.
        DsApiUserNotification notification = notifications.get(id);
        if (notification == null) {
            for (DsApiUserNotification candidate : notifications.values()) {
                if (candidate.notificationIds != null && candidate.notificationIds.contains(id)) {
                    return candidate;
                }
            }
        }
        return notification;
    }

    public static DsApiUserNotification getNotification(long id) {
        return getNotification(Long.valueOf(id));
    }

    public static DsApiUserNotification getUserNotification(Long id) {
        return getNotification(id);
    }

    public static synchronized int indexOfNotification(DsApiUserNotification notification) {
        // -1 when the notification is not listed or has no id.
        return getNotificationIds().indexOf(getNotificationId(notification));
    }

    public static synchronized void setNotifications(List<DsApiUserNotification> list) {
        // Replaces the stored order. Notifications without an id are skipped.
        notificationIds = new ArrayList<>();
        for (DsApiUserNotification notification : list) {
            Long id = cacheNotification(notification);
            if (id != null) {
                notificationIds.add(id);
            }
        }
    }

    public static synchronized void appendNotifications(List<DsApiUserNotification> list) {
        for (DsApiUserNotification notification : list) {
            Long id = cacheNotification(notification);
            if (id != null) {
                // Appended at the end in page order, after the ids already listed.
                getNotificationIds().add(id);
            }
        }
    }

    /**
     * Cursors for paging on from a page: beforeId is the page's oldest (lowest) id, afterId its
     * newest; an empty page gives 0 for both, so nothing further is asked for.
     */
    static DsApiCursors cursorsOf(List<DsApiUserNotification> page) {
        DsApiCursors cursors = new DsApiCursors();
        for (DsApiUserNotification notification : page) {
            Long id = getNotificationId(notification);
            if (id != null) {
                // The first id sets beforeId while it is still 0, and later ones keep the minimum.
                // Ids 40, 25, 33 give beforeId 25 and afterId 40.
                cursors.beforeId = cursors.beforeId == 0 ? id : Math.min(cursors.beforeId, id);
                cursors.afterId = Math.max(cursors.afterId, id);
            }
        }
        return cursors;
    }

    /**
     * A first page arrived: the notifications are cached and the listeners get the page.
     */
    public static void setNotifications(DsApiResponse<DsApiUserNotifications> response, int requestId) {
        notifyLoaded(response, requestId);
    }

    public static void addNotifications(DsApiResponse<DsApiUserNotifications> response, int requestId) {
        notifyLoaded(response, requestId);
    }

    private static void notifyLoaded(DsApiResponse<DsApiUserNotifications> response, final int requestId) {
        // A missing result becomes an empty page. Caching happens on the calling thread, before
        // the listeners are told.
        final List<DsApiUserNotification> page = response.result != null && response.result.notifications != null
                ? response.result.notifications : new ArrayList<DsApiUserNotification>();
        for (DsApiUserNotification notification : page) {
            cacheNotification(notification);
        }
        // Computed here from the page, so the listeners receive cursors ready for the next
        // request.
        final DsApiCursors cursors = cursorsOf(page);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Each listener gets the same page list and cursors objects.
                for (NotificationListener listener : listeners()) {
                    listener.onNotificationsLoaded(page, cursors, requestId);
                }
            }
        });
    }

    public static void onNotificationsFailed(DsApiResponse response, int requestId) {
        postResponse(response, requestId);
    }

    /**
     * Hands a response (mostly a failure) to the notification listeners with its request id.
     */
    public static void postResponse(final DsApiResponse response, final int requestId) {
        // The response is delivered as it came, successful or not; listeners tell requests apart
        // by the id.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (NotificationListener listener : listeners()) {
                    listener.onApiResult(response, requestId);
                }
            }
        });
    }

    private static void notifyNotification(final DsApiUserNotification notification, final int op) {
        // Runs inside the callers' main-thread runnables. Each listener gets a fresh empty Bundle.
        for (NotificationListener listener : listeners()) {
            listener.onNotificationUpdated(notification, op, new Bundle());
        }
    }

    /**
     * The user acknowledged it: read now, and its read confirmation given when one was asked
     * for.
     */
    public static void markNotificationAcknowledged(final DsApiUserNotification notification) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (DataStore.class) {
                    Date now = new Date();
                    // Only unset dates are filled, so acknowledging again keeps the first time.
                    // When both are filled now, they get the same instant.
                    if (notification.groupedReadDate == null) {
                        notification.groupedReadDate = now;
                    }
                    if (notification.readConfirmationRequested && notification.readConfirmationDate == null) {
                        notification.readConfirmationDate = now;
                    }
                    // Cached again so a copy fetched earlier is replaced by this acknowledged
                    // object.
                    cacheNotification(notification);
                }
                notifyNotification(notification, OP_ACKNOWLEDGED);
            }
        });
    }

    /**
     * Fetched on its own: cached, and the listeners told that it changed.
     */
    public static void putNotification(final DsApiUserNotification notification) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cacheNotification(notification);
                notifyNotification(notification, OP_CHANGED);
            }
        });
    }

    /**
     * Deleted on the server: the listeners hear of it (the list drops its row), then it is
     * forgotten.
     */
    public static void removeNotification(final DsApiUserNotification notification) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Listeners hear first, while getNotification and indexOfNotification still find
                // the notification; the row goes after.
                notifyNotification(notification, OP_REMOVED);
                synchronized (DataStore.class) {
                    Long id = getNotificationId(notification);
                    // The id is a Long, so List.remove(Object) is chosen and removes the value,
                    // not the element at that index.
                    getNotificationIds().remove(id);
                    notifications.remove(id);
                }
            }
        });
    }

    public static boolean isSupportedNotification(DsApiUserNotification notification) {
        // A type that the enum cannot map comes back null, and such notifications count as
        // unsupported.
        return notification != null && notification.getNotificationType() != null;
    }

    public static synchronized boolean areNotificationsStale() {
        return notificationsStale;
    }

    public static synchronized void setNotificationsStale(boolean stale) {
        notificationsStale = stale;
    }

    public static synchronized DsApiCursors getNotificationCursors() {
        return notificationCursors;
    }

    public static synchronized void setNotificationCursors(DsApiCursors cursors) {
        notificationCursors = cursors;
    }

    public static void setUnreadNotificationCount(int count) {
        // Only the count is set, and the result is announced but not stored, so
        // getNotificationsResult keeps the last summary.
        NotificationsResult result = new NotificationsResult(null);
        result.count = count;
        announce(result, TOPIC_UNREAD_COUNT);
    }

    public static synchronized void setUserRefreshed(boolean refreshed) {
    }

    /**
     * Forgets the summary, as before a fresh load.
     */
    public static synchronized void resetNotificationState() {
        pendingNotification = false;
        notificationsResult = null;
    }

    /**
     * The new notifications found at sign-in: any of them makes a pending notification the feed
     * checks for popups.
     */
    public static synchronized void storeNotificationState(DsApiResponse response) {
        int count = 0;
        // A failed response, or a result of another type, counts as 0 and clears the pending flag.
        if (ApiResponses.isSuccessful(response) && response.result instanceof DsApiUserNotifications) {
            List<DsApiUserNotification> list = ((DsApiUserNotifications) response.result).notifications;
            count = list != null ? list.size() : 0;
        }
        pendingNotification = count > 0;
    }

    public static void setNotificationsSummary(DsApiResponse<DsApiUserNotificationsSummary> response) {
        // A null result gives count 0 and no urgent group.
        final NotificationsResult result = new NotificationsResult(response.result);
        synchronized (DataStore.class) {
            notificationsResult = result;
        }
        announce(result, TOPIC_SUMMARY);
    }

    private static void announce(final NotificationsResult result, final int topic) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (NotificationListener listener : listeners()) {
                    listener.onNotificationsChanged(result, topic);
                }
            }
        });
    }

    public static synchronized NotificationsResult getNotificationsResult() {
        return notificationsResult;
    }

    public static synchronized void saveNotificationsResult(NotificationsResult result) {
        notificationsResult = result;
    }

    public static synchronized boolean hasPendingNotification() {
        return pendingNotification;
    }

    public static synchronized void setPendingNotification(boolean pending) {
        pendingNotification = pending;
    }

    /**
     * The last summary; an empty one when there is none.
     */
    public static synchronized NotificationsResult getPendingNotification() {
        // With no stored summary, an empty result is returned, with count 0 and notification null,
        // and it is not stored.
        return notificationsResult != null ? notificationsResult : new NotificationsResult(null);
    }

    /**
     * Opens the broadcast popup for each urgent notification.
     */
    public static void handleNotification(DsApiUserNotificationsPrioritySummary urgent) {
        if (urgent == null || urgent.ids == null) {
            return;
        }
        // Iterates a copy of the ids and launches one popup per id with that id in the extras.
        // Three urgent ids open three popups.
        for (Long id : new ArrayList<>(urgent.ids)) {
            Bundle extras = new Bundle();
            extras.putLong("com.garlevio.android.voicestorm.NotificationId", id);
            ActivityNavigator.launch(VoiceStormApp.getInstance(), ActivityNavigator.Destination.BroadcastPopup, extras,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public static synchronized NotificationTaskFragment.PreferencesResult getNotificationPreferences() {
        return notificationPreferences;
    }

    public static synchronized void setNotificationPreferences(NotificationTaskFragment.PreferencesResult result) {
        notificationPreferences = result;
    }

    public static synchronized boolean shouldRefreshNotificationPreferences() {
        // Null means never fetched or dropped by clear.
        return notificationPreferences == null;
    }

    // ---- leaderboards

    public static synchronized List<DsApiLeaderboard> getLeaderboards() {
        return leaderboards;
    }

    public static synchronized void setLeaderboards(List<DsApiLeaderboard> list) {
        // A copy, with null becoming an empty list.
        leaderboards = list != null ? new ArrayList<>(list) : new ArrayList<DsApiLeaderboard>();
    }

    public static synchronized void clearLeaderboards() {
        // Clears every leaderboard list and marks each one stale. The selected id goes back to
        // none.
        leaderboards = new ArrayList<>();
        leaderboardsStale = true;
        userLeaderboards.clear();
        userRankingsStale = true;
        rankings = new ArrayList<>();
        rankingsStale = true;
        selectedLeaderboardId = Long.MIN_VALUE;
    }

    public static synchronized DsApiLeaderboard getLeaderboard(long leaderboardId) {
        for (DsApiLeaderboard leaderboard : leaderboards) {
            if (leaderboard.leaderboardId == leaderboardId) {
                return leaderboard;
            }
        }
        return null;
    }

    /**
     * The leaderboard's position in the list, 0 when it is not there.
     */
    public static synchronized int getLeaderboardPosition(long leaderboardId) {
        // A leaderboard that is not listed gives 0, the same as the first one.
        for (int i = 0; i < leaderboards.size(); i++) {
            if (leaderboards.get(i).leaderboardId == leaderboardId) {
                return i;
            }
        }
        return 0;
    }

    public static synchronized boolean isLeaderboardsStale() {
        return leaderboardsStale;
    }

    public static synchronized void setLeaderboardsStale(boolean stale) {
        leaderboardsStale = stale;
    }

    public static synchronized void setUserLeaderboards(List<DsApiUserLeaderboardMember> list) {
        // Keyed by leaderboardId. If two members share an id, the later member replaces the
        // earlier but keeps the earlier one's place in the order.
        userLeaderboards.clear();
        if (list != null) {
            for (DsApiUserLeaderboardMember member : list) {
                userLeaderboards.put(member.leaderboardId, member);
            }
        }
    }

    public static synchronized Map<Long, DsApiUserLeaderboardMember> getUserLeaderboardMap() {
        // Returns the live map, not a copy.
        return userLeaderboards;
    }

    public static synchronized DsApiUserLeaderboardMember getUserLeaderboardMember(long leaderboardId) {
        return userLeaderboards.get(leaderboardId);
    }

    public static synchronized boolean isUserRankingsStale() {
        return userRankingsStale;
    }

    public static synchronized void setUserRankingsStale(boolean stale) {
        userRankingsStale = stale;
    }

    public static synchronized List<DsApiLeaderboardUser> getRankings() {
        return rankings;
    }

    public static synchronized void setRankings(List<DsApiLeaderboardUser> list) {
        rankings = list != null ? new ArrayList<>(list) : new ArrayList<DsApiLeaderboardUser>();
    }

    public static synchronized boolean isRankingsStale() {
        return rankingsStale;
    }

    public static synchronized void setRankingsStale(boolean stale) {
        rankingsStale = stale;
    }

    public static synchronized long getSelectedLeaderboardId() {
        return selectedLeaderboardId;
    }

    public static synchronized void setSelectedLeaderboardId(long leaderboardId) {
        // Only a different id raises the flag, and setting the same id keeps it as it was. Moving
        // from none to 5 marks the rankings stale.
        rankingsStale |= leaderboardId != selectedLeaderboardId;
        selectedLeaderboardId = leaderboardId;
    }

    /**
     * The user earned points: every ranking must be fetched again.
     */
    public static synchronized void setPointsChanged(boolean changed) {
        // Both ranking lists become stale; false changes nothing.
        if (changed) {
            userRankingsStale = true;
            rankingsStale = true;
        }
    }

    // ---- broadcasts

    public static synchronized boolean isManagerBroadcastsStale() {
        // Stale when never fetched, dropped, or older than CACHE_TTL.
        return managerBroadcasts == null || managerBroadcasts.isStale();
    }

    /** After a send: the list is fetched again when next shown. */
    public static synchronized void setManagerBroadcastsStale() {
        managerBroadcasts = null;
    }

    public static synchronized List<DsApiBroadcastInfo> getManagerBroadcasts() {
        // With nothing stored, a new empty list is returned and not stored, so adding to it does
        // not reach the store.
        return managerBroadcasts != null ? managerBroadcasts.value : new ArrayList<DsApiBroadcastInfo>();
    }

    public static synchronized void setManagerBroadcasts(List<DsApiBroadcastInfo> list) {
        // Stores a copy with a new timestamp, so the five minutes start now.
        managerBroadcasts = new Timed<List<DsApiBroadcastInfo>>(list != null ? new ArrayList<>(list) : new ArrayList<DsApiBroadcastInfo>());
    }

    public static synchronized void addManagerBroadcasts(List<DsApiBroadcastInfo> list) {
        // Grows the list in place: the attached adapter holds this list.
        if (managerBroadcasts == null) {
            // The first page creates the list and starts the clock.
            setManagerBroadcasts(list);
        } else {
            // Later pages do not renew the time, so staleness counts from the first page.
            managerBroadcasts.value.addAll(list);
        }
    }

    public static synchronized void putBroadcastInfo(DsApiBroadcastInfo info) {
        // Keyed by the info's id; a later put for the same id replaces it.
        broadcastInfos.put(info.id, info);
    }

    public static synchronized DsApiBroadcastInfo getBroadcastInfo(long broadcastId) {
        return broadcastInfos.get(broadcastId);
    }

    public static synchronized boolean isBroadcastDetailsStale(long broadcastId) {
        Timed<DsApiBroadcastDetails> entry = broadcastDetails.get(broadcastId);
        return entry == null || entry.isStale();
    }

    public static synchronized DsApiBroadcastDetails getBroadcastDetails(long broadcastId) {
        Timed<DsApiBroadcastDetails> entry = broadcastDetails.get(broadcastId);
        return entry != null ? entry.value : null;
    }

    /**
     * Broadcast details carry no id: the caller names the broadcast it fetched them for.
     */
    public static synchronized void putBroadcastDetails(long broadcastId, DsApiBroadcastDetails details) {
        // Each put restarts the five-minute freshness for that broadcast.
        broadcastDetails.put(broadcastId, new Timed<>(details));
    }

    public static void saveBroadcastDetails(long broadcastId, DsApiBroadcastDetails details) {
        putBroadcastDetails(broadcastId, details);
    }

    private static String recipientsKey(long broadcastId, Boolean viewed, Boolean acknowledged, Boolean viewedPost, Boolean sharedPost) {
        // A null filter prints as "null", so each filter has three distinct values. Broadcast 12
        // with viewed true, sharedPost false and the rest null gives "12:true:null:null:false".
        return broadcastId + ":" + viewed + ":" + acknowledged + ":" + viewedPost + ":" + sharedPost;
    }

    /**
     * True when the recipients for this filter were not fetched in the last CACHE_TTL.
     */
    public static synchronized boolean shouldFetchRecipients(long broadcastId, Boolean viewed, Boolean acknowledged, Boolean viewedPost, Boolean sharedPost) {
        Timed<DsApiBroadcastRecipientList> entry = recipients.get(recipientsKey(broadcastId, viewed, acknowledged, viewedPost, sharedPost));
        return entry == null || entry.isStale();
    }

    public static synchronized DsApiBroadcastRecipientList getRecipients(long broadcastId, Boolean viewed, Boolean acknowledged, Boolean viewedPost, Boolean sharedPost) {
        Timed<DsApiBroadcastRecipientList> entry = recipients.get(recipientsKey(broadcastId, viewed, acknowledged, viewedPost, sharedPost));
        return entry != null ? entry.value : null;
    }

    /**
     * A fresh page starts the list; a page for a list fetched within CACHE_TTL is added to it,
     * recipients already listed left out.
     */
    public static synchronized void putRecipients(long broadcastId, Boolean viewed, Boolean acknowledged, Boolean viewedPost, Boolean sharedPost, DsApiBroadcastRecipientList page) {
        String key = recipientsKey(broadcastId, viewed, acknowledged, viewedPost, sharedPost);
        Timed<DsApiBroadcastRecipientList> entry = recipients.get(key);
        DsApiBroadcastRecipientList list = new DsApiBroadcastRecipientList();
        list.recipients = new ArrayList<>();
        // Stored recipients are kept only while the entry is fresh. A stale or missing entry means
        // this page starts the list anew.
        if (entry != null && !entry.isStale() && entry.value.recipients != null) {
            list.recipients.addAll(entry.value.recipients);
        }
        if (page.recipients != null) {
            for (DsApiBroadcastRecipient recipient : page.recipients) {
                // Recipients are matched by user id. With 20 stored and a page of 20 that repeats
                // one user, the list grows to 39.
                if (!containsRecipient(list.recipients, recipient)) {
                    list.recipients.add(recipient);
                }
            }
        }
        // The total comes from the latest page. The entry gets a new timestamp, so each page
        // extends the freshness.
        list.total = page.total;
        recipients.put(key, new Timed<>(list));
    }

    private static boolean containsRecipient(List<DsApiBroadcastRecipient> list, DsApiBroadcastRecipient recipient) {
        // A recipient without a user cannot be matched, so it is always added.
        if (recipient.user == null) {
            return false;
        }
        for (DsApiBroadcastRecipient known : list) {
            if (known.user != null && known.user.userId == recipient.user.userId) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldRefreshBroadcastRecipients(long broadcastId, Boolean viewed, Boolean acknowledged, Boolean viewedPost, Boolean sharedPost) {
        return shouldFetchRecipients(broadcastId, viewed, acknowledged, viewedPost, sharedPost);
    }

    public static DsApiBroadcastRecipientList getBroadcastRecipients(long broadcastId, Boolean viewed, Boolean acknowledged, Boolean viewedPost, Boolean sharedPost) {
        return getRecipients(broadcastId, viewed, acknowledged, viewedPost, sharedPost);
    }

    public static void putBroadcastRecipients(long broadcastId, Boolean viewed, Boolean acknowledged, Boolean viewedPost, Boolean sharedPost, DsApiBroadcastRecipientList page) {
        putRecipients(broadcastId, viewed, acknowledged, viewedPost, sharedPost, page);
    }

    public static synchronized void putSurvey(DsApiSurveyWithAnswers survey) {
        surveys.put(survey.surveyId, new Timed<>(survey));
    }

    public static synchronized DsApiSurveyWithAnswers getSurvey(long surveyId) {
        Timed<DsApiSurveyWithAnswers> entry = surveys.get(surveyId);
        return entry != null ? entry.value : null;
    }

    public static synchronized boolean isSurveyStale(long surveyId) {
        Timed<DsApiSurveyWithAnswers> entry = surveys.get(surveyId);
        return entry == null || entry.isStale();
    }

    /**
     * The server took the user's answers: the stored survey and the notifications that carry it
     * are answered now, the listeners told that those changed, and the rankings fetched again.
     */
    public static void markSurveyCompleted(final long surveyId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<DsApiUserNotification> changed = new ArrayList<>();
                synchronized (DataStore.class) {
                    Date now = new Date();
                    // The stored survey, and the survey copies that notifications carry, may be
                    // separate objects, so each one is stamped with the same time.
                    DsApiSurveyWithAnswers survey = getSurvey(surveyId);
                    if (survey != null) {
                        survey.userCompleteDate = now;
                    }
                    for (DsApiUserNotification notification : notifications.values()) {
                        if (notification.broadcast != null && notification.broadcast.survey != null
                                && notification.broadcast.survey.surveyId == surveyId) {
                            notification.broadcast.survey.userCompleteDate = now;
                            changed.add(notification);
                        }
                    }
                    // Calls a synchronized method while holding the class lock, which is allowed
                    // because the lock is reentrant. Both ranking lists are then fetched again.
                    setPointsChanged(true);
                }
                // Listeners are told after the lock is released, once for each changed
                // notification.
                for (DsApiUserNotification notification : changed) {
                    notifyNotification(notification, OP_CHANGED);
                }
            }
        });
    }

    public static synchronized void putNewsletter(DsApiNewsletter newsletter) {
        newsletters.put(newsletter.newsletterId, newsletter);
    }

    public static synchronized DsApiNewsletter getNewsletter(String newsletterId) {
        return newsletters.get(newsletterId);
    }

    public static synchronized void putDivisions(List<DsApiDivision> list) {
        for (DsApiDivision division : list) {
            // Keyed by divisionId; a later division with the same id replaces the earlier one.
            divisions.put(division.divisionId, division);
        }
    }

    /**
     * The stored divisions with these ids, in the ids' order; unknown ids are left out.
     */
    public static synchronized List<DsApiDivision> getDivisions(List<Long> ids) {
        List<DsApiDivision> result = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                // Ids with no stored division are skipped, so the result can be shorter than the
                // ids.
                DsApiDivision division = divisions.get(id);
                if (division != null) {
                    result.add(division);
                }
            }
        }
        return result;
    }

    /**
     * Keeps a user picked as a recipient, so the recipients can be listed by name.
     */
    public static synchronized void putUser(DsApiTypeAheadResult user) {
        // Users are keyed by their string id, as the type-ahead result carries it.
        users.put(user.id, user);
    }

    public static synchronized DsApiTypeAheadResult getUser(String userId) {
        return users.get(userId);
    }

    public static synchronized List<DsApiTypeAheadResult> getUsers(List<Long> ids) {
        List<DsApiTypeAheadResult> result = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                // The numeric id is turned into its decimal string to match the key, so 42 looks
                // up "42".
                DsApiTypeAheadResult user = users.get(String.valueOf(id));
                if (user != null) {
                    result.add(user);
                }
            }
        }
        return result;
    }
}
