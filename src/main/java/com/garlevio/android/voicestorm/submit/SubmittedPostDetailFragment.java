/*
 * Shows one of the user's submitted posts, with its statistics and share comments, keyed by a post
 * id taken from the fragment arguments. displayPost reads the post from DataStore. When the post
 * is missing, it fetches it through PostTaskFragment, and onLoadPost stores it and calls
 * displayPost again. The approval state picks the path: an excluded or pending post shows only a
 * message, and a published post is bound to the PostView, its counters are filled in, and its
 * comments are shown from the cache or fetched through ShareDataTaskFragment. Async results come
 * back through callbacks named by string ("onLoadPost", "fetchPost", "onPostCommentsTaskComplete",
 * "fetchPostComments"), which match the @CallbackKeep methods. The post observer is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.garlevio.android.voicestorm.submit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.MediaTracker;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseRefreshFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.myshares.ShareDataTaskFragment;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostComments;
import com.garlevio.dsapi.v1.type.DsApiPosts;

import java.util.List;

public class SubmittedPostDetailFragment
	extends BaseRefreshFragment
	implements
		FragmentManager.OnBackStackChangedListener,
		PostView.ViewCallback, DataStore.ShareDataObserver,
		MediaTracker.PostEventListener {
	
	public static final String fragmentTag = SubmittedPostDetailFragment.class.getName() + ".FRAGMENT_TAG";
	
	/**
	 * Read from the arguments in onCreateView; every DataStore lookup, fetch and tracking call is
	 * keyed on it.
	 */
	private String postId;
	private PostView postView;
	/**
	 * 8dp converted to pixels; it is used as the top padding of the first comment row and the
	 * bottom padding of the last one.
	 */
	private int spacing;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag, the options menu callbacks below are not called for this fragment.
		setHasOptionsMenu(true);
		spacing = ObjectUtils.dpToPx(getContext(), 8.0F);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_view, menu);
		getHostActivity().tintMenuIcons();
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The cached post is null until it has been loaded, so this check runs again whenever
		// bindPost or onBackStackChanged invalidates the menu.
		if (!PostTaskFragment.canShare(getActivity(), DataStore.getPost(postId))) {
			menu.findItem(R.id.menu_post).setVisible(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The result defaults to handled and is only delegated for ids this fragment does not
		// recognize.
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_post:
				PostTaskFragment.findOrCreate(getFragmentManager()).share(DataStore.getPost(postId));
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View contentView = inflater.inflate(R.layout.fragment_submitted_detail, container, false);
		setupViews(contentView);
		final Bundle args = getOwnArguments();
		// postId has to be set before initPostView, displayPost and the observer registration,
		// because each of them keys on it.
		postId = args.getString("com.garlevio.android.voicestorm.PostId");
		initPostView(contentView);
		displayPost();
		// This registration is paired with the unregister call in onDestroyView, so it follows the
		// view lifecycle rather than the fragment's.
		DataStore.getPostObservable(postId).registerObserver(this);
		return getRootView();
	}
	
	private void initPostView(View contentView) {
		postView = (PostView) contentView.findViewById(R.id.post_view);
		postView.setViewCallback(this);
		ViewCompat.setElevation(postView, ObjectUtils.dpToPx(getContext(), 4.0F));
	}
	
	/**
	 * Also passed as the retry callback from onLoadPost's error handling; its result arrives in
	 * onLoadPost.
	 */
	@CallbackKeep
	private void fetchPost() {
		PostTaskFragment.findOrCreate(getFragmentManager()).loadPost(postId, createCallback("onLoadPost"));
	}
	
	/**
	 * For example, a cached Pending post hides the post container and shows the pending message. A
	 * Published post with no cached comments binds the post, fills the four counters and starts
	 * fetchPostComments. No cached post at all leads to fetchPost.
	 */
	private void displayPost() {
		DsApiPost post = DataStore.getPost(postId);
		if (null != post) {
			// A post that is not published shows only its message, with no post under it.
			((View) postView.getParent()).setVisibility(post.getApprovalState() == DsApiEnums.ApprovalStateEnum.Published ? View.VISIBLE : View.GONE);
			switch (post.getApprovalState()) {
	
				case Excluded:
					showMessage(getString(R.string.view_post_detail_error_post_excluded), false);
					break;
	
				case Pending:
					showMessage(getString(R.string.view_post_detail_error_post_pending), true);
					break;
	
				case Published:
					bindPost(post);
					((TextView)findView(R.id.post_stats_shares)).setText(Long.toString(post.statistics.shareCount));
					((TextView)findView(R.id.post_stats_clicks)).setText(Long.toString(post.statistics.clickCount));
					((TextView)findView(R.id.post_stats_reactions)).setText(Long.toString(post.statistics.reactionCount));
					((TextView)findView(R.id.post_stats_impressions)).setText(Long.toString(post.statistics.impressionCount));
					// Cached comments are shown at once; otherwise they are shown later, from
					// onPostCommentsTaskComplete.
					List<DsApiPostComment> comments = DataStore.getComments(postId);
					if (comments != null) {
						showComments(comments);
					} else {
						fetchPostComments();
					}
					break;
			}
		} else {
			fetchPost();
		}
	}
	
	@CallbackKeep
	private void onLoadPost(DsApiResponse<DsApiPosts> response, List<String> apiErrorCodesHandled) {
		// On success every returned post is stored before displayPost runs again, so the second
		// pass reads from the cache.
		if (ApiResponses.isSuccessful(response)) {
			DataStore.storePosts(response.result.posts);
			displayPost();
		} else {
			// handleApiError returns false when it has not dealt with the error; only then is the
			// inline load-error message built from the API error.
			if (!handleApiError(true, getString(R.string.post_load_error_default), createCallback("fetchPost"), response.error)) {
				showMessage(ErrorMessages.buildMessage(getContext(), R.string.post_load_error_default, response.error), false);
			}
		}
	}
	
	private void bindPost(DsApiPost post) {
		// The MediaTracker reports media view events back to onMediaViewEvent.
		postView.setMediaListener(new MediaTracker(this));
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The post is laid out at the full screen width in pixels.
		postView.bind(post, displayMetrics.widthPixels);
		// The share button and the back stack listener are added only when the post is shareable
		// and the session's privileges allow sharing posts.
		if (CommentPermissions.isShareable(post)) {
			if (DsApiHelper.getInstance(getContext()).getSession().getUserPrivileges().canSharePosts) {
				// Refresh the options menu whenever the back stack changes
				getFragmentManager().addOnBackStackChangedListener(this);
				postView.animateShareFab(true);
			}
		}
		// Invalidating makes onPrepareOptionsMenu re-check the share item now that the post is
		// loaded.
		getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public void onPostChanged(DsApiPost post, int flags, Object... args) {
		
	}
	
	@Override
	public void onPostClicked() {
		// Opens the full post view, passing the post id and the SubmittedPost destination name as
		// the verify code.
		final Bundle extras = BundleBuilder
				.of()
				.put("com.garlevio.android.voicestorm.PostId", postId)
				.put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.SubmittedPost.toString())
				.build();
		ActivityNavigator.launch((Context) getActivity(), ActivityNavigator.Destination.ViewPostFull, extras);
	}
	
	@Override
	public void onDataChanged() {
		
	}
	
	@Override
	public void onRequestError(DsApiResponse response, int requestCode) {
		// Only this request code shows an error; any other failed request is ignored here.
		if (3945 == requestCode) {
			handleApiError(true, getString(R.string.like_post_error), null, response.error);
		}
	}
	
	@Override
	public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
		// Media events are only tracked while the fragment is in its visible state.
		if (isVisibleState()) {
			MediaTracker.track(getHostActivity(), eventType, postId, null, null);
		}
	}
	
	@Override
	public void onBackStackChanged() {
		getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public void onDestroyView() {
		DataStore.getPostObservable(postId).unregisterObserver(this);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addOnBackStackChangedListener in bindPost, which only runs for shareable
		// posts when sharing is allowed.
		getFragmentManager().removeOnBackStackChangedListener(this);
	}
	
	@CallbackKeep
	private void onPostCommentsTaskComplete(final String postId, final DsApiResponse<DsApiPostComments> response) {
		if (ApiResponses.isSuccessful(response)) {
			DataStore.storeComments(postId, response.result.comments);
			showComments(DataStore.getComments(postId));
		} else {
			// On failure there is no fallback message; fetchPostComments is passed as the retry
			// callback.
			handleApiError(true, null, createCallback("fetchPostComments"), response.error);
		}
	}
	
	@CallbackKeep
	private void fetchPostComments() {
		// The callback is attached to this fragment and carries postId as its argument, which
		// arrives as the first parameter of onPostCommentsTaskComplete.
		ShareDataTaskFragment.obtainRetained(getFragmentManager()).fetchPostComments(postId,
			FragmentCallback.create("onPostCommentsTaskComplete")
				.attachFragment(this)
				.withArgs(postId));
	}
	
	/**
	 * Appends one inflated row per comment after the existing children of the post's parent. With
	 * three comments, row 0 gets the top spacing, row 2 gets the bottom spacing and row 1 gets
	 * neither; a single comment gets both. An empty list adds nothing.
	 */
	private void showComments(List<DsApiPostComment> comments) {
		final ViewGroup contentView = (ViewGroup) postView.getParent();
		for (int cmIndex = 0; cmIndex < comments.size(); cmIndex++) {
			DsApiPostComment comment = comments.get(cmIndex);
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			final View rootView = inflater.inflate(R.layout.item_submitted_share, contentView, false);
			LinearLayout iconsContainer = (LinearLayout) rootView.findViewById(R.id.submitted_share_channel_icons);
			TextView commentTextView = (TextView) rootView.findViewById(R.id.submitted_share_comment);
			ImageView profileImageView = (ImageView) rootView.findViewById(R.id.submitted_share_profile_image);
			TextView bylineTextView = (TextView) rootView.findViewById(R.id.submitted_share_byline);
			iconsContainer.removeAllViews();
			ChannelUtils.addChannelIcons(inflater.getContext(), iconsContainer, ChannelUtils.getChannelList(comment.channels), true);
			commentTextView.setText(comment.comment);
			bylineTextView.setText(buildByline(comment));
			int paddingTop = cmIndex == 0 ? spacing : 0;
			int paddingBottom = cmIndex == comments.size() - 1 ? spacing : 0;
			rootView.setPadding(rootView.getPaddingLeft(), paddingTop, rootView.getPaddingRight(), paddingBottom);
			contentView.addView(rootView);
		}
	}
	
	/**
	 * Builds the display name, two spaces, and the creation date formatted for the current
	 * context.
	 */
	private CharSequence buildByline(DsApiPostComment comment) {
		SenderInfo senderInfo = new SenderInfo();
		senderInfo.append(comment.postUser.displayName);
		senderInfo.append("  ");
		senderInfo.append(DateFormatter.format(getContext(), comment.createdDate.getTime()));
		return senderInfo.build();
	}
}
