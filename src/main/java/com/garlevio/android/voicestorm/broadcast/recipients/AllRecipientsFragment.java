/*
 * Shows a paged list of every recipient of one broadcast, with all filter arguments null, under a
 * header with the total count. onCreateView either shows the list already in DataStore or fetches
 * the first page through BroadcastComposeTaskFragment. Each page is stored in DataStore and then
 * passed to showRecipients, whose first-page branch builds an adapter that reads the list back
 * from DataStore. Scrolling to the last row fetches the next page at offset loadedCount, and
 * showRecipients inserts those rows and advances the count.
 */
package com.garlevio.android.voicestorm.broadcast.recipients;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.EndlessAdapter;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeTaskFragment;
import com.garlevio.android.voicestorm.databinding.BroadcastReportRecipientsBinding;
import com.garlevio.android.voicestorm.databinding.ManagerBroadcastReportStatsFragmentBinding;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipient;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipientList;

public class AllRecipientsFragment extends BaseFragment {
	// Request codes for the first page and for further pages
	private static final int ALL_RECIPIENTS = 691819;
	private static final int MORE_ALL_RECIPIENTS = 131518;

	private ManagerBroadcastReportStatsFragmentBinding binding;
	private long broadcastId;
	/**
	 * Count of rows shown so far and the offset for the next page; being static, it is shared by
	 * every instance of this class.
	 */
	private static int loadedCount = 0;
	/**
	 * Page size used for both the first and the later requests.
	 */
	private static int pageSize = 25;

	/**
	 * The bundle must carry the broadcast id under the key onCreate reads.
	 */
	public static AllRecipientsFragment newInstance(Bundle bundle) {
		AllRecipientsFragment allRecipientsFragment = new AllRecipientsFragment();
		allRecipientsFragment.setArguments(bundle);
		return allRecipientsFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = ManagerBroadcastReportStatsFragmentBinding.inflate(inflater, container, false);
		binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
		// Fetch from the API unless the cached list can be shown
		if (DataStore.shouldFetchRecipients(broadcastId, null, null, null, null)) {
			fetchBroadcastRecipients(ALL_RECIPIENTS);
		} else {
			// Cached data takes the first-page path, so loadedCount restarts from the cached
			// list's size.
			showRecipients(DataStore.getRecipients(broadcastId, null, null, null, null), ALL_RECIPIENTS);
		}

		return binding.getRoot();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Defaults to 0 if the argument is missing; because onCreate comes before onCreateView,
		// the id is set before the first fetch.
		broadcastId = getOwnArguments().getLong("com.garlevio.android.voicestorm.BroadcastId", 0);
	}

	/**
	 * Sends the request that matches the code and ignores any other code; handleApiError also
	 * calls it back with the same code to retry.
	 */
	@CallbackKeep
	private void fetchBroadcastRecipients(int requestCode) {
		switch (requestCode) {
			case ALL_RECIPIENTS:
				// First page: offset 0, response routed to onAllRecipients.
				BroadcastComposeTaskFragment.obtain(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, 0, pageSize, null, null, null, null, createCallback("onAllRecipients"));
				break;
			case MORE_ALL_RECIPIENTS:
				// Next page: offset loadedCount, so a first page of 25 leads to a request for 25
				// rows from offset 25.
				BroadcastComposeTaskFragment.obtain(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, loadedCount, pageSize, null, null, null, null, createCallback("onMoreAllRecipients"));
				break;
		}
	}

	/**
	 * On success the page goes into DataStore before showRecipients runs, since the new adapter
	 * reads its list from there; on failure the retry callback refetches the first page.
	 */
	@CallbackKeep
	private void onAllRecipients(DsApiResponse<DsApiBroadcastRecipientList> dsApiResponse) {
		if (ApiResponses.isSuccessful(dsApiResponse)) {
			DataStore.putRecipients(broadcastId, null, null, null, null, dsApiResponse.result);
			showRecipients(dsApiResponse.result, ALL_RECIPIENTS);
		} else {
			handleApiError(true, null, createCallback("fetchBroadcastRecipients").withArgs(ALL_RECIPIENTS), dsApiResponse.error);
		}
	}

	/**
	 * Later-page handler; the retry refetches from whatever loadedCount is when it runs.
	 */
	@CallbackKeep
	private void onMoreAllRecipients(DsApiResponse<DsApiBroadcastRecipientList> dsApiResponse) {
		if (ApiResponses.isSuccessful(dsApiResponse)) {
			DataStore.putRecipients(broadcastId, null, null, null, null, dsApiResponse.result);
			showRecipients(dsApiResponse.result, MORE_ALL_RECIPIENTS);
		} else {
			handleApiError(true, null, createCallback("fetchBroadcastRecipients").withArgs(MORE_ALL_RECIPIENTS), dsApiResponse.error);
		}
	}

	private void showRecipients(DsApiBroadcastRecipientList recipientList, int requestCode) {
		switch (requestCode) {
			case ALL_RECIPIENTS:
				loadedCount = recipientList.recipients.size();
				binding.recyclerView.setAdapter(new AllRecipientsAdapter());
				break;
			case MORE_ALL_RECIPIENTS:
				binding.loadingIndicator.setVisibility(View.GONE);
				// Must come before the count update, since the insert begins at the old count: 25
				// shown plus 10 received inserts 10 rows at 25 and leaves loadedCount at 35. Rows
				// appear only if the adapter's list has grown, because getItemCount reads it.
				binding.recyclerView.getAdapter().notifyItemRangeInserted(loadedCount, recipientList.recipients.size());
				loadedCount += recipientList.recipients.size();
				break;
		}
	}

	private static char[] countSuffixes = {'k', 'm', 'b', 't'};

	/**
	 * Holds the list DataStore returns when it is built, writes the header count, and registers
	 * itself as its own load-more listener.
	 */
	private class AllRecipientsAdapter extends EndlessAdapter implements EndlessAdapter.OnLoadMoreListener {
		private DsApiBroadcastRecipientList recipientList;

		public AllRecipientsAdapter() {
			recipientList = DataStore.getRecipients(broadcastId, null, null, null, null);

			binding.countText.setText(getString(R.string.broadcast_stats_recipients_count, ObjectUtils.formatCount(recipientList.total)));
			setLoadMoreListener(this);

		}

		@Override
		public void onLastItemReached() {
			// Hidden again by showRecipients once the next page arrives.
			binding.loadingIndicator.setVisibility(View.VISIBLE);
			fetchBroadcastRecipients(MORE_ALL_RECIPIENTS);
		}

		/**
		 * Only forward paging is done; nothing is fetched above the first row.
		 */
		@Override
		public void onFirstItemReached() {

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AllRecipientViewHolder(BroadcastReportRecipientsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			Log.d("RecipientsTab", "Size: " + recipientList.recipients.size());
			AllRecipientViewHolder allRecipientViewHolder = (AllRecipientViewHolder) holder;

			DsApiBroadcastRecipient recipient = recipientList.recipients.get(position);
			// Null entries are left unbound.
			if (recipient != null) {
				allRecipientViewHolder.bind(recipient);
			}
		}

		@Override
		public int getItemCount() {
			return recipientList.recipients.size();
		}

		class AllRecipientViewHolder extends RecyclerView.ViewHolder {
			BroadcastReportRecipientsBinding itemBinding;

			AllRecipientViewHolder(BroadcastReportRecipientsBinding binding) {
				super(binding.getRoot());
				this.itemBinding = binding;
			}

			public void bind(DsApiBroadcastRecipient recipient) {
				// The user is set on the layout binding, and the display name is written to the
				// name view directly.
				itemBinding.setUser(recipient.user);
				itemBinding.recipientName.setText(ApiResponses.getDisplayName(getContext(), recipient.user));
			}
		}
	}
}
