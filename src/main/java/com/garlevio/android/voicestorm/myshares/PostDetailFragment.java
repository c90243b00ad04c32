/*
 * Shows one shared post together with the details of one share of it: the post drawn by a
 * PostView, the user's avatar, the share date and comment, and per-channel counts of shares,
 * clicks, reactions and impressions. The post id and share id come from the fragment arguments and
 * are looked up in DataStore. While the view exists, the fragment observes the post in DataStore.
 * It also listens to back stack changes so the options menu is rebuilt; that menu's share item is
 * hidden when the post cannot be shared. Tapping the post opens the full post view, and the share
 * callback opens the share screen.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.MediaTracker;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.databinding.FragmentShareDetailBinding;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostCommentChannel;

public class PostDetailFragment extends BaseFragment
    implements FragmentManager.OnBackStackChangedListener,
    PostView.ShareCallback, PostView.ViewCallback, DataStore.ShareDataObserver, MediaTracker.PostEventListener {

  public static final String FRAGMENT_TAG = PostDetailFragment.class.getName() + ".FRAGMENT_TAG";
  /**
   * Set in bindPostView; showPost dereferences it, so bindPostView has to run before bindPost.
   */
  private PostView postView;
  /**
   * Read from the arguments in bindPost and null before onCreateView has run; every DataStore
   * lookup in this class goes through it.
   */
  private String postId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this flag the options menu callbacks below are not called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_view, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The post is passed as found in DataStore and may be null when it is not cached; whatever
    // canShare decides for it controls the share item.
    if (!PostTaskFragment.canShare(getActivity(), DataStore.getPost(postId))) {
      menu.findItem(R.id.menu_post).setVisible(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.menu_post:
        // The share action runs through the PostTaskFragment found in or added to the fragment
        // manager; any other item id falls through to the base class.
        PostTaskFragment.findOrCreate(getFragmentManager())
            .share(DataStore.getPost(postId));
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    FragmentShareDetailBinding binding = FragmentShareDetailBinding.inflate(inflater, container, false);
    binding.setShare(this);
    binding.setAvatarUrl(DsApiSession.getInstance().getImageUrl());
    // Order matters here: bindPostView sets postView, which showPost inside bindPost uses, and
    // bindPost sets postId, which the observer registration below needs.
    bindPostView(binding.getRoot());
    bindPost(inflater, binding.getRoot());
    DataStore.getPostObservable(postId).registerObserver(this);

    return binding.getRoot();
  }

  protected void bindPostView(View parent) {
    postView = (PostView) parent.findViewById(R.id.post_view);
    postView.setShareCallback(this);
    postView.setViewCallback(this);
    ViewCompat.setElevation(postView, ObjectUtils.dpToPx(getContext(), 2.0F));
  }

  protected void bindPost(LayoutInflater inflater, View parent) {
    Bundle args = getOwnArguments();
    postId = args.getString("com.garlevio.android.voicestorm.PostId");
    // If the post is not cached, showPost is skipped and the post view stays unbound.
    DsApiPost post = DataStore.getPost(postId);
    if (post != null) {
      showPost(post);
    }
    // Removing before adding keeps a single registration when the view is created again; showPost
    // does the same.
    getFragmentManager().removeOnBackStackChangedListener(this);
    getFragmentManager().addOnBackStackChangedListener(this);

    // Bundle.getLong gives 0 when the key is absent; a share id that DataStore does not know
    // leaves the detail views unfilled.
    long shareId = args.getLong("com.garlevio.android.voicestorm.ShareId");
    bindShareDetails(inflater, parent, shareId);
  }

  protected void showPost(DsApiPost post) {
    Resources resources = getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    int width = displayMetrics.widthPixels;
    // The post view is laid out for the full screen width in pixels.
    postView.bind(post, width);
    postView.setMediaListener(new MediaTracker(this));

    // The share button is animated in only when the post itself allows sharing and the session
    // privileges allow the user to share posts.
    if (CommentPermissions.isShareable(post) && DsApiHelper.getInstance(getContext()).getSession().getUserPrivileges().canSharePosts) {
      getFragmentManager().removeOnBackStackChangedListener(this);
      getFragmentManager().addOnBackStackChangedListener(this);
      postView.animateShareFab(true);
    }

    // Rebuilds the menu so that onPrepareOptionsMenu re-checks share visibility against the post
    // that is now bound.
    getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum type) {
    // Media events are reported only while the fragment is in its visible state.
    if (isVisibleState()) {
      MediaTracker.trackMediaView(getHostActivity(), type, postId, null, null);
    }
  }

  @Override
  public void onBackStackChanged() {
    getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onDestroyView() {
    // Pairs with the registration in onCreateView, so each created view holds exactly one observer
    // registration.
    DataStore.getPostObservable(postId).unregisterObserver(this);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Matches the listener additions made in bindPost and showPost.
    getFragmentManager().removeOnBackStackChangedListener(this);
  }

  protected void bindShareDetails(LayoutInflater inflater, View parent, long shareId) {
    DsApiPostComment shareRecord = DataStore.getPostComment(shareId);
    if (shareRecord != null) {
      DsApiSession session = DsApiHelper.getInstance(getContext()).getSession();
      ImageView profileImage = (ImageView) parent.findViewById(R.id.share_details_profile_image);
      // The avatar comes from the current session, not from the share record, and is loaded only
      // when the session has an image URL.
      if (!TextUtils.isEmpty(session.getImageUrl())) {
        Picasso.with(getContext()).load(session.getImageUrl()).placeholder(R.drawable.ic_user).into(profileImage);
      }

      TextView dateView = (TextView) parent.findViewById(R.id.share_details_date);
      // createdDate is formatted from its millisecond time and inserted into the shares_when
      // string.
      dateView.setText(getString(R.string.shares_when, DateFormatter.format(getContext(), shareRecord.createdDate.getTime())));

      TextView commentView = (TextView) parent.findViewById(R.id.share_details_comment);
      // A null or empty comment hides the comment view instead of showing a blank line.
      if (!TextUtils.isEmpty(shareRecord.comment)) {
        commentView.setText(shareRecord.comment);
      } else {
        commentView.setVisibility(View.GONE);
      }

      ViewGroup statsContainer = (ViewGroup) parent.findViewById(R.id.share_details_channel_stats);
      for (DsApiPostCommentChannel channel : shareRecord.channels) {
        ViewGroup statsView = (ViewGroup) inflater.inflate(R.layout.channel_stats, statsContainer, false);
        // An icon id of 0 means no icon, and the layout's default image is kept.
        int iconId = ChannelUtils.getProviderIcon(getActivity(), channel.provider, true);
        if (iconId != 0) {
          ImageView channelIcon = (ImageView) statsView.findViewById(R.id.share_details_channel_icon);
          channelIcon.setImageResource(iconId);
        }
        TextView channelName = (TextView) statsView.findViewById(R.id.share_details_channel_name);
        // Handle-based providers get an "@" prefix, so a display name of news is shown as @news.
        if (ChannelUtils.isHandleProvider(channel.provider)) {
          channelName.setText("@" + channel.displayName);
        } else {
          channelName.setText(channel.displayName);
        }
        TextView statView = (TextView) statsView.findViewById(R.id.share_details_channel_count_shares);
        statView.setText(Long.toString(channel.statistics.shareCount));
        statView = (TextView) statsView.findViewById(R.id.share_details_channel_count_clicks);
        statView.setText(Long.toString(channel.statistics.clickCount));
        statView = (TextView) statsView.findViewById(R.id.share_details_channel_count_reactions);
        statView.setText(Long.toString(channel.statistics.reactionCount));
        statView = (TextView) statsView.findViewById(R.id.share_details_channel_count_impressions);
        statView.setText(Long.toString(channel.statistics.impressionCount));

        // Let's put a little margin between views.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statsView.getLayoutParams();
        // Only rows after the first get the extra 8dp; with three channels, rows two and three are
        // pushed down and row one keeps the layout's margin.
        if (statsContainer.getChildCount() > 0) {
          layoutParams.topMargin += ObjectUtils.dpToPx(getActivity(), 8.0F);
        }
        statsContainer.addView(statsView, layoutParams);
      }
    }
  }

  @Override
  public void onShare(DsApiEnums.ProviderReactionTypeEnum reactionType) {
    // Open the SharePost activity for this post.
    Bundle args = BundleBuilder.create()
        .put("com.garlevio.android.voicestorm.PostId", postId)
        .build();
    // The intent carries only the post id, and CLEAR_TOP is set; the reaction type is not passed
    // on.
    Intent postIntent = ActivityNavigator.createIntent(getContext(),
        ActivityNavigator.Destination.SharePost, args, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivityForResult(postIntent, 1);
  }

  @Override
  public void onPostEvent(final DsApiPost post, int postEvent, Object... args) {

  }

  @Override
  public void onApiResponse(DsApiResponse response, int taskId) {
    // Only task id 3423 is handled: its response error is reported under the like-post error
    // message, and other task ids are ignored.
    if (3423 == taskId) {

      handleApiError(true, getString(R.string.like_post_error), null, new DsApiError[]{response.error});
    }
  }

  @Override
  public void onPostClicked() {
    DsApiPost post = DataStore.getPost(postId);
    // Nothing is launched when the post is not in DataStore.
    if (post != null) {

      // Launch post activity to view the post.
      Bundle args = BundleBuilder.create()
          .put("com.garlevio.android.voicestorm.PostId", postId)
          .put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.MyShares.toString())
          .build();
      // The VerifyCode extra carries the name of the MyShares destination.
      ActivityNavigator.launch((Context) getActivity(), ActivityNavigator.Destination.ViewPostFull, args);
    }
  }

  @Override
  public void onPostUpdated() {

  }
}
