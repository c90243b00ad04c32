/*
 * Shows a scheduled share: the post it will publish, its date, comment and target channels, plus
 * buttons to delete or reschedule it. The post and share ids come from the fragment arguments, and
 * their data is read from DataStore caches while the view is created. Delete and reschedule are
 * passed to a SharePostTaskFragment together with FragmentCallbacks named after onScheduledDelete
 * and onScheduledOptions, which receive the results. The share menu item and share fab depend on
 * whether the post may be shared. A back stack listener refreshes the menu whenever the stack
 * changes.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.MediaTracker;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.DatePickerDialogFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.sharepost.SharePostTaskFragment;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

import java.util.Date;

public class ScheduledDetailFragment extends BaseFragment implements
        FragmentManager.OnBackStackChangedListener,
        View.OnClickListener,
        PostView.ShareCallback,
        MediaTracker.PostEventListener {

    public static final String TAG = ScheduledDetailFragment.class.getName() + ".FRAGMENT_TAG";

    /**
     * Read from the arguments in bindShareDetails; until then the menu checks in
     * onPrepareOptionsMenu see null.
     */
    private String postId;
    private long shareId;
    private PostView postView;
    /**
     * First scheduled date of the share. It stays null when the share is not cached, which
     * disables both buttons in onClick.
     */
    private Date shareDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_view, menu);
        // Tinting runs after inflation so that the newly added icons are included.
        getHostActivity().tintMenuIcons();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the share item when PostTaskFragment.canShare rejects the cached post. bindPost
        // invalidates the menu, so this check runs again once the post is bound.
        if (!PostTaskFragment.canShare(getActivity(), DataStore.getPost(postId))) {
            menu.findItem(R.id.menu_post).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.menu_post:
                // findOrCreate reuses an existing task fragment when one is present, instead of
                // adding another.
                PostTaskFragment postTaskFragment = PostTaskFragment.findOrCreate(getFragmentManager());
                postTaskFragment.share(DataStore.getPost(postId));
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_scheduled_detail, container, false);
        // bindViews must run first, because bindShareDetails calls bindPost, which uses postView.
        bindViews(view);
        bindShareDetails(inflater, view);
        return view;
    }

    protected void bindViews(View view) {
        postView = (PostView) view.findViewById(R.id.post_view);
        postView.setShareCallback(this);
        // Converts 8dp to pixels using the screen density; for example, a density of 2.0 gives 16
        // pixels of elevation.
        ViewCompat.setElevation(postView, 8f * getResources().getDisplayMetrics().density);

        ((Button) view.findViewById(R.id.scheduled_detail_delete)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.scheduled_detail_reschedule)).setOnClickListener(this);
    }

    protected void bindShareDetails(LayoutInflater inflater, View view) {
        // Uses the same extra key that the launching activities pass in, since the arguments are
        // their intent extras.
        postId = getOwnArguments().getString("com.garlevio.android.voicestorm.PostId");
        DsApiPost post = DataStore.getPost(postId);
        // When the post is not cached, postView stays unbound and no back stack listener or fab is
        // set up.
        if (null != post)
            bindPost(post);

        // getLong returns 0 when the key is absent; the lookup then runs with share id 0.
        shareId = getOwnArguments().getLong("com.garlevio.android.voicestorm.ShareId");
        DsApiScheduledShare share = DataStore.getScheduledShare(shareId);
        if (null != share) {
            // The first of the share's dates is shown here and later seeds the date picker in
            // onClick.
            shareDate = ObjectUtils.getFirstDate(share.shareDates);
            bindDateLabel(view);

            ((TextView) view.findViewById(R.id.scheduled_detail_comment)).setText(share.comment);

            ViewGroup channelLabelWrapper = (ViewGroup) view.findViewById(R.id.scheduled_detail_channels);
            // Clears the container so it starts empty; the first-label margin check below depends
            // on the child count starting at zero.
            channelLabelWrapper.removeAllViews();

            for (DsApiUserChannel channel : DsApiSession.getInstance().getUserChannels(share.userChannelIds)) {
                ViewGroup channelLabel = (ViewGroup) inflater.inflate(R.layout.channel_label, channelLabelWrapper, false);
                int iconResId = ChannelUtils.getProviderIconRes(getActivity(), channel.provider, true);
                // A resource id of 0 means the provider has no icon, and the layout's default
                // image stays in place.
                if (0 != iconResId) {
                    ((ImageView) channelLabel.findViewById(R.id.share_details_channel_icon)).setImageResource(iconResId);
                }
                TextView channelName = (TextView) channelLabel.findViewById(R.id.share_details_channel_name);
                // Handle-based providers get an @ prefix; for example, a displayName of news is
                // shown as @news.
                if (ChannelUtils.usesHandle(channel.provider)) {
                    channelName.setText("@" + channel.displayName);
                } else {
                    channelName.setText(channel.displayName);
                }
                ViewGroup.MarginLayoutParams labelLayoutParams = (ViewGroup.MarginLayoutParams) channelLabel.getLayoutParams();
                // Each label after the first gets an extra 8dp top margin, converted to pixels,
                // and the first keeps the layout's margin. Every inflate call creates fresh
                // params, so the increase does not build up across labels.
                if (channelLabelWrapper.getChildCount() > 0)
                    labelLayoutParams.topMargin += ObjectUtils.dpToPx(getActivity(), 8.0F);
                channelLabelWrapper.addView(channelLabel, labelLayoutParams);
            }
        }
    }

    private void bindDateLabel(View view) {
        // The formatted date and time is inserted into the shares_scheduled_when string.
        String formattedDate = DateFormatter.DateTimeFormatter.format(getContext(), shareDate);
        ((TextView) view.findViewById(R.id.scheduled_detail_date)).setText(
                getString(R.string.shares_scheduled_when, formattedDate));
    }

    protected void bindPost(DsApiPost post) {
        // The post is laid out for the full screen width in pixels.
        final int contentWidth = getResources().getDisplayMetrics().widthPixels;
        postView.bind(post, contentWidth);
        postView.setMediaListener(new MediaTracker(this));

        // Both the post's own permissions and the user's canSharePosts privilege must allow
        // sharing before the fab is shown and the back stack listener is registered.
        if (CommentPermissions.canShare(post)
                && DsApiHelper.getInstance(getContext()).getSession().getUserPrivileges().canSharePosts) {
            getFragmentManager().addOnBackStackChangedListener(this);
            postView.animateShareFab(true);
        }

        // Triggers onPrepareOptionsMenu again, so the share item reflects the post that is now
        // bound.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
        // Media events are tracked only while the fragment is in its visible state.
        if (isVisibleState()) {
            MediaTracker.track(getHostActivity(), eventType, postId, null, null);
        }
    }

    @Override
    public void onBackStackChanged() {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindPost, so the manager no longer holds this destroyed
        // fragment as a listener.
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onShare(DsApiEnums.ProviderReactionTypeEnum reactionType) {
        // The share screen receives only the post id. CLEAR_TOP is set on the intent, and the
        // request code is 1.
        Bundle argsBundle = BundleBuilder.create(new String[0])
                .putString("com.garlevio.android.voicestorm.PostId", postId)
                .build();
        Intent intent = ActivityNavigator.createIntent(getContext(), ActivityNavigator.Destination.SharePost,
                argsBundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View view) {
        // Both buttons need the share date, so a click does nothing when the share was not found
        // in DataStore.
        if (null == shareDate) {
            return;
        }
        // One bundle serves both actions: the picker date and the original date both start at the
        // current share date in milliseconds, this share is the only id in SHARE_IDS, and
        // NO_CONFIRMATION is true.
        Bundle argsBundle = BundleBuilder.create(new String[0])
                .putLong(DatePickerDialogFragment.DATE_KEY, shareDate.getTime())
                .putLong(SharePostTaskFragment.ORIGINAL_DATE_KEY, shareDate.getTime())
                .putLongArray("SHARE_IDS", new long[]{shareId})
                .putBoolean("NO_CONFIRMATION", true)
                .build();
        switch (view.getId()) {
            case R.id.scheduled_detail_delete:
                DsApiHelper dsApiHelper = DsApiHelper.getInstance(getActivity());
                final long userId = dsApiHelper.getSession().getUserId();
                // Cancels this share on behalf of the session's user. The result comes back
                // through the callback named onScheduledDelete on this fragment.
                SharePostTaskFragment.findOrCreate(getFragmentManager()).cancelScheduledShare(shareId, userId,
                        argsBundle, FragmentCallback.create("onScheduledDelete").attachFragment(this));
                break;
            case R.id.scheduled_detail_reschedule:
                // Opens the share dialog seeded with the current date. The chosen options come
                // back through the callback named onScheduledOptions.
                SharePostTaskFragment.findOrCreate(getFragmentManager()).showShareDialog(argsBundle,
                        FragmentCallback.create("onScheduledOptions").attachFragment(this));
                break;
        }
    }

    /**
     * This method is reached through the callback name given in onClick, so renaming it breaks the
     * delete flow.
     */
    @CallbackKeep
    public void onScheduledDelete(Bundle bundle, DsApiResponse<DsApiSuccess> response) {
        if (ApiResponses.isSuccessful(response)) {
            // On success the cached shares are invalidated before the screen closes.
            DataStore.invalidateShares(true);
            getActivity().finish();
        } else {
            // On failure the screen stays open and the response's single error is passed to
            // handleApiError.
            handleApiError(true, null, null, new DsApiError[]{response.error});
        }
    }

    @CallbackKeep
    public void onScheduledOptions(Bundle bundle) {
        // Only the stored date and its label change here; the comment and channels stay as bound.
        shareDate = DatePickerDialogFragment.getSelectedDate(bundle);
        bindDateLabel(getView());
    }
}
