/*
 * Shows the signed-in user's shares in a vertical list, with each row's post title, channel icons,
 * age and statistics. onResume calls fetchShares. When DataStore flags a reload, fetchShares asks
 * ShareDataTaskFragment for the user's comments, and the result comes back in onUserShares;
 * otherwise it reuses the stored shares. Either way, loadMissingPosts requests any posts not yet
 * in DataStore, and onLoadPosts handles that reply. The list is only drawn through updateList once
 * no post request is outstanding. Pull-to-refresh sets the reload flag and fetches again, and
 * tapping a row opens the share detail screen.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseRefreshFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.util.DateUtils;
import com.garlevio.android.voicestorm.util.DisplayUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostComments;
import com.garlevio.dsapi.v1.type.DsApiPosts;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SharesScheduledFragment extends BaseRefreshFragment {
	public final static String fragmentTag = SharesScheduledFragment.class.getName()+".FRAGMENT_TAG";

	private RecyclerView recyclerView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setContentLayout(R.layout.fragment_shares_scheduled);

		recyclerView = (RecyclerView) findView(R.id.shares_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		setStatus(null,true);
		return getContentView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Get shares
		fetchShares(true);
	}

	@CallbackKeep
	private void fetchShares(boolean useCache) {
		// The reload flag picks between a network fetch and the stored shares. When
		// loadMissingPosts returns true, a post request is in flight and onLoadPosts draws the
		// list later instead.
		if (DataStore.shouldReloadShares()) { //Start loading
			setStatus(null,useCache);
			long userId = DsApiHelper.getInstance(getActivity()).getSession().getUserId();
			// The callback names its target method by string, so renaming onUserShares or
			// onLoadPosts would silently break the reply.
			ShareDataTaskFragment.obtainRetained(getFragmentManager()).fetchUserComments(userId,
					FragmentCallback.create("onUserShares").attachFragment(SharesScheduledFragment.this)
			);
		} else if (!loadMissingPosts(DataStore.getShares())) { //Loading complete
			updateList();
		}
	}

	@CallbackKeep
	private void onUserShares(DsApiResponse<DsApiPostComments> result) {
		setStatus(null, false);
		if (ApiResponses.isSuccessful(result)) {
			DataStore.setShares(result.result.comments);

			// Clear flag
			DataStore.setReloadShares(false);

			if (!loadMissingPosts(DataStore.getShares())) {
				updateList();
			}
		} else {
			// handleApiError gets a retry callback that reruns fetchShares(false). The default
			// error text is shown only when handleApiError returns false.
			if (!handleApiError(false, null, callback("fetchShares").withArgs(false), result.error))
				setStatus(getResources().getString(R.string.shares_load_error_default),false);
		}
	}

	/**
	 * Returns true only when it started a post request. For example, three shares whose posts are
	 * A, B and C, with A and C already stored, send a request for B alone and return true. An
	 * empty list sends nothing and returns false.
	 */
	private boolean loadMissingPosts(List<DsApiPostComment> items) {
		ArrayList<String> missing = new ArrayList<>(items.size());
		for (DsApiPostComment item : items) {
			if (!DataStore.hasPost(item.postId)) {
				missing.add(item.postId);
			}
		}
		if (!missing.isEmpty()) {
			PostTaskFragment.findOrCreate(getFragmentManager()).loadPosts(missing,
					FragmentCallback.create("onLoadPosts").attachFragment(SharesScheduledFragment.this));
		}
		return !missing.isEmpty();
	}

	@CallbackKeep
	private void onLoadPosts(DsApiResponse<DsApiPosts> response, List<String> postIds) {
		if (ApiResponses.isSuccessful(response)) {
			DataStore.addPosts(response.result.posts);
			// Draws the list even when the server left some posts out, so rows may lack a post.
			updateList();
		} else {
			// The retry reruns fetchShares(true). Since the reload flag was already cleared, this
			// goes straight back to loadMissingPosts.
			if (!handleApiError(false, null, callback("fetchShares").withArgs(true), response.error))
				setStatus(getResources().getString(R.string.shares_load_error_default),false);
		}
	}

	/**
	 * Empty or null shares show the empty message and hide the list. Otherwise a new adapter is
	 * built over the current shares list each time.
	 */
	private void updateList() {
		List<DsApiPostComment> shares = DataStore.getShares();
		if (shares==null || shares.isEmpty()) {
			setStatus(getString(R.string.shares_shares_empty), false);
			recyclerView.setVisibility(View.GONE);
		} else {
			setStatus(null, false);
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView.setAdapter(new ShareAdapter(getActivity(), shares));
		}
	}

	public void openShareDetail(int index, DsApiPostComment item) {
		// The detail screen receives the share id and the post id under these extra keys.
		Bundle args = BundleBuilder.create(new String[0])
				.put("com.garlevio.android.voicestorm.ShareId", item.id)
				.put("com.garlevio.android.voicestorm.PostId", item.postId)
				.build();
		ActivityNavigator.launch((Context) getActivity(), ActivityNavigator.Destination.ShareDetail, args);
	}

	@Override
	public void onRefresh() {
		// Setting the flag forces fetchShares onto the network path rather than the stored shares.
		DataStore.setReloadShares(true);
		fetchShares(false);
	}

	private class ShareAdapter extends RecyclerView.Adapter {
		private Context context;
		private List<DsApiPostComment> shares;
		private int padding;

		private ShareAdapter(Context context, List<DsApiPostComment> shares) {
			this.context = context;
			this.shares = shares;
			// Stable ids come from getItemId, which uses the share's id.
			setHasStableIds(true);
			// These 8 dp are applied only above the first row and below the last one.
			padding = DisplayUtils.dpToPx(this.context, 8.0f);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
			return new ShareViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			DsApiPostComment share = shares.get(position);
			// May be null when the server did not return the post for this share.
			DsApiPost post = DataStore.getPost(share.postId);
			((ShareViewHolder)holder).bind(share, post);
		}

		@Override
		public long getItemId(int position) {
			DsApiPostComment share = shares.get(position);
			// A null entry reports NO_ID instead of throwing.
			return share != null ? share.id : RecyclerView.NO_ID;
		}

		@Override
		public int getItemCount() {
			return shares.size();
		}

		class ShareViewHolder extends RecyclerView.ViewHolder {
			private LinearLayout channelIcons;
			private TextView titleView;
			private TextView bylineView;

			public ShareViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = getAdapterPosition();
						// NO_POSITION occurs when the holder no longer maps to an adapter item, so
						// the click is dropped.
						if (index == RecyclerView.NO_POSITION) return;
						openShareDetail(index, shares.get(index));
					}
				});

				channelIcons = (LinearLayout)itemView.findViewById(R.id.share_channel_icons);
				titleView = (TextView)itemView.findViewById(R.id.post_title);
				bylineView = (TextView)itemView.findViewById(R.id.post_byline);
			}

			public void bind(DsApiPostComment share, DsApiPost post) {
				// Channel icons
				channelIcons.removeAllViews();
				// Holders are recycled, so icons from a previous share must be removed before
				// adding the new ones.
				ChannelUtils.addChannelIcons(context, channelIcons, ChannelUtils.parseChannels(share.channels), true);

				// Title & byline
				titleView.setText(post != null ? post.title : "");

				Date date = share.createdDate;
				// createdDate must be non-null here, or getTime throws.
				CharSequence dateString = DateUtils.formatRelative(getContext(), date.getTime());
				String byline = context.getString(R.string.shares_when, dateString);
				bylineView.setText(byline);
				
				// Stats
				((TextView)itemView.findViewById(R.id.post_stats_shares)).setText(Long.toString(share.statistics.shareCount));
				((TextView)itemView.findViewById(R.id.post_stats_clicks)).setText(Long.toString(share.statistics.clickCount));
				((TextView)itemView.findViewById(R.id.post_stats_reactions)).setText(Long.toString(share.statistics.reactionCount));
				((TextView)itemView.findViewById(R.id.post_stats_impressions)).setText(Long.toString(share.statistics.impressionCount));

				// Paddings
				int index = getAdapterPosition();
				// With five shares, position 0 gets 8 dp on top and position 4 gets 8 dp at the
				// bottom, while positions 1 to 3 get zero. Zero is set explicitly because a
				// recycled view keeps the padding of the row it last showed.
				int top = index == 0 ? padding : 0;
				int bottom = index == shares.size()-1 ? padding : 0;
				itemView.setPadding(itemView.getPaddingLeft(), top, itemView.getPaddingRight(), bottom);
			}
		}
	}
}
