/*
 * Lists the current user's submitted posts in a vertical RecyclerView and opens a detail screen
 * for the post that is tapped. On view creation, DataStore's refresh flag decides whether posts
 * are fetched through the retained ShareDataTaskFragment or shown from the cache. onUserPosts
 * stores the fetched posts and shows them; on failure it sets the flag again and shows an error.
 * Each bound row registers as an observer of its post in DataStore. onViewRecycled and
 * releaseViewHolders unregister the rows, and onDestroyView calls releaseViewHolders.
 */
package com.garlevio.android.voicestorm.submit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.MediaTracker;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseRefreshFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.myshares.ShareDataTaskFragment;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostStream;

import java.util.ArrayList;
import java.util.List;

public class SubmittedPostsFragment
	extends BaseRefreshFragment
	implements
		SwipeRefreshLayout.OnRefreshListener {
	
	public static final String fragmentTag = SubmittedPostsFragment.class.getName() + ".FRAGMENT_TAG";
	private RecyclerView recyclerView;
	
	@Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.fragment_submitted);
		recyclerView = (RecyclerView) findView(R.id.submitted_listview);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		// The flag is cleared before fetching and set again only by onRefresh or a failed fetch,
		// so a failed load is retried the next time the view is created.
		if (DataStore.isRefreshNeeded()) {
			DataStore.setRefreshNeeded(false);
			showMessage(null, true);
			fetchUserPosts();
		} else {
			showPosts();
		}
		return getRootView();
	}
	
	/**
	 * Also passed by name as the retry callback when an API error is handled in onUserPosts.
	 */
	@CallbackKeep
	public void fetchUserPosts() {
		ShareDataTaskFragment.obtainRetained(getFragmentManager()).fetchUserPosts(
			FragmentCallback.create("onUserPosts").attachFragment(this)
		);
	}
	
	@Override
	public void onRefresh() {
		// The success path does not clear this flag; only onCreateView does, so the next view
		// creation after a pull-to-refresh fetches again.
		DataStore.setRefreshNeeded(true);
		fetchUserPosts();
	}
	
	@CallbackKeep
	private void onUserPosts(DsApiResponse<DsApiPostStream> response) {
		if (ApiResponses.isSuccessful(response)) {
			showMessage(null, false);
			DataStore.storeUserPosts(response.result.posts);
			showPosts();
		} else {
			// When handleApiError returns false, the error is shown inline as the list's message.
			DataStore.setRefreshNeeded(true);
			if (!handleApiError(false, null, createCallback("fetchUserPosts"), response.error)) {
				showError(response.error);
			}
		}
	}
	
	public void showPosts() {
		List<DsApiPost> posts = DataStore.getUserPosts();
		// A null or empty list hides the RecyclerView and shows the empty-state text instead.
		if (posts != null && !posts.isEmpty()) {
			showMessage(null, false);
			recyclerView.setVisibility(View.VISIBLE);
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Each call replaces the adapter with a new one built over the current cached list and
			// the full screen width.
			recyclerView.setAdapter(new SubmittedPostsAdapter(getActivity(), displayMetrics.widthPixels, posts));
		} else {
			showMessage(getString(R.string.submitted_post_empty), false);
			recyclerView.setVisibility(View.GONE);
		}
	}
	
	private void showError(DsApiError error) {
		showMessage(
			ErrorMessages.buildMessage(getContext(), R.string.submitted_post_post_load_error_default, error),
			false
		);
	}
	
	public void openPostDetail(DsApiPost post) {
		final Bundle extras = BundleBuilder
				.of("com.garlevio.android.voicestorm.PostId", post.postId)
				.put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.SubmittedPost.toString())
				.build();
		ActivityNavigator.launch((Context) getActivity(), ActivityNavigator.Destination.SubmittedDetail, extras);
	}
	
	@Override
	public void onDestroyView() {
		// Releasing the holders unregisters all of their post observers before the view goes away.
		if (recyclerView.getAdapter() != null) {
			((SubmittedPostsAdapter)recyclerView.getAdapter()).releaseViewHolders();
		}
		super.onDestroyView();
	}
	
	private class SubmittedPostsAdapter extends RecyclerView.Adapter {
		
		final private LayoutInflater inflater;
		private List<DsApiPost> posts;
		private int width;
		private int padding;
		/**
		 * Holders that have been bound and registered as post observers; releaseViewHolders walks
		 * this list.
		 */
		List<SubmittedPostViewHolder> viewHolders;
		
		public SubmittedPostsAdapter(Context context, int width, List<DsApiPost> posts) {
			this.inflater = LayoutInflater.from(context);
			this.width = width;
			this.posts = posts;
			padding = ObjectUtils.dpToPx(context, 8.0F);
			viewHolders = new ArrayList<>();
		}
		
		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			// The isObserving check skips unregistering when the holder is not currently
			// registered for its post.
			if (holder instanceof SubmittedPostsAdapter.SubmittedPostViewHolder) {
				DataStore.PostObservable observable = DataStore.getPostObservable(((SubmittedPostViewHolder)holder).postId);
				if (observable.isObserving((SubmittedPostViewHolder)holder)) {
					observable.unregisterObserver((SubmittedPostViewHolder)holder);
				}
				viewHolders.remove(holder);
			}
		}
		
		public void releaseViewHolders() {
			for (final SubmittedPostViewHolder vh : viewHolders) {
				if (DataStore.getPostObservable(vh.postId).isObserving(vh)) {
					DataStore.getPostObservable(vh.postId).unregisterObserver(vh);
				}
			}
			viewHolders.clear();
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder vh = null;
			// getItemViewType is not overridden, so every item has type 0; any other type would
			// return a null holder.
			switch (viewType) {
				case 0: {
					vh = new SubmittedPostViewHolder(inflater.inflate(R.layout.item_submitted, parent, false));
				}
				break;
			}
			return vh;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case 0: {
					SubmittedPostViewHolder vh = (SubmittedPostViewHolder) holder;
					DsApiPost post = posts.get(position);
					// A null entry leaves the holder unbound.
					if (null != post) {
						vh.bind(post);
					}
				}
				break;
			}
		}
		
		@Override
		public int getItemCount() {
			return posts.size();
		}
		
		class SubmittedPostViewHolder
			extends RecyclerView.ViewHolder
			implements
				PostView.ViewCallback, DataStore.ShareDataObserver, MediaTracker.PostEventListener {
			
			String postId;
			PostView postView;
			
			SubmittedPostViewHolder(View itemView) {
				super(itemView);
				postView = (PostView) itemView.findViewById(R.id.post_view);
				postView.setViewCallback(this);
			}
			
			void bind(DsApiPost post) {
				postId = post.postId;
				// The post is laid out 16dp narrower than the width given to the adapter.
				postView.bind(post, width - ObjectUtils.dpToPx(inflater.getContext(), 16.0F));
				postView.setMediaListener(new MediaTracker(this));
				((TextView)itemView.findViewById(R.id.post_stats_shares)).setText(Long.toString(post.statistics.shareCount));
				((TextView)itemView.findViewById(R.id.post_stats_clicks)).setText(Long.toString(post.statistics.clickCount));
				((TextView)itemView.findViewById(R.id.post_stats_reactions)).setText(Long.toString(post.statistics.reactionCount));
				((TextView)itemView.findViewById(R.id.post_stats_impressions)).setText(Long.toString(post.statistics.impressionCount));
				// With five posts, position 0 gets the top padding and position 4 gets the bottom
				// padding; positions 1 to 3 get none.
				final int position = getAdapterPosition();
				int paddingTop = (position == 0) ? padding : 0;
				int paddingBottom = (position == posts.size() - 1) ? padding : 0;
				itemView.setPadding(itemView.getPaddingLeft(), paddingTop, itemView.getPaddingRight(), paddingBottom);
				// Registered on every bind; onViewRecycled or releaseViewHolders later unregisters
				// the holder.
				DataStore.getPostObservable(post.postId).registerObserver(this);
				viewHolders.add(this);
			}
			
			@Override
			public void onPostClicked() {
				// The post is looked up by the holder's current adapter position, not by the
				// stored postId.
				openPostDetail(posts.get(getAdapterPosition()));
			}
			
			@Override
			public void onPostChanged(DsApiPost post, int flags, Object... args) {
				
			}
			
			@Override
			public void onDataChanged() {
				
			}
			
			@Override
			public void onRequestError(DsApiResponse response, int requestCode) {
				// Only this request code produces an error message; other codes are ignored.
				if (9083 == requestCode) {
					handleApiError(true, getString(R.string.like_post_error), null, response.error);
				}
			}
			
			@Override
			public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
				// Tracking depends on the enclosing fragment's visible state, and events are
				// recorded against this row's postId.
				if (isVisibleState()) {
					MediaTracker.track(getHostActivity(), eventType, postId, null, null);
				}
			}
		}
	}
}
