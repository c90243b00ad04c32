/*
 * Shows the user's notification list in a swipe-to-refresh RecyclerView whose rows are
 * notification ids held in DataStore. It loads the first or a later page through
 * NotificationTaskFragment, and the results come back to the adapter, which is registered as a
 * DataStore notification listener. The integer tag passed with each request is matched in the
 * adapter's callbacks to decide whether a result replaces the list, is appended, or is reported as
 * an error. When the activity was opened with notification extras, the matching cached
 * notification is scrolled to, opened and acknowledged. Both listeners registered in onCreateView
 * are removed in onDestroyView.
 */
package com.garlevio.android.voicestorm.notification;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.AnalyticsEvent;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.EndlessAdapter;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.android.voicestorm.SpacingItemDecoration;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.TabbedNavActivity;
import com.garlevio.android.voicestorm.databinding.FragmentNotificationBinding;
import com.garlevio.android.voicestorm.databinding.ItemNotificationBinding;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the tab listener (only reselection does anything), as the pull-to-refresh handler, and
 * as the navigation target that each row's Notification calls when opened.
 */
public class NotificationFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,
    SwipeRefreshLayout.OnRefreshListener,
    Notification.NavigationListener {

    /**
     * Built from the fully qualified class name plus a suffix, so it cannot clash with another
     * fragment class's tag built the same way.
     */
    public static final String FRAGMENT_TAG = NotificationFragment.class.getName() + ".FRAGMENT_TAG";

    /**
     * Assigned in onCreateView and used by nearly every method, so none of them may run before the
     * view is created.
     */
    private FragmentNotificationBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentNotificationBinding.inflate(inflater, container, false);
        // The adapter is created before the staleness check because its constructor calls
        // DataStore.initNotifications, so notification state is set up before DataStore is
        // queried.
        binding.setAdapter(new NotificationAdapter(getContext()));
        binding.recyclerView.addItemDecoration(
            new SpacingItemDecoration.TopSpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin),
                ObjectUtils.dpToPx(getContext(), 1.0F),
                ContextCompat.getColor(getContext(), R.color.divider)
            ));

        // The refresh spinner uses the app's primary color, the same color given to each row's
        // action text.
        binding.swipeRefresh.setColorSchemeColors(VoiceStormApp.getPrimaryColor());
        binding.swipeRefresh.setOnRefreshListener(this);

        enableOptionsMenu();

        // Stale data shows the loading state and fetches the first page; the intent's notification
        // is then opened from onNotificationsLoaded once that page arrives. Fresh cached data lets
        // the intent be handled at once.
        if (DataStore.areNotificationsStale()) {
            updateLoadingState(getString(R.string.progress_bar_loading), true);
            fetchNotifications();
        } else {
            openNotificationFromIntent();
        }

        // The adapter receives every load, change and error callback for the requests started
        // here; it is unregistered in onDestroyView.
        DataStore.addNotificationListener(binding.getAdapter());

        ((TabbedNavActivity) getHostActivity()).addTabListener(this);
        return binding.getRoot();
    }

    /**
     * Public and kept because onNotificationError refers to it by name through
     * createCallback("fetchNotifications") as a retry action. It requests the first page with no
     * cursor under tag 713242, which onNotificationsLoaded treats as a full replacement.
     */
    @CallbackKeep
    @SuppressWarnings("unused")
    public void fetchNotifications() {
        NotificationTaskFragment.startNotificationTask(getContext(), null, 713242);
        // The stale flag is cleared when the request starts, not when it succeeds, so a failed
        // load is not retried just by recreating the view.
        DataStore.setNotificationsStale(false);
    }

    /**
     * Kept for the same by-name retry as fetchNotifications. It pages backwards from the saved
     * cursors' beforeId; a missing cursor or a beforeId of 0 or less means there is nothing older,
     * so no request is made.
     */
    @CallbackKeep
    @SuppressWarnings("unused")
    public void fetchMoreNotifications() {
        DsApiCursors cursors = DataStore.getNotificationCursors();
        if (cursors == null || cursors.beforeId <= 0) {
            return;
        }
        binding.loadMoreProgress.setVisibility(View.VISIBLE);
        // Tag 7142421 makes onNotificationsLoaded append the page instead of replacing the list.
        NotificationTaskFragment.startNotificationTask(getContext(), cursors.beforeId, 7142421);
    }

    /**
     * Switches among three screens. For example, ("Loading", true) shows the spinner and the text
     * and hides the list; (null, false) hides both and shows the list; ("No notifications", false)
     * hides the list and shows only the message.
     */
    private void updateLoadingState(String message, boolean loading) {
        binding.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (!loading) {
            // The swipe spinner is only ever stopped here, never started, because the pull gesture
            // itself starts it.
            binding.swipeRefresh.setRefreshing(false);
        }

        if (TextUtils.isEmpty(message)) {
            binding.emptyText.setVisibility(View.GONE);
        } else {
            binding.emptyText.setVisibility(View.VISIBLE);
            binding.emptyText.setText(message);
        }

        binding.recyclerView.setVisibility(loading || !TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onBecameVisible() {
        super.onBecameVisible();
        // Log the event
        AnalyticsEvent.ViewedNotifications.log();
        getActivity().setTitle(getString(R.string.fragment_title_notification_list));

        if (binding.getAdapter() != null) {
            DataStore.setUnreadNotificationCount(0);
        }
    }

    /**
     * Opens the notification named in the launching intent, but only when such extras exist and
     * the cache is not empty.
     */
    private void openNotificationFromIntent() {
        if (!NotificationTaskFragment.hasNotificationExtra(getActivity())) {
            return;
        }

        // See if we even have notifications yet.
        if (DataStore.getNotificationIds().size() < 1) {
            return;
        }

        // Copies the cached notifications in id-list order, so index i is also the adapter
        // position used for scrollToPosition.
        List<DsApiUserNotification> notifications = new ArrayList<>();
        for (Long id : DataStore.getNotificationIds()) {
            notifications.add(DataStore.getNotification(id));
        }

        Intent intent = getActivity().getIntent();
        // Missing longs default to -1, so an absent id or parent comment id can never match;
        // parentCommentId is also required to be positive below.
        Long targetNotificationId = intent.getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1);
        String title = intent.getStringExtra("com.garlevio.android.voicestorm.Title");
        String postId = intent.getStringExtra("com.garlevio.android.voicestorm.PostId");
        String type = intent.getStringExtra("com.garlevio.android.voicestorm.NotificationType");
        Long parentCommentId = intent.getLongExtra("com.garlevio.android.voicestorm.ParentCommentId", -1);
        Integer contentType = intent.getIntExtra("com.garlevio.android.voicestorm.NotificationContentType", 0);

        // Clear the intent extras.
        intent.replaceExtras((Bundle) null);

        // Types are compared without regard to case. A type that matches none of the three finds
        // no notification and ends at the error dialog.
        boolean isArticle = "Article".equalsIgnoreCase(type);
        boolean isMention = "Mention".equalsIgnoreCase(type);
        boolean isComment = "Conversation".equalsIgnoreCase(type);

        // The first matching notification wins. Every matched branch acknowledges it with the
        // NotificationBar source and returns, so the error dialog is skipped.
        for (int i = 0; i < notifications.size(); i++) {
            DsApiUserNotification notification = notifications.get(i);
            // Article matches are checked in this order: newsletter, then survey, then a post
            // whose id must equal the intent's postId, and finally a plain broadcast.
            if (isArticle && notification.broadcast != null && notification.broadcast.applicationNotificationId == targetNotificationId) {
                if (notification.broadcast.newsletter != null) {
                    binding.recyclerView.scrollToPosition(i);
                    navigate(ActivityNavigator.Destination.ViewNewsletter, buildNewsletterBundle(notification));
                } else if (notification.broadcast.survey != null) {
                    binding.recyclerView.scrollToPosition(i);
                    navigate(ActivityNavigator.Destination.ViewBroadcastDetail, buildSurveyBundle(notification));
                } else if (!TextUtils.isEmpty(postId) && notification.broadcast.post != null) {
                    // When the post ids differ nothing is opened, but the notification is still
                    // acknowledged below.
                    if (notification.broadcast.post.postId.equals(postId)) {
                        binding.recyclerView.scrollToPosition(i);
                        navigate(ActivityNavigator.Destination.ViewBroadcastDetail, buildBroadcastBundle(notification));
                    } else {
                        Log.d(NotificationFragment.class.getSimpleName(), "postId from the " +
                            "Intent didn't match postId from Caches");
                    }
                } else {
                    binding.recyclerView.scrollToPosition(i);
                    navigate(ActivityNavigator.Destination.ViewBroadcastDetail, buildBroadcastBundle(notification));
                }
                markNotificationRead(notification, DsApiEnums.NotificationActionSource.NotificationBar, i);
                return;
            } else if (isMention && notification.mention != null && parentCommentId > 0 && notification.mention.originalComment.commentId == parentCommentId) {
                if (!TextUtils.isEmpty(postId) && postId.equals(notification.mention.originalComment.postId)) {
                    binding.recyclerView.scrollToPosition(i);
                    navigate(ActivityNavigator.Destination.ViewPostFull, buildPostBundle(postId, true, null, notification.mention.originalComment));
                    final PostTaskFragment fragment = PostTaskFragment.findOrCreate(getFragmentManager());
                    fragment.sendEventDiscussionViewed(postId,
                        DsApiEnums.UserActivityReasonEnum.UserMention.toString(),
                        String.valueOf(targetNotificationId));
                } else {
                    Log.d(NotificationFragment.class.getSimpleName(), "postId from the " +
                        "Intent didn't match postId from Caches");
                }
                markNotificationRead(notification, DsApiEnums.NotificationActionSource.NotificationBar, i);
                return;
            } else if (isComment && notification.replyToComment != null && parentCommentId > 0 && notification.replyToComment.originalComment.commentId == parentCommentId) {
                binding.recyclerView.scrollToPosition(i);
                navigate(ActivityNavigator.Destination.ViewPostFull, buildPostBundle(notification.replyToComment.postId, true, null, notification.replyToComment.replies.get(0)));
                markNotificationRead(notification, DsApiEnums.NotificationActionSource.NotificationBar, i);
                return;
            }
        }
        // Reached only when no notification matched; the dialog uses the title carried by the
        // intent.
        MessageDialog.showErrorDialog(getHostActivity(), title, false);
    }

    /**
     * Builds extras for the full post screen. A null activityId is stored as 0L. A current comment
     * adds its own id and its parent's id; for example, postId "p", openDiscussion true, a null
     * activity and a comment give ActivityId 0 plus both comment ids.
     */
    static Bundle buildPostBundle(String postId, boolean openDiscussion,
                                  Long activityId, DsApiDiscussionComment currentComment) {
        BundleBuilder bundleBuilder = BundleBuilder.create()
            .put("com.garlevio.android.voicestorm.PostId", postId)
            .put("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Notification)
            .put("com.garlevio.android.voicestorm.OpenDiscussion", openDiscussion)
            .put("com.garlevio.android.voicestorm.ActivityId", activityId != null ? activityId : 0L)
            .put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.Notifications.toString());

        if (currentComment != null) {
            bundleBuilder
                .put("com.garlevio.android.voicestorm.ParentCommentId", currentComment.parentCommentId)
                .put("com.garlevio.android.voicestorm.CurrentCommentId", currentComment.commentId);
        }
        return bundleBuilder.build();
    }

    /**
     * Uses the notification's first id. The broadcast id is stored both as BroadcastId and as
     * ActivityId, and the reason is Broadcast, unlike the other builders, which use Notification.
     */
    static Bundle buildBroadcastBundle(DsApiUserNotification notification) {
        return BundleBuilder.create()
            .put("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
            .put("com.garlevio.android.voicestorm.BroadcastId", notification.broadcast.broadcastId)
            .put("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Broadcast)
            .put("com.garlevio.android.voicestorm.ActivityId", notification.broadcast.broadcastId)
            .put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.Notifications.toString())
            .build();
    }

    /**
     * Carries the survey id but no broadcast or activity id. It is public, unlike the other
     * builders.
     */
    public static Bundle buildSurveyBundle(DsApiUserNotification notification) {
        return BundleBuilder.create()
            .put("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
            .put("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Notification)
            .put("com.garlevio.android.voicestorm.SurveyId", notification.broadcast.survey.surveyId)
            .put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.Notifications.toString())
            .build();
    }

    /**
     * Same keys as the broadcast bundle, but with the Notification reason, plus the newsletter id
     * under an unprefixed key.
     */
    static Bundle buildNewsletterBundle(DsApiUserNotification notification) {
        return BundleBuilder.create()
            .put("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
            .put("com.garlevio.android.voicestorm.BroadcastId", notification.broadcast.broadcastId)
            .put("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Notification)
            .put("com.garlevio.android.voicestorm.ActivityId", notification.broadcast.broadcastId)
            .put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.Notifications.toString())
            .put("BUNDLE_NEWSLETTER_ID", notification.broadcast.newsletter.newsletterId)
            .build();
    }

    /**
     * The first-page request is issued before the shared notification state is reset and the
     * user-refresh flag is set. The spinner stops when updateLoadingState(..., false) runs on the
     * result or the error.
     */
    @Override
    public void onRefresh() {
        // Refresh notifications list.
        fetchNotifications();
        DataStore.resetNotificationState();
        DataStore.setUserRefreshed(true);
    }

    /**
     * Acknowledges when the notification has no grouped read date, or always when the action came
     * from the notification bar. Errors come back under tag 580452 and are only logged and passed
     * to handleApiError.
     */
    private void markNotificationRead(DsApiUserNotification notification, DsApiEnums.NotificationActionSource action, int position) {
        if (notification.groupedReadDate == null || action == DsApiEnums.NotificationActionSource.NotificationBar) {
            NotificationTaskFragment.acknowledgeNotification(getContext(), notification, action, 580452);
        }
    }

    @Override
    public void onDestroyView() {
        // Both registrations made in onCreateView are undone before super, while binding still
        // points at the view being destroyed.
        DataStore.removeNotificationListener(binding.getAdapter());
        ((TabbedNavActivity) getActivity()).removeTabListener(this);
        super.onDestroyView();
    }

    @Override
    public void navigate(ActivityNavigator.Destination destination, Bundle extras) {
        ActivityNavigator.launch(getActivity(), destination, extras);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // The activity reports reselection of any tab, so the list scrolls to the top only when
        // the reselected tab hosts this fragment.
        if (TabbedNavActivity.tabHoldsClass(tab, this)) {
            binding.recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Has no list of its own. Rows, counts and stable ids all come from
     * DataStore.getNotificationIds, and rows whose notification is not cached yet are fetched on
     * bind.
     */
    public class NotificationAdapter extends EndlessAdapter
        implements DataStore.NotificationListener, EndlessAdapter.OnLoadMoreListener {

        private Context context;

        /**
         * Stable ids let RecyclerView track rows by notification id. Registering itself as
         * load-more listener turns reaching the last row into fetchMoreNotifications.
         */
        public NotificationAdapter(Context context) {
            super();
            DataStore.initNotifications();
            this.context = context;
            setHasStableIds(true);
            setLoadMoreListener(this);
        }

        @Override
        public void onNotificationSummary(DataStore.NotificationsResult result, int updateTarget) {
            // A summary with a positive count triggers a full first-page reload; a null or zero
            // summary is ignored.
            if (result != null && result.count > 0) {
                fetchNotifications();
            }
        }

        @Override
        public void onNotificationsLoaded(final List<DsApiUserNotification> notifications, final DsApiCursors cursors, final int about) {
            boolean processed = false;
            if (about == 713242) {
                processed = true;
                DataStore.setNotifications(notifications);
                // An empty first page shows the empty message in place of the list.
                if (notifications.size() == 0) {
                    updateLoadingState(getString(R.string.notification_empty), false);
                } else {
                    updateLoadingState(null, false);
                    // Handles the intent here when onCreateView put it off because the cached data
                    // was stale.
                    openNotificationFromIntent();
                    notifyDataSetChanged();
                }
            } else if (about == 7142421) {
                processed = true;
                DataStore.appendNotifications(notifications);
                binding.loadMoreProgress.setVisibility(View.GONE);
                // The insert range is computed as if the page sits at the end of the id list. For
                // example, 20 ids after appending 5 gives an insert of 5 rows starting at position
                // 15.
                notifyItemRangeInserted(DataStore.getNotificationIds().size() - notifications.size(), notifications.size());
            }

            if (processed) {
                // Cursors are saved only for handled pages, so the next fetchMoreNotifications
                // pages from this result's beforeId.
                DataStore.setNotificationCursors(cursors);
            }
        }

        @Override
        public void onNotificationModified(DsApiUserNotification notification, int updateTarget, Bundle data) {
            // Finds the row by its index in the shared id list. Targets 0, 1 and 3 redraw the row,
            // 4 removes it, 5 inserts it, and any other value is ignored.
            int position = DataStore.indexOfNotification(notification);
            switch (updateTarget) {
                case 0:
                case 1:
                case 3:
                    if (position > -1) {
                        notifyItemChanged(position);
                    }
                    break;
                case 4:
                    if (position > -1) {
                        // Removes the id at that index from the shared list, and notifies the
                        // removal only when an element came back.
                        if ((DataStore.getNotificationIds().remove(position)) != null) {
                            notifyItemRemoved(position);
                        }
                    }
                    break;
                case 5:
                    // On insert the notification is not in the list yet, so its position comes
                    // from the bundle; a missing position (-1) skips the insert.
                    position = data.getInt("com.garlevio.android.voicestorm.Position", -1);
                    if (position > -1) {
                        // The id returned by cacheNotification is what gets inserted, keeping the
                        // id list and the cache in step.
                        DataStore.getNotificationIds().add(position, DataStore.cacheNotification(notification));
                        notifyItemInserted(position);
                    }
                    break;
            }
        }

        @Override
        public void onNotificationError(DsApiResponse response, int about) {
            // First-page errors offer handleApiError a retry of fetchNotifications; if it
            // declines, the default error replaces the list. Load-more errors hide the footer
            // spinner, offer a retry of fetchMoreNotifications, and otherwise show a short message
            // while keeping the list.
            switch (about) {
                case 713242:
                    if (!handleApiError(false, null, createCallback("fetchNotifications"), response.error)) {
                        updateLoadingState(getResources().getString(R.string.get_notification_default_error), false);
                    }
                    break;
                case 7142421:
                    binding.loadMoreProgress.setVisibility(View.GONE);
                    if (!handleApiError(false, null, createCallback("fetchMoreNotifications"), response.error)) {
                        MessageUtils.showMessage(getContext(),
                            ErrorMessages.buildMessage(getContext(), R.string.get_notification_default_error,
                                new DsApiError[]{response.error}));
                    }
                    break;
                // These tags, including the acknowledgement tag 580452, are only logged and passed
                // to handleApiError with no retry callback.
                case 893565:
                case 5252714:
                case 580452:
                    final String errorMessage = ErrorMessages.buildMessageWithDefault(getContext(),
                        "Error loading notification summary or marking all notification as read",
                        new DsApiError[]{response.error});
                    Log.i("NotificationCenter", errorMessage);
                    handleApiError(false, null, null, new DsApiError[]{response.error});
                    break;
            }
        }

        @Override
        public void onLastItemReached() {
            fetchMoreNotifications();
        }

        @Override
        public void onFirstItemReached() {

        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ((NotificationViewHolder)holder).clear();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemNotificationBinding itemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(getContext()),
                R.layout.item_notification,
                parent,
                false);
            return new NotificationViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base class runs first; each row is then bound by its notification id.
            super.onBindViewHolder(holder, position);
            ((NotificationViewHolder) holder).bind(getItem(position));
        }

        @Override
        public int getItemCount() {
            // A null id list counts as zero rows.
            return DataStore.getNotificationIds() != null ? DataStore.getNotificationIds().size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return DataStore.getNotificationIds().get(position);
        }

        public Long getItem(int position) {
            return DataStore.getNotificationIds().get(position);
        }

        /**
         * Holds the current Notification wrapper and a SenderInfo builder that is reused across
         * binds. Clicks on the whole row and on the action text both go to onClick.
         */
        private class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private Notification notification;
            /**
             * Reused for every title bind and cleared at the start of bindTitle, so text never
             * carries over from an earlier row.
             */
            SenderInfo builder = new SenderInfo();
            private final ItemNotificationBinding binding;

            NotificationViewHolder(ItemNotificationBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                binding.container.setOnClickListener(this);
                binding.actionText.setTextColor(VoiceStormApp.getPrimaryColor());
            }

            /**
             * Returns the adapter's context, not the item view's.
             */
            public Context getContext() {
                return context;
            }

            void bind(Long id) {
                DsApiUserNotification userNotification = DataStore.getNotification(id);
                if (userNotification == null) {
                    // An uncached id triggers a fetch. The row is made INVISIBLE, not GONE, so it
                    // keeps its space and the list does not shift.
                    NotificationTaskFragment.fetchUserNotification(getContext(), id, 0);
                    binding.getRoot().setVisibility(View.INVISIBLE);
                    return;
                } else {
                    binding.getRoot().setVisibility(View.VISIBLE);
                }

                notification = Notification.create(getContext(), userNotification);
                // The navigation listener is attached so that notification.open() routes through
                // this fragment's navigate.
                notification.setNavigationListener(NotificationFragment.this);
                bindTitle();
                bindSubtitle();
                bindBackground();
                bindTimestamp();
                bindBody();
                bindAvatar();
                bindBadge();
            }

            private boolean bindTitle() {
                builder.clear();

                // With a priority icon, the title is built as an image span over a space, then a
                // second space, then the text. The bounds must be set because ImageSpan draws the
                // drawable at its bounds.
                Drawable priority = ObjectUtils.getPriorityIcon(getContext(), notification.getPriority2());
                if (priority != null) {
                    priority.setBounds(0, 0, priority.getIntrinsicWidth(), priority.getIntrinsicHeight());

                    builder.pushSpan(new ImageSpan(priority, ImageSpan.ALIGN_BASELINE), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ").popSpan();
                    builder.append(" ");
                }
                builder.append(notification.getTitle());
                binding.title.setText(builder.build());
                return true;
            }

            private boolean bindBackground() {
                // Grouped notifications get no background; all others get the fixed light tint. As
                // with the other bind methods, the return value is ignored by bind.
                if (notification.isGrouped()) {
                    binding.unreadIndicator.setBackground(null);
                } else {
                    binding.unreadIndicator.setBackgroundColor(Color.parseColor("#f9f9f9"));
                }
                return false;
            }

            private boolean bindTimestamp() {
                binding.createdDateText.setText(DateFormatter.format(getContext(),
                    notification.getGroupedCreatedTime()));
                return true;
            }

            private boolean bindAvatar() {
                // An invalid sender loads with no source into the image view instead of loading
                // the sender's avatar.
                if (Notification.isInvalidUser(notification.getSender())) {
                    ImageLoader.load(0, null, binding.image, null);
                } else {
                    ImageLoader.loadAvatar(notification.getSender(), binding.image);
                }
                return true;
            }

            private boolean bindBadge() {
                // The pinned icon shows only for urgent unread notifications.
                binding.pinnedIcon.setVisibility(notification.isUrgentUnread() ? View.VISIBLE : View.GONE);
                return false;
            }

            private boolean bindSubtitle() {
                // The subtitle view is hidden when there is no subtitle, and the method returns
                // true only when it is shown.
                if (!TextUtils.isEmpty(notification.getSubtitle())) {
                    binding.text.setVisibility(View.VISIBLE);
                    binding.text.setText(notification.getSubtitle());
                    return true;
                } else {
                    binding.text.setVisibility(View.GONE);
                }
                return false;
            }

            private boolean bindBody() {
                if (!TextUtils.isEmpty(notification.getCta())) {
                    binding.actionText.setText(notification.getCta());
                    binding.actionText.setVisibility(View.VISIBLE);
                    // The action text shares the row's click handler, so tapping it also opens and
                    // acknowledges the notification.
                    binding.actionText.setOnClickListener(this);
                    return true;
                } else {
                    // The text is cleared and hidden so a recycled row does not keep an earlier
                    // row's call-to-action.
                    binding.actionText.setText(null);
                    binding.actionText.setVisibility(View.GONE);
                }

                return false;
            }

            @Override
            public void onClick(View view) {
                // Opens first, then acknowledges with the Default source, which only sends the
                // request if the notification has no grouped read date.
                notification.open();
                markNotificationRead(notification.getUserNotification(),
                    DsApiEnums.NotificationActionSource.Default, getAdapterPosition());
            }

            public void clear() {
                // Called from onViewRecycled to hand the wrapper back through
                // Notification.recycle.
                Notification.recycle(notification);
            }

        }
    }

}
