/*
 * Shows the home feed as a scrolling list of posts from a selected stream or subscribed category,
 * or as search results, with endless paging. fetchStreamOrCategories loads stream definitions or
 * subscriptions through task fragments, caches them in DataStore and fills a toolbar spinner.
 * Picking an entry in the spinner loads the first page of posts. Later pages are requested when
 * the adapter reports its last item and are appended using per-mode offsets. Each answer returns
 * through a callback named by string in createCallback and is dropped unless it still matches
 * DataStore's current stream, category or query. The inner adapter reads its rows from DataStore
 * by view type, and its holders observe post changes until they are recycled or the view is
 * destroyed.
 */
package com.garlevio.android.voicestorm.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.AnalyticsEvent;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.EndlessAdapter;
import com.garlevio.android.voicestorm.FullscreenChromeClient;
import com.garlevio.android.voicestorm.LeaderboardSpinnerAdapter;
import com.garlevio.android.voicestorm.MediaTracker;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseRefreshFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.TabbedNavActivity;
import com.garlevio.android.voicestorm.customviews.DiscussionHeaderView;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.databinding.FeedFragmentBinding;
import com.garlevio.android.voicestorm.databinding.FeedItemBinding;
import com.garlevio.android.voicestorm.databinding.SearchBinding;
import com.garlevio.android.voicestorm.discussions.DiscussionsFragment;
import com.garlevio.android.voicestorm.jobs.AcknowledgeNotificationJob;
import com.garlevio.android.voicestorm.jobs.ToggleFollowJob;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.submit.SubmitPostOptionFragment;
import com.garlevio.android.voicestorm.subscriptions.CategorySpinnerAdapter;
import com.garlevio.android.voicestorm.subscriptions.SubscriptionTaskFragment;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostStream;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinition;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinitions;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiSearch;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as listener for tabs, pull-to-refresh, spinner selection, DataStore notifications, search
 * and load-more. It registers with DataStore and the tabbed host in onCreateView and unregisters
 * from both in onDestroyView, so those two methods must stay paired.
 */
public class FeedFragment extends BaseRefreshFragment implements TabLayout.OnTabSelectedListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener, DataStore.NotificationListener,
        HomeActivity.SearchListener, EndlessAdapter.OnLoadMoreListener {

        /**
         * Built from the class name, so the tag differs from any other fragment's tag in the same
         * manager.
         */
        public static final String FRAGMENT_TAG = FeedFragment.class.getName() + ".FRAGMENT_TAG";

        /**
         * Holds the adapter, recycler view, empty view, manage-feed button and load-more indicator
         * that the callbacks below update.
         */
        private FeedFragmentBinding binding;
        /**
         * Created only when the session grants post submission; otherwise it stays null, which is
         * why onSearchStart checks it before hiding it.
         */
        private FloatingActionButton submitFab;

        /**
         * Starts as MODE_FETCH. fetchStreamOrCategories switches it to MODE_DONE_FETCH and
         * onSearchStart switches it to MODE_SEARCH. It is written to the saved state and read back
         * in onCreateView.
         */
        private int mode = MODE_FETCH;
        private static final int MODE_FETCH = 0;
    private static final int MODE_SEARCH = 1;
    /**
     * Only this mode makes onResume fetch again, so a fragment that has not fetched yet waits for
     * onBecameVisible.
     */
    private static final int MODE_DONE_FETCH = 2;
    private static final String SAVE_STATE = "SAVE_STATE";
    /**
     * Static, so the flag is shared by every instance. onCreate sets it, and it is cleared once a
     * notification has been handled while the feed is visible.
     */
    private static boolean checkNotifications;
    /**
     * Toolbar spinner built by the populate methods. It stays null until then, or when the host
     * gives no spinner; onBecameHidden hides its parent.
     */
    private Spinner spinner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-arms the pending-notification check that onBecameVisible performs.
        checkNotifications = true;
        // Without this the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_feed, menu);
        // Search is wired only under HomeActivity; that activity then reports queries back through
        // onSearchStart.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).attachSearch(menu.findItem(R.id.menu_feed_search), this);
        }
        if (getHostActivity() != null) {
            getHostActivity().tintMenuIcons();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding the menu re-runs onCreateOptionsMenu, which re-attaches search and re-tints
        // the icons for the new configuration.
        getHostActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saving the mode lets a recreated fragment resume a search: after a rotation
            // mid-search, onCreateView reads MODE_SEARCH back and reruns the activity's current
            // query.
            outState.putInt(SAVE_STATE, mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching; setContentView of the base fragment places the root view.
        binding = FeedFragmentBinding.inflate(inflater, container, false);
        this.setContentView(binding.getRoot());
        binding.setListener(this);
        setLoadingDrawable(R.drawable.loading_feed);

        // Privileges are checked once per view creation, so a change only takes effect the next
        // time the view is built.
        if (DsApiSession.getInstance().getUserPrivileges().canSubmitPosts) {
            submitFab = (FloatingActionButton) inflater.inflate(R.layout.include_fab, (ViewGroup) binding.getRoot(), false);
            submitFab.setContentDescription(getString(R.string.feed_submit_post_description));
            submitFab.setBackgroundTintList(ColorStateList.valueOf(VoiceStormApp.getPrimaryColor()));
            submitFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An existing option fragment under the same tag is removed in the same
                    // transaction as the new add, so repeated taps leave at most one instance.
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    Fragment f = getFragmentManager().findFragmentByTag(SubmitPostOptionFragment.FRAGMENT_TAG);
                    if (f != null) {
                        trans.remove(f);
                    }
                    trans.add(SubmitPostOptionFragment.newInstance(), SubmitPostOptionFragment.FRAGMENT_TAG).commit();
                }
            });
            addFloatingView(submitFab);
            binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // During a search the button was hidden by onSearchStart, and scrolling must
                    // not bring it back.
                    if (mode != MODE_SEARCH) {
                        // A positive dy (scrolling down) hides a visible button, and a negative dy
                        // shows it again only from GONE. The visibility checks keep each hide or
                        // show from repeating on every scroll event.
                        if (dy > 0 && submitFab.getVisibility() == View.VISIBLE) {
                            submitFab.hide();
                        } else if (dy < 0 && submitFab.getVisibility() == View.GONE) {
                            submitFab.show();
                        }
                    }
                }
            });
        }

        // The estimated width is handed to the adapter as its displayMode and passed on to every
        // PostView.bind call.
        int width = getHostActivity().estimateViewWidth(binding.recyclerView, container);

        FeedAdapter adapter = new FeedAdapter(getContext(), width);
        binding.setAdapter(adapter);
        // The adapter calls onLastItemReached when the end of the list is reached, which drives
        // paging.
        adapter.setLoadMoreListener(this);

        if (savedInstanceState != null) {
            // A missing key falls back to 0, which is MODE_FETCH.
            mode = savedInstanceState.getInt(SAVE_STATE, 0);
            if (mode == MODE_SEARCH) {
                // The query is read back from the activity rather than from saved state.
                onSearchStart(HomeActivity.getSearchQuery(getHostActivity()));
            }
        }

        // An optional argument preselects a stream by reference before any spinner exists, so the
        // later spinner selection starts on that stream.
        String refName = getOwnArguments().getString("com.garlevio.android.voicestorm.StreamRefName");
        if (!TextUtils.isEmpty(refName)) {
            DataStore.selectStreamByRef(refName);
        }

        // Lets onNotificationChanged and onResponse reach this fragment until onDestroyView
        // unregisters it.
        DataStore.registerListener(this);
        ((TabbedNavActivity) getHostActivity()).addTabListener(this);
        // The static flag is refreshed on every view creation and decides, everywhere below,
        // whether categories or streams drive the feed.
        isCategoriesEnabled = DsApiHelper.isCategoriesEnabled();

        return getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching here after an earlier fetch picks up changes made while the fragment was
        // paused. A search is not rerun here.
        if (mode == MODE_DONE_FETCH) {
            fetchStreamOrCategories();
        }
    }

    @Override
    protected void onBecameVisible() {
        super.onBecameVisible();
        AnalyticsEvent.ViewedFeed.log();
        // Each time the fragment becomes visible the fetch runs again. When data and spinner
        // already exist, this only redraws through updateFeedView.
        if (mode == MODE_DONE_FETCH || mode == MODE_FETCH) {
            fetchStreamOrCategories();
        } else if (mode == MODE_SEARCH) {
            onSearchStart(HomeActivity.getSearchQuery(getHostActivity()));
        }
        // Handled once per arming; the flag is cleared by checkPendingNotification or
        // onNotificationChanged.
        if (checkNotifications) {
            checkPendingNotification();
        }
    }

    @Override
    protected void onBecameHidden() {
        super.onBecameHidden();
        //Hide spinner while fragment is hidden
        if (spinner != null) {
            ((View)spinner.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Static, so every FeedFragment instance shares the last value read in onCreateView.
     */
    private static boolean isCategoriesEnabled;

    /**
     * Called from onResume, onBecameVisible, onRefresh, onRetry and onSearchStart, and by name
     * through createCallback as an error retry, so renaming it breaks those strings.
     */
    @CallbackKeep
    public void fetchStreamOrCategories() {
        // Callbacks can arrive after the fragment has been detached. With no activity there is
        // nothing to show or fetch into.
        if (getActivity() == null) {
            return;
        }
        // Set before any request is sent, so a fetch still in flight is retried by onResume.
        mode = MODE_DONE_FETCH;
        // Works in three steps for each source: with no cached data it loads that data; with data
        // but no spinner in the toolbar it builds the spinner, whose selection then loads posts;
        // with both it only redisplays the cached posts.
        if (isCategoriesEnabled  == true) {
            //Check if we have subscriptions
            if (!DataStore.hasSubscriptions()) {
                showProgress(getString(R.string.feed_progress_loading_subscritions), true);
                SubscriptionTaskFragment.obtain(getFragmentManager()).loadUserSubscriptions(
                        createCallback("onUserSubscriptions"), DsApiSession.getInstance().getUserId());
            } else if(LeaderboardSpinnerAdapter.findSpinner(hostActivity) == null) {
                populateCategorySpinner();
            } else {
                // showMessage is false, so the adapter is refreshed only if its view type changes.
                updateFeedView(false, false);
            }
        } else {
            //Check if we have stream definitions
            if (!DataStore.hasStreamDefinitions()) {
                showProgress(getString(R.string.feed_progress_loading_streams), true);
                // The answer arrives in onStreamDefinitions.
                FeedTaskFragment.obtain(getFragmentManager()).loadStreamDefinitions(createCallback("onStreamDefinitions"));
            } else if(LeaderboardSpinnerAdapter.findSpinner(hostActivity) == null) {
                populateStreamSpinner();
            } else {
                updateFeedView(false, true);
            }
        }
    }

    private void checkPendingNotification() {
        // Consuming the pending flag first means the summary is fetched once. Its result comes
        // back through onResponse under the same id.
        if (DataStore.hasPendingNotification()) {
            DataStore.setPendingNotification(false);
            NotificationTaskFragment.fetchNotificationsSummary(getContext(), 1232599);
        } else {
            checkNotifications = false;
            DataStore.handleNotification(DataStore.getPendingNotification().notification);
        }
    }

    /**
     * On success the definitions are cached with the community info and the spinner is built. On
     * failure the cached streams and the selection are cleared so the next fetch starts from
     * scratch, and the retry action reruns onRefresh.
     */
    @SuppressWarnings("unchecked")
    @CallbackKeep
    private void onStreamDefinitions(DsApiResponse<DsApiPostStreamDefinitions> response) {
        if (ApiResponses.isSuccessful(response)) {
            com.garlevio.dsapi.v1.type.DsApiCommunityInfo communityInfo = DsApiHelper.getInstance(getContext()).getApiConfig()
                    .getCommunityInfo();
            DataStore.saveStreams(response.result.streams, communityInfo);
            populateStreamSpinner();
        } else {
            DataStore.clearStreams();
            DataStore.clearSelection();
            handleApiError(true, getString(R.string.feed_stream_load_error_default),
                    createCallback("onRefresh"), response.error);
        }
    }

    @SuppressWarnings("unchecked")
    @CallbackKeep
    private void onUserSubscriptions(DsApiResponse<DsApiCategories> response) {
        if (ApiResponses.isSuccessful(response)) {
            DataStore.setSubscriptionEnabled(response.result.enableCategorySubscription);
            // Kept in a field so onLandingPageDefaultCategory can append the separately fetched
            // default category to this same list.
            categories = response.result.categories;
            final long categoryId = response.result.landingPageDefaultCategory;
            // If the landing-page default is not among the subscriptions, it is fetched and
            // appended before saving. Example: subscriptions 3 and 5 with default 9 lead to a
            // request for 9 and a saved list of 3, 5, 9. With default 5 the list is saved at once.
            if (containsCategory(categories, categoryId) == false) {
                SubscriptionTaskFragment.obtain(getFragmentManager()).loadLandingPageDefaultCategory(
                        createCallback("onLandingPageDefaultCategory"), categoryId);
            } else {
                DataStore.saveCategories(categories, categoryId);
                // With no subscriptions the empty view is shown instead of a spinner. The manage
                // button is hidden unless DataStore allows managing feeds.
                if (categories.size() == 0) {
                    binding.emptyView.setVisibility(View.VISIBLE);
                    if (!DataStore.canManageFeeds()) {
                        binding.manageFeedButton.setVisibility(View.GONE);
                    }
                    binding.manageFeedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.ManageFeedActivity, null);
                        }
                    });
                } else {
                    populateCategorySpinner();
                }
            }
        } else {
            //Check for errors
            handleApiError(false, null, createCallback("fetchStreamOrCategories"), response.error);
        }
    }

    /**
     * Linear scan by id; an empty list returns false.
     */
    private boolean containsCategory(List<DsApiCategory> categories, long categoryId) {
        for (DsApiCategory category : categories) {
            if (category.id == categoryId) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @CallbackKeep
    private void onLandingPageDefaultCategory(DsApiResponse<DsApiCategory> response, long categoryId) {
        if (ApiResponses.isSuccessful(response)) {
            // Appended to the list kept from onUserSubscriptions, so that field must still hold
            // the same subscription response.
            categories.add(response.result);
            DataStore.saveCategories(categories, categoryId);
            if (categories.size() == 0) {
                binding.emptyView.setVisibility(View.VISIBLE);
                if (!DataStore.canManageFeeds()) {
                    binding.manageFeedButton.setVisibility(View.GONE);
                }
                binding.manageFeedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.ManageFeedActivity, null);
                    }
                });
            } else {
                populateCategorySpinner();
            }
        } else {
            //Check for errors
            handleApiError(false, null, createCallback("fetchStreamOrCategories"), response.error);
        }
    }

    /**
     * Last subscription list received, mutated in place when the default category is appended.
     */
    private List<DsApiCategory> categories;
    /**
     * Copy that backs the category spinner. onItemSelected compares positions against its size to
     * spot the entry past the last category.
     */
    private List<DsApiCategory> categorySpinnerItems;

    void populateStreamSpinner() {
        // A hidden fragment leaves the toolbar alone. The spinner is built on the next
        // onBecameVisible, through fetchStreamOrCategories.
        if (isVisibleState() == false) {
            return;
        }
        // Clears the title so the spinner takes its place in the toolbar.
        getActivity().setTitle(null);
        // The host can return no spinner, and then nothing is populated and spinner stays null.
        spinner = LeaderboardSpinnerAdapter.createSpinner(hostActivity);
        if (spinner != null) {
            spinner.setOnItemSelectedListener(this);
            List<DsApiPostStreamDefinition> streamDefinitions = DataStore.getStreams();
            // With no cached streams, a single placeholder entry labelled as the empty feed is
            // shown, so the spinner is never empty.
            if (streamDefinitions == null) {
                streamDefinitions = new ArrayList<DsApiPostStreamDefinition>(1);
                DsApiPostStreamDefinition streamDefinition = new DsApiPostStreamDefinition();
                streamDefinition.friendlyName = getString(R.string.feed_empty_spinner_feed);
                streamDefinitions.add(streamDefinition);
            }

            LeaderboardSpinnerAdapter<DsApiPostStreamDefinition> spinnerAdapter = new LeaderboardSpinnerAdapter<>(
                hostActivity.getSupportActionBar().getThemedContext(), streamDefinitions, false,
                new LeaderboardSpinnerAdapter.LabelProvider<DsApiPostStreamDefinition>() {
                    @Override
                    public CharSequence getLabel(DsApiPostStreamDefinition src) {
                        return src.friendlyName;
                    }
                });
            spinner.setAdapter(spinnerAdapter);
            // The drop-down is three quarters of the screen width; a 1080 px screen gives 810 px.
            spinner.setDropDownWidth(ObjectUtils.getScreenWidth(getContext()) * 3 / 4);
            // Restores DataStore's stored index. The selection callback this produces is what runs
            // onItemSelected and loads posts.
            spinner.setSelection(DataStore.getSelectedStreamIndex());
        }
    }

    public void populateCategorySpinner() {
        if (isVisibleState() == false) {
            return;
        }
        getActivity().setTitle(null);
        spinner = LeaderboardSpinnerAdapter.createSpinner(hostActivity);
        if (spinner != null) {
            spinner.setOnItemSelectedListener(this);
            List<DsApiCategory> categories = DataStore.getCategories();
            // Same placeholder fallback as for streams, when no categories are cached.
            if (categories == null) {
                categories = new ArrayList<DsApiCategory>();
                DsApiCategory category = new DsApiCategory();
                category.name = getString(R.string.feed_empty_spinner_feed);
                categories.add(category);
            }
            // Copied element by element into a new list, so later changes to DataStore's list do
            // not alter the adapter's list.
            categorySpinnerItems = new ArrayList<DsApiCategory>();
            for (DsApiCategory category : categories) {
                categorySpinnerItems.add(category);
            }
            CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(
                    hostActivity.getSupportActionBar().getThemedContext(), categorySpinnerItems);
            spinner.setAdapter(adapter);
            // Same three-quarter-width rule as the stream spinner.
            spinner.setDropDownWidth(ObjectUtils.getScreenWidth(getContext()) * 3 / 4);
            spinner.setSelection(DataStore.getSelectedCategoryIndex());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isCategoriesEnabled) {
            // The position one past the last category is the extra entry the category adapter
            // shows. With 4 categories that is position 4, and the manage screen opens only if
            // DataStore allows managing feeds.
            if (position == categorySpinnerItems.size()) {
                if (DataStore.canManageFeeds()) {
                    //if Manage Feed selected, update current selection and go to feeds management
                    spinner.setSelection(DataStore.getSelectedCategoryIndex());
                    ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.ManageFeedActivity, null);
                }
            } else {
                // selectCategory is evaluated first and short-circuits the second test. When
                // either returns true the first page is loaded; otherwise the posts already in
                // DataStore are redisplayed.
                if (DataStore.selectCategory(position)  || DataStore.isCategoryLoaded()) {
                    loadCategoryFeed(getString(R.string.feed_progress_loading_feed, DataStore.getSelectedCategoryName()), true);
                } else {
                    updateFeedView(false, false);
                }
            }
        } else {
            // Stream counterpart of the branch above, with the stream reference used in the
            // progress text.
            if (DataStore.selectStream(position) || DataStore.isStreamLoaded()) {
                loadStreamFeed(getString(R.string.feed_progress_loading_feed, DataStore.getStreamRef()), true);
            } else {
                updateFeedView(false, true);
            }
        }
    }

    /**
     * Set when a later page comes back empty, and cleared by each first-page load. It stops
     * onLastItemReached from sending more requests.
     */
    private boolean noMoreItems;
    /**
     * Page size used for first pages and for each further page.
     */
    private static final int LOAD_MORE_COUNT = 25;
    /**
     * Count of posts received for the current category, used as the next page's start offset.
     */
    private Integer categoryOffset = 0;
    /**
     * Same offset rule for streams. The first page sets it and each later page adds to it.
     */
    private Integer streamOffset = 0;

    /**
     * Restarts paging: offset 0, paging re-enabled, and the answer goes to onStream.
     */
    public void loadStreamFeed(@Nullable String progressMsg, boolean showToast) {
        showProgress(progressMsg, showToast);
        noMoreItems = false;
        streamOffset = 0;
        FeedTaskFragment.obtain(getFragmentManager()).
            loadStream(DataStore.getStreamRef(), streamOffset, LOAD_MORE_COUNT, createCallback("onStream"));
    }

    public void loadCategoryFeed(@Nullable String progressMsg, boolean showToast) {
        showProgress(progressMsg, showToast);
        noMoreItems = false;
        categoryOffset = 0;
        // Jumps to the top before the new category's first page replaces the list.
        binding.recyclerView.scrollToPosition(0);

        // The constant 209 and Boolean.FALSE are passed unchanged; onLastItemReached passes the
        // same two values, and the two call sites must stay consistent.
        SubscriptionTaskFragment.obtain(getFragmentManager()).loadPostsCategories(createCallback(
                "onPostsCategory"), DataStore.getCategoryId(),
                209, Boolean.FALSE, categoryOffset, LOAD_MORE_COUNT);
    }

    @SuppressWarnings("unchecked")
    @CallbackKeep
    private void onStream(String streamRef, DsApiResponse<DsApiPostStream> response) {
        if (streamRef.equals(DataStore.getStreamRef())) {
            if (ApiResponses.isSuccessful(response)) {
                // The offset becomes the first page's size: 25 posts received means the next page
                // starts at 25.
                streamOffset = response.result.posts.size();
                DataStore.setStreamPosts(response.result.posts);
                updateFeedView(true, true);
            } else {
                //Check for errors
                handleApiError(true, getString(R.string.feed_stream_load_error_default),
                    createCallback("onRefresh"), response.error);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @CallbackKeep
    private void onMoreStreams(boolean force, String streamRef, DsApiResponse<DsApiPostStream> response) {
        // The indicator is hidden for every answer, including ones dropped as stale.
        binding.loadMoreView.setVisibility(View.GONE);
        if (streamRef.equals(DataStore.getStreamRef())) {
            if (ApiResponses.isSuccessful(response)) {
                if (response.result.posts.size() > 0) {
                    streamOffset += response.result.posts.size();
                    // The size before appending is where the new rows start. appendStreamPosts
                    // reports how many were actually added, which can be fewer than received.
                    // Example: 25 shown, 25 received, 20 added inserts 20 rows at position 25,
                    // while the offset still advances by 25.
                    int currentSize = DataStore.getStreamPosts().size();
                    int added = DataStore.appendStreamPosts(response.result.posts);
                    if (added > 0) {
                        // The cached count must be dropped before notifying, or the adapter
                        // reports the old size while the inserted range already exists in
                        // DataStore.
                        binding.getAdapter().resetCount();
                        binding.getAdapter().notifyItemRangeInserted(currentSize, added);
                    }
                } else {
                    // An empty page ends paging until the next first-page load.
                    noMoreItems = true;
                }
            } else {
                MessageUtils.showMessage(getContext(),
                    ErrorMessages.buildMessage(getActivity(), R.string.feed_stream_load_error_default, response.error));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @CallbackKeep
    private void onPostsCategory(DsApiResponse<DsApiPostStream> response, long categoryId) {
        // Answers for a category that is no longer selected are ignored.
        if (categoryId == DataStore.getCategoryId()) {
            if (ApiResponses.isSuccessful(response)) {
                categoryOffset = response.result.posts.size();
                // Category posts share DataStore's stream post list, which is why view type 1
                // shows both.
                DataStore.setStreamPosts(response.result.posts);
                updateFeedView(true, false);
            } else {
                //Check for errors
                handleApiError(true, getString(R.string.feed_stream_load_error_default),
                    createCallback("onRefresh"), response.error);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @CallbackKeep
    private void onMorePostsCategory(DsApiResponse<DsApiPostStream> response, long categoryId) {
        binding.loadMoreView.setVisibility(View.GONE);
        // Same append and offset steps as onMoreStreams, keyed by category id.
        if (categoryId == DataStore.getCategoryId()) {
            if (ApiResponses.isSuccessful(response)) {
                if (response.result.posts.size() > 0) {
                    categoryOffset += response.result.posts.size();
                    int currentSize = DataStore.getStreamPosts().size();
                    int added = DataStore.appendStreamPosts(response.result.posts);
                    if (added > 0) {
                        binding.getAdapter().resetCount();
                        binding.getAdapter().notifyItemRangeInserted(currentSize, added);
                    }
                } else {
                    noMoreItems = true;
                }
            } else {
                MessageUtils.showMessage(getContext(),
                    ErrorMessages.buildMessage(getActivity(), R.string.feed_stream_load_error_default,
                    response.error));
            }
        }
    }

    /**
     * Shows the spinner again, switches the adapter to post rows, and either clears progress or
     * shows an empty-feed message. isStream chooses which DataStore count decides that message.
     */
    public void updateFeedView(boolean showMessage, boolean isStream) {
        if (isVisibleState()) {
            if (spinner != null) {
                ((View) spinner.getParent()).setVisibility(View.VISIBLE);
            }
            getActivity().setTitle(null);
        }
        FeedAdapter adapter = binding.getAdapter();
        // view type 1 shows the stream / category posts
        boolean updated = adapter.setViewType(1);
        // Any first-page answer passes showMessage as true and forces a full refresh. Otherwise
        // the list is redrawn only when the view type changed, for example when leaving search
        // results.
        if (updated || showMessage) {
            adapter.refresh();
        }
        String message = null;
        // Only an empty list gets a message. A count above 0 selects the "multiple" text, and 0
        // selects the "single" text.
        if (adapter.getItemCount() == 0) {
            int streamPostCount = isStream? DataStore.getStreamPostCount() : DataStore.getCategoryPostCount();
            String msg = streamPostCount> 0? getString(R.string.feed_empty_multiple) :getString(R.string.feed_empty_single);
            message = msg;
        }
        showProgress(message, false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (DataStore.selectStreamByRef(null)) {
            DataStore.clearSelection();
            binding.getAdapter().refresh();
        }
    }

    /**
     * Number of search results received for the current query, used as the next page's offset.
     */
    private Integer searchOffset = 0;

    @Override
    @CallbackKeep
    public void onSearchStart(String query) {
        // The mode switches even for an empty query, but fetchStreamOrCategories then sets it back
        // to MODE_DONE_FETCH.
        mode = MODE_SEARCH;
        if (!TextUtils.isEmpty(query)) {
            if (submitFab != null) {
                submitFab.hide();
            }
            // Stored so that result callbacks can drop answers for earlier queries.
            DataStore.setSearchQuery(query);
            showProgress(getString(R.string.feed_progress_searching, query), true);
            searchOffset = 0;
            FeedTaskFragment.obtain(getFragmentManager()).loadSearch(query, createCallback("onSearchResults"), searchOffset, LOAD_MORE_COUNT);
        } else {
            fetchStreamOrCategories();
        }
    }

    @Override
    public void onRetry() {
        // Posting defers the fetch until the current UI work has finished.
        binding.getRoot().post(new Runnable() {
            @Override
            public void run() {
                fetchStreamOrCategories();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @CallbackKeep
    private void onSearchResults(String query, DsApiResponse<DsApiSearch> response) {
        // Answers for an empty query, or for a query other than the one stored in DataStore, are
        // ignored.
        if (!TextUtils.isEmpty(query) && query.equals(DataStore.getSearchQuery())) {
            // On success the list jumps to the top and shows only this result page. On failure the
            // retry reruns onSearchStart with the same query.
            if (ApiResponses.isSuccessful(response)) {
                binding.recyclerView.scrollToPosition(0);
                DataStore.setSearchResults(response.result.results);
                // Like the other offsets, it starts at the first page's size.
                searchOffset = response.result.results.size();
                FeedAdapter adapter = binding.getAdapter();
                // view type 2 shows the search results
                adapter.setViewType(2);
                adapter.refresh();
                // An empty result shows the no-results text; otherwise progress is cleared with a
                // null message.
                showProgress(adapter.getItemCount() == 0? getString(R.string.search_post_no_results) : null, false);
            } else {
                //Check for errors
                handleApiError(true, getString(R.string.feed_search_error_default),
                    createCallback("onSearchStart").withArgs(query), response.error);
            }
        }
    }

    @CallbackKeep
    @SuppressWarnings("unchecked")
    private void onMoreSearchResults(String query, DsApiResponse<DsApiSearch> response) {
        // Same hide, staleness and append steps as the other "more" callbacks. Errors here offer a
        // retry of the whole search.
        binding.loadMoreView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(query) && query.equals(DataStore.getSearchQuery())) {
            if (ApiResponses.isSuccessful(response)) {
                if (response.result.results.size() > 0) {
                    searchOffset += response.result.results.size();
                    int currentSize = DataStore.getSearchResults().size();
                    int added = DataStore.appendSearchResults(response.result.results);
                    if (added > 0) {
                        binding.getAdapter().resetCount();
                        binding.getAdapter().notifyItemRangeInserted(currentSize, added);
                    }
                } else {
                    noMoreItems = true;
                }
            } else {
                //Check for errors
                handleApiError(true, getString(R.string.feed_search_error_default),
                    createCallback("onSearchStart").withArgs(query), response.error);
            }
        }
    }

    /**
     * Passes the row's view type, whether its media was playing, the current stream reference as
     * title and an optional reaction to the full post screen.
     */
    private void openPostFull(int viewType, boolean videoPlaying, String postId, DsApiEnums.ProviderReactionTypeEnum reactionType) {
        Bundle data = BundleBuilder.create()
            .put("com.garlevio.android.voicestorm.PostId", postId)
            .put("com.garlevio.android.voicestorm.PostSource", viewType)
            .put("com.garlevio.android.voicestorm.Title", DataStore.getStreamRef())
            .put("BUNDLE_NATIVE_VIDEO_PLAYING", videoPlaying)
            .put("com.garlevio.android.voicestorm.ReactionType", reactionType)
            .build();
        ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.ViewPostFull, data);
    }

    /**
     * A null navigateTo opens the discussions screen without a target; onDiscussClicked passes the
     * discussions fragment and opens the keyboard.
     */
    private void openDiscussions(String postId, String navigateTo, boolean showKeyboard) {
        Bundle args = BundleBuilder.create()
            .put("BUNDLE_NAVIGATE_TO_FRAG", navigateTo)
            .put("BUNDLE_SHOW_KEYBOARD", showKeyboard)
            .put("com.garlevio.android.voicestorm.PostId", postId)
            .build();
        ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.ViewDiscussions, args);
    }

    /**
     * Class that binds the data from the DsApiPost object to the appropriate item_view.xml
     */
    public class FeedAdapter extends EndlessAdapter {

        /**
         * Starts at 0. For 0, getItems returns an empty list, so no rows exist until
         * updateFeedView or a search result sets 1 or 2.
         */
        private int viewType;
        /**
         * -1 means unknown, and getItemCount then recomputes it. Every change to DataStore's lists
         * must be followed by resetCount or refresh before the adapter is notified.
         */
        private int cachedItemCount = -1;
        private Context context;
        private LayoutInflater inflater;
        /**
         * The width estimated in onCreateView, forwarded to PostView.bind.
         */
        private int displayMode;
        /**
         * 8 dp in pixels, used as padding above the first row and below the last.
         */
        private int itemSpacing;
        /**
         * Holders bound and not yet recycled, kept so releaseHolders can unregister their post
         * observers.
         */
        List<BaseFeedViewHolder> boundHolders;

        public FeedAdapter(Context context, int displayMode) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            viewType = 0;
            this.displayMode = displayMode;
            itemSpacing = ObjectUtils.dpToPx(this.context, 8f);
            boundHolders = new ArrayList<>();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof BaseFeedViewHolder) {
                ((BaseFeedViewHolder) holder).releasePostView();
                DataStore.PostObservers observers = DataStore.getPostObservers(((BaseFeedViewHolder)holder).postId);
                if (observers.isRegistered((BaseFeedViewHolder)holder)) {
                    observers.unregisterObserver((BaseFeedViewHolder)holder);
                }
                boundHolders.remove(holder);
            }
        }

        /**
         * Called from onDestroyView to unregister listeners for shared data
         */
        public void releaseHolders() {
            // Unregisters every bound holder from its post's observers, then forgets them all.
            for (BaseFeedViewHolder holder : boundHolders) {
                if (DataStore.getPostObservers(holder.postId).isRegistered(holder)) {
                    DataStore.getPostObservers(holder.postId).unregisterObserver(holder);
                }
            }
            boundHolders.clear();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row has the same type, so switching viewType switches the whole list between
            // posts and search results.
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            // Only types 1 and 2 create a holder. Type 0 never reaches this method because its
            // list is empty.
            switch (viewType) {
                case 1: // posts
                    vh = new PostViewHolder((FeedItemBinding) DataBindingUtil.inflate(inflater, R.layout.item_feed, parent, false));
                    break;
                case 2: // search results
                    vh = new SearchViewHolder((SearchBinding) DataBindingUtil.inflate(inflater, R.layout.item_search, parent, false));
                    break;
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            super.onBindViewHolder(holder, i);
            // getItem returns null for out-of-range positions, and such a holder is left as it
            // was.
            DsApiPost item = getItem(i);
            if (item != null) {
                ((BaseFeedViewHolder)holder).bind(item);
            }
        }

        @Override
        public int getItemCount() {
            // Lazily computed and cached; a null list counts as 0.
            if (cachedItemCount < 0) {
                List<DsApiPost> items = getItems();
                cachedItemCount = (items == null) ? 0 : items.size();
            }
            return cachedItemCount;
        }

        /**
         * Returns the post list for the current view type
         */
        public List<DsApiPost> getItems() {
            // Type 1 reads stream or category posts and type 2 reads search results, both from
            // DataStore; any other type gives an empty list.
            switch (viewType) {
                case 1:
                    return DataStore.getStreamPosts();
                case 2:
                    return DataStore.getSearchResults();
            }
            return Collections.emptyList();
        }

        /**
         * Gets a single item out of the item list given a specified position
         *
         * @param position The position to retrieve item from
         * @return Item at specified position; null if no/invalid items in item list
         */
        public DsApiPost getItem(int position) {
            List<DsApiPost> items = getItems();
            // Bounds-checked: with 3 items, position 3 or -1 gives null.
            return ((items != null) && (position >= 0) && (items.size() > position)) ? items.get(position) : null;
        }

        /**
         * Changes the mode type of the adapter.
         */
        public boolean setViewType(int type) {
            // Reports whether the type changed, so updateFeedView can skip an unneeded full
            // refresh.
            final boolean changed = (viewType != type);
            viewType = type;
            return changed;
        }

        /**
         * Resets the cached item count and redraws the list
         */
        public void refresh() {
            // Clears the cache and redraws every row, for when the list was replaced.
            cachedItemCount = -1;
            notifyDataSetChanged();
        }

        public void resetCount() {
            // Clears only the cache, for callers that follow with a precise insert or remove
            // notification.
            cachedItemCount = -1;
        }

        private class SearchViewHolder extends BaseFeedViewHolder {

            private final SearchBinding binding;

            public SearchViewHolder(SearchBinding binding) {
                // Search rows use the binding's post view, so they share all behaviour of
                // BaseFeedViewHolder.
                super(binding.getRoot(), binding.post);
                this.binding = binding;
            }
        }

        private class PostViewHolder extends BaseFeedViewHolder implements View.OnClickListener {

            private final FeedItemBinding binding;

            public PostViewHolder(FeedItemBinding binding) {
                super(binding.getRoot(), binding.postView);
                this.binding = binding;
            }

            @Override
            void bind(DsApiPost item) {
                super.bind(item);
                // The more button shows only for posts PostTaskFragment allows to be shared. When
                // visible, its clicks go to onClick.
                boolean canShare = PostTaskFragment.canShare(getActivity(), item);
                setOptionVisible(binding.moreButton, canShare);
            }
        }

        private abstract class BaseFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                FullscreenChromeClient.FullscreenListener, DiscussionHeaderView.HeaderListener,
                DocumentsView.DocumentsListener, PostView.ShareCallback, PostView.ViewCallback,
                DataStore.ShareDataObserver, MediaTracker.PostEventListener {

            /**
             * Set on each bind, and used as the observer key and for navigation, media tracking
             * and sharing.
             */
            String postId;
            PostView postView;

            /**
             * The view callbacks are wired once per holder; the media and fullscreen listeners are
             * set again on each bind.
             */
            public BaseFeedViewHolder(View itemView, PostView postView) {
                super(itemView);
                this.postView = postView;
                this.postView.setViewCallback(this);
                this.postView.setShareCallback(this);
                this.postView.setDiscussionCallback(this);
                this.postView.setDocumentEventListener(this);
            }

            void bind(DsApiPost item) {
                postId = item.postId;
                postView.bind(item, displayMode);
                postView.setMediaListener(new MediaTracker(this));
                postView.setFullScreenListener(this);

                // Uses the cached count, so it must be fresh. With 10 rows, position 0 gets 8 dp
                // on top and position 9 gets 8 dp at the bottom; a single row gets both.
                int pos = getAdapterPosition();
                int top = (pos == 0) ? itemSpacing : 0;
                int bottom = (pos == cachedItemCount - 1) ? itemSpacing : 0;
                itemView.setPadding(itemView.getPaddingLeft(), top, itemView.getPaddingRight(), bottom);

                // Registers this holder for the post's changes; onViewRecycled or releaseHolders
                // removes the registration.
                DataStore.getPostObservers(postId).registerObserver(this);
                boundHolders.add(this);
            }

            @Override
            public void onMediaEvent(DsApiEnums.MediaViewEventTypeEnum type) {
                // Media events are tracked only while the feed is visible.
                if (isVisibleState()) {
                    MediaTracker.trackMediaEvent(getHostActivity(), type, postId, null, null);
                }
            }

            void setOptionVisible(View v, boolean visible) {
                if (visible) {
                    v.setVisibility(View.VISIBLE);
                    v.setOnClickListener(this);
                } else {
                    v.setVisibility(View.GONE);
                    v.setOnClickListener(null);
                    // Clickable is reset as well, because clearing the listener alone leaves the
                    // view clickable.
                    v.setClickable(false);
                }
            }

            @Override
            public void onPostClicked() {
                // The post is looked up again by adapter position. A position that no longer maps
                // to an item gives null, and nothing opens.
                DsApiPost post = getPost();
                if (post != null && !TextUtils.isEmpty(post.postId)) {
                    openPostFull(viewType, postView.mediaView != null && postView.mediaView.isPlaying(), post.postId, null);
                }
            }

            protected DsApiPost getPost() {
                return getItem(getAdapterPosition());
            }

            @Override
            public boolean onEnterFullScreen(View fullScreenContent) {
                // Delegates to MediaView using this row's media view and post id.
                return MediaView.enterFullScreen(getActivity(), postView.mediaView, fullScreenContent, postId);
            }

            @Override
            public void onExitFullScreen(View fullScreenContent) {
            }

            @Override
            public void onLikeClicked() {
                // Like stays disabled until the job answers. The job asks for the opposite of the
                // post's current liked state; its success (POST_FOLLOWED in onHeaderUpdated) or its
                // failure (onResponse for REQUEST_LIKE) turns Like back on.
                postView.getDicussionHeaderView().setEnabledForLike(false);
                VoiceStormApp.fromActivity(getActivity()).getMessagingClient().addJobInBackground(
                    new ToggleFollowJob(getContext(), REQUEST_LIKE, getPost().postId, !getPost().isLikedByUser));
            }

            @Override
            public void onCommentsClicked() {
                // Opens the comments without a target fragment or keyboard.
                openDiscussions(postId, null, false);
            }

            @Override
            public void onDiscussClicked() {
                openDiscussions(postId, DiscussionsFragment.class.getName(), true);
            }

            @Override
            public void onShareClicked() {
                onShare(null);
            }

            /**
             * Tags the like job so onResponse can tell its failure from other responses.
             */
            static final int REQUEST_LIKE = 6463;

            @Override
            @SuppressWarnings("unchecked")
            public void onHeaderUpdated(DsApiPost post, int id, Object... result) {
                // The header is redrawn from the adapter's current item whenever DataStore reports
                // a change to the post.
                postView.setDiscussionHeaderView(getPost());
                if (id == DataStore.POST_FOLLOWED) {
                    postView.getDicussionHeaderView().setEnabledForLike(true);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(DsApiResponse response, int id) {
                // Only the like request's failure reaches here. It re-enables Like.
                if (id == REQUEST_LIKE) {
                    postView.getDicussionHeaderView().setEnabledForLike(true);
                    handleApiError(true, getString(R.string.like_post_error), null, response.error);
                }
            }

            @Override
            public void onDocumentClicked(DsApiDocumentInfo docInfo) {
                // Document downloads go through the shared post task fragment.
                PostTaskFragment.findOrCreate(getFragmentManager()).downloadDocument(docInfo);
            }

            @Override
            public void onDocumentsLoaded() {
            }

            @Override
            public void onViewClicked() {
                onPostClicked();
            }

            @Override
            public void onShare(DsApiEnums.ProviderReactionTypeEnum reactionType) {
                // The post id and optional reaction travel to the share screen.
                Bundle data = BundleBuilder.create()
                    .put("com.garlevio.android.voicestorm.PostId", postId)
                    .put("com.garlevio.android.voicestorm.ReactionType", reactionType)
                    .put("com.garlevio.android.voicestorm.PostId", postId)
                    .build();
                Intent intent = ActivityNavigator.createIntent(getContext(), ActivityNavigator.Destination.SharePost,
                    data, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started from the fragment rather than the activity, so the result reaches
                // FeedFragment.onActivityResult under SHARE_REQUEST.
                FeedFragment.this.startActivityForResult(intent, SHARE_REQUEST);
            }

            @Override
            public void onClick(View v) {
                // Only R.id.menu_post is handled. The menu's hide action receives this row's
                // adapter position, taken when the menu opens.
                switch (v.getId()) {
                    case R.id.menu_post:
                        PostTaskFragment.findOrCreate(getFragmentManager())
                            .showPostMenu(getPost(), v,
                            createCallback("viewPost").withArgs(viewType, true),
                            createCallback("onMenuClickHidePost").withArgs(getAdapterPosition()));
                        break;
                }
            }

            public void releasePostView() {
                // Pausing keeps a recycled row from continuing to play media.
                if (postView != null) {
                    postView.pauseMedia();
                }
            }
        }
    }

    /**
     * Request code matched in onActivityResult for the share screen.
     */
    public static final int SHARE_REQUEST = 12315;

    @CallbackKeep
    public void onMenuClickHidePost(int pos, DsApiPost post) {
        VoiceStormApp.fromActivity(getActivity()).getMessagingClient().addJobInBackground(
            new AcknowledgeNotificationJob(post.postId));
        DataStore.removePost(post);
        binding.getAdapter().resetCount();
        binding.getAdapter().notifyItemRemoved(pos);
    }

    /**
     * Handles pull to refresh listener. This will trigger adapter to get new data from server
     */
    @Override
    @CallbackKeep
    public void onRefresh() {
        // Each pull also refreshes the notification summary, answered in onResponse under the same
        // id.
        NotificationTaskFragment.fetchNotificationsSummary(getContext(), 1232599);
        DataStore.setRefreshRequested(true);
        // In search mode a pull only clears progress; no new search is sent.
        if (mode == MODE_SEARCH) {
            showProgress(null, false);
        } else if (isCategoriesEnabled) {
            // An id of 0 or a null stream reference means nothing is selected yet, so the full
            // fetch runs. Otherwise only the first page of the current selection reloads.
            if (DataStore.getCategoryId() == 0) {
                fetchStreamOrCategories();
            }
            else {
                loadCategoryFeed(null, false);
            }
        } else {
            if (DataStore.getStreamRef() == null) {
                fetchStreamOrCategories();
            }
            else {
                loadStreamFeed(null, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHARE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The share screen's message comes in its result extras.
                Snackbar.make(binding.getRoot(), data.getStringExtra("BUNDLE_SHARE_SUCCESS_MESSAGE"),
                    Snackbar.LENGTH_LONG).show();
            } else if (resultCode == 2) {
                // error result from the share screen
                MessageDialog.showSimpleDialog(getActivity(), data.getStringExtra("BUNDLE_SHARE_ERROR_MESSAGE"), false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases observers while the adapter still exists, then the tab listener, the toolbar
        // spinner and the DataStore listener, before the base class tears the view down.
        binding.getAdapter().releaseHolders();
        ((TabbedNavActivity) getActivity()).removeTabListener(this);
        LeaderboardSpinnerAdapter.detachFromToolbar(getHostActivity().getToolbar());
        DataStore.unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onFirstItemReached() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLastItemReached() {
        // Nothing is requested once a page has come back empty.
        if (!noMoreItems) {
            // The indicator stays up until one of the "more" callbacks hides it.
            binding.loadMoreView.setVisibility(View.VISIBLE);
            // Follows the same source as the first page: the activity's current query in search,
            // otherwise the selected category or stream at its running offset.
            if (mode == MODE_SEARCH) {
                FeedTaskFragment.obtain(getFragmentManager()).loadSearch(HomeActivity.getSearchQuery(getHostActivity()),
                        createCallback("onMoreSearchResults"), searchOffset, LOAD_MORE_COUNT);
            } else if (isCategoriesEnabled) {
                SubscriptionTaskFragment.obtain(getFragmentManager()).loadPostsCategories(
                        createCallback("onMorePostsCategory"), DataStore.getCategoryId(),
                        209, Boolean.FALSE, categoryOffset, LOAD_MORE_COUNT);
            } else {
                FeedTaskFragment.obtain(getFragmentManager()).loadStream(DataStore.getStreamRef(),
                        streamOffset, LOAD_MORE_COUNT, createCallback("onMoreStreams").withArgs(Boolean.FALSE));
            }
        }
    }

    @Override
    public void onNotificationsLoaded(List<DsApiUserNotification> notifications, DsApiCursors dsApiCursors,
        int id) {
    }

    @Override
    public void onNotificationAction(DsApiUserNotification notification, int id, Bundle extras) {
    }

    @Override
    public void onResponse(DsApiResponse response, int id) {
        // Only the notification summary request is handled. When handleApiError returns false, a
        // generic message built from the error is shown.
        if ((id == 1232599) && !handleApiError(false, null,null,response.error)) {
            MessageUtils.showMessage(getContext(), ErrorMessages.buildMessageWithDefault(getContext(), null, response.error));
        }
    }

    @Override
    public void onNotificationChanged(DataStore.NotificationsResult result, int type) {
        // While visible, the notification is handled at once and the check is disarmed. While
        // hidden, only type 7 re-arms it for the next onBecameVisible.
        if (isVisibleState()) {
            checkNotifications = false;
            DataStore.handleNotification(result.notification);
        } else if (type == 7) {
            checkNotifications = true;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        //Not used
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        //Not used
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        //Move list to top when re-selecting tab
        if (TabbedNavActivity.tabHoldsClass(tab, this)) {
            binding.recyclerView.scrollToPosition(0);
        }
    }
}
