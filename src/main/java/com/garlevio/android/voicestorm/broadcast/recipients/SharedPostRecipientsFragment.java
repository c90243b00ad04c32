/*
 * Shows a paged list of one broadcast's recipients, filtered by passing true in the last filter
 * position, under a header with their count and their ratio to a caller-given total. onCreateView
 * shows the list DataStore holds or fetches the first page through BroadcastComposeTaskFragment.
 * Named callbacks store each page in DataStore and then call showRecipients, and the first-page
 * adapter reads its list back from DataStore. Reaching the last row requests the next page at
 * offset loadedCount, and showRecipients adds the rows and moves the count forward.
 */
package com.garlevio.android.voicestorm.broadcast.recipients;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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

public class SharedPostRecipientsFragment extends BaseFragment {
	// Request codes for the first page and for further pages
	private static final int SHARED_POST_RECIPIENTS = 691916;
	private static final int MORE_SHARED_POST_RECIPIENTS = 131916;

	private ManagerBroadcastReportStatsFragmentBinding binding;
	private long broadcastId;
	/**
	 * Denominator for the header ratio; it is given to newInstance, not placed in the arguments,
	 * so it is saved and restored in the instance state.
	 */
	private long totalCount;
	/**
	 * Rows shown so far, used as the next page's offset; as a static field it is one value for all
	 * instances of this class.
	 */
	private static int loadedCount = 0;
	/**
	 * Size of every page request.
	 */
	private static int pageSize = 25;


	/**
	 * The bundle must hold the broadcast id under the key onCreate reads; totalCount is assigned
	 * directly to the instance.
	 */
	public static SharedPostRecipientsFragment newInstance(Bundle bundle, long totalCount) {
		SharedPostRecipientsFragment sharedPostRecipientsFragment = new SharedPostRecipientsFragment();
		sharedPostRecipientsFragment.setArguments(bundle);
		sharedPostRecipientsFragment.totalCount = totalCount;
		return sharedPostRecipientsFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = ManagerBroadcastReportStatsFragmentBinding.inflate(inflater, container, false);
		binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
		// Fetch from the API unless the cached list can be shown
		if (DataStore.shouldFetchRecipients(broadcastId, null, null, null, true)) {
			fetchSharedPostRecipients(SHARED_POST_RECIPIENTS);
		} else {
			// The cached list is shown as a first page, which sets loadedCount to its size.
			showRecipients(DataStore.getRecipients(broadcastId, null, null, null, true), SHARED_POST_RECIPIENTS);
		}

		return binding.getRoot();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Is 0 when the argument is absent, and is set before onCreateView issues any request.
		broadcastId = getOwnArguments().getLong("com.garlevio.android.voicestorm.BroadcastId", 0);
		if (savedInstanceState != null) {
			// The value newInstance set does not survive recreation, so the saved one wins; the
			// field's current value is only used if the key is absent.
			totalCount = savedInstanceState.getLong("com.garlevio.android.voicestorm.TotalCount", totalCount);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("com.garlevio.android.voicestorm.TotalCount", totalCount);
	}

	/**
	 * Issues the request for the given code, and does nothing for an unknown one; it is also the
	 * retry target passed to handleApiError with the failed code.
	 */
	@CallbackKeep
	private void fetchSharedPostRecipients(int requestCode) {
		switch (requestCode) {
			case SHARED_POST_RECIPIENTS:
				// The first page starts at offset 0 and is answered through
				// onSharedPostRecipients.
				BroadcastComposeTaskFragment.obtain(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, 0, pageSize, null, null, null, true, createCallback("onSharedPostRecipients"));
				break;
			case MORE_SHARED_POST_RECIPIENTS:
				// Later pages start at loadedCount, e.g. offset 25 after a first page of 25.
				BroadcastComposeTaskFragment.obtain(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, loadedCount, pageSize, null, null, null, true, createCallback("onMoreSharedPostRecipients"));
				break;
		}
	}

	/**
	 * First-page result: on success it is put into DataStore before showing, because the adapter
	 * created in showRecipients takes its list from DataStore; on failure handleApiError receives
	 * a callback that retries the first page.
	 */
	@CallbackKeep
	private void onSharedPostRecipients(DsApiResponse<DsApiBroadcastRecipientList> dsApiResponse) {
		if (ApiResponses.isSuccessful(dsApiResponse)) {
			DataStore.putRecipients(broadcastId, null, null, null, true, dsApiResponse.result);
			showRecipients(dsApiResponse.result, SHARED_POST_RECIPIENTS);
		} else {
			handleApiError(true, null, createCallback("fetchSharedPostRecipients").withArgs(SHARED_POST_RECIPIENTS), dsApiResponse.error);
		}
	}

	/**
	 * Same for later pages; a retry reads loadedCount afresh when it runs.
	 */
	@CallbackKeep
	private void onMoreSharedPostRecipients(DsApiResponse<DsApiBroadcastRecipientList> dsApiResponse) {
		if (ApiResponses.isSuccessful(dsApiResponse)) {
			DataStore.putRecipients(broadcastId, null, null, null, true, dsApiResponse.result);
			showRecipients(dsApiResponse.result, MORE_SHARED_POST_RECIPIENTS);
		} else {
			handleApiError(true, null, createCallback("fetchSharedPostRecipients").withArgs(MORE_SHARED_POST_RECIPIENTS), dsApiResponse.error);
		}
	}

	private void showRecipients(DsApiBroadcastRecipientList recipientList, int requestCode) {
		switch (requestCode) {
			case SHARED_POST_RECIPIENTS:
				loadedCount = recipientList.recipients.size();
				binding.recyclerView.setAdapter(new SharedPostRecipientsAdapter());
				break;
			case MORE_SHARED_POST_RECIPIENTS:
				binding.loadingIndicator.setVisibility(View.GONE);
				// Runs before the count is raised, since the inserted range starts at the old
				// count: with 25 shown and 10 received, rows 25 to 34 are inserted and loadedCount
				// becomes 35. They only show if the adapter's list, which getItemCount reads, now
				// holds them.
				binding.recyclerView.getAdapter().notifyItemRangeInserted(loadedCount, recipientList.recipients.size());
				loadedCount += recipientList.recipients.size();
				break;
		}
	}

	/**
	 * Adapter over the list DataStore returns at construction; it also writes the header and is
	 * its own load-more listener.
	 */
	class SharedPostRecipientsAdapter extends EndlessAdapter implements EndlessAdapter.OnLoadMoreListener {
		DsApiBroadcastRecipientList recipientList;

		public SharedPostRecipientsAdapter() {
			recipientList = DataStore.getRecipients(broadcastId, null, null, null, true);

			// The header pairs the ratio of the list's total to totalCount with a plural-aware
			// count; the int cast selects the plural form.
			binding.countText.setText(getString(R.string.broadcast_stats_shared_post_count,
					ObjectUtils.formatRatio(recipientList.total, totalCount),
					getResources().getQuantityString(R.plurals.broadcast_report_recipients_recipients_format,(int)recipientList.total,ObjectUtils.formatCount(recipientList.total))));
			setLoadMoreListener(this);
		}

		@Override
		public void onLastItemReached() {
			// Stays visible until showRecipients receives the next page.
			binding.loadingIndicator.setVisibility(View.VISIBLE);
			fetchSharedPostRecipients(MORE_SHARED_POST_RECIPIENTS);
		}

		/**
		 * Paging only runs forward, so nothing is loaded here.
		 */
		@Override
		public void onFirstItemReached() {

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new SharedPostRecipientViewHolder(BroadcastReportRecipientsBinding.inflate(LayoutInflater.from(getContext()), parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);

			SharedPostRecipientViewHolder sharedPostRecipientViewHolder = (SharedPostRecipientViewHolder) holder;
			DsApiBroadcastRecipient recipient = recipientList.recipients.get(position);
			// Null entries are skipped.
			if(recipient!=null){
				sharedPostRecipientViewHolder.bind(recipient);
			}
		}

		@Override
		public int getItemCount() {
			return recipientList.recipients.size();
		}

		class SharedPostRecipientViewHolder extends RecyclerView.ViewHolder {
			BroadcastReportRecipientsBinding itemBinding;

			SharedPostRecipientViewHolder(BroadcastReportRecipientsBinding binding) {
				super(binding.getRoot());
				this.itemBinding = binding;
			}

			public void bind(DsApiBroadcastRecipient dsApiBroadcastRecipient) {
				// The user feeds the layout binding, and the display name is set on the name view
				// directly.
				itemBinding.setUser(dsApiBroadcastRecipient.user);
				itemBinding.recipientName.setText(ApiResponses.getDisplayName(getContext(), dsApiBroadcastRecipient.user));
			}
		}
	}
}
