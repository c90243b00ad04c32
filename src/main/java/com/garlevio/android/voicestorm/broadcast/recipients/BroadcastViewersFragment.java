/*
 * Shows the recipients who viewed one broadcast, loading them a page at a time. onCreate reads the
 * broadcast id from the arguments and restores the start time. onCreateView then either requests
 * the first page or, when DataStore says no refresh is needed, shows the stored list at once.
 * Requests go through BroadcastComposeTaskFragment, and replies arrive in onViewedRecipients or
 * onMoreViewedRecipients, which store the page in DataStore before showRecipients updates the
 * view. The event codes 692295 (first page) and 131522 (next page) pick the branch in both
 * fetchViewedRecipients and showRecipients, and viewedCount carries the offset from one page to
 * the next.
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

public class BroadcastViewersFragment extends BaseFragment {
    private ManagerBroadcastReportStatsFragmentBinding binding;
    /**
     * Static, so every instance shares it; it is passed unchanged as the argument after the offset
     * in each recipients request.
     */
    private static int startTime = 10;
    /**
     * Number of recipients already shown; it is both the offset of the next page request and the
     * position where that page's rows are inserted.
     */
    private int viewedCount = 0;
    private long broadcastId;
    private long broadcastStartTime;


    /**
     * broadcastStartTime goes into a field rather than into args, and is kept across recreation
     * through the saved instance state.
     */
    public static BroadcastViewersFragment newInstance(Bundle args, long broadcastStartTime) {
        BroadcastViewersFragment fragment = new BroadcastViewersFragment();
        fragment.setArguments(args);
        fragment.broadcastStartTime = broadcastStartTime;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ManagerBroadcastReportStatsFragmentBinding.inflate(inflater, container, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), RecyclerView.VERTICAL, false));

        // The filter arguments (true, null, null, null) match those used by every get and put on
        // DataStore here, so the refresh check, the cache read and the cache write all refer to
        // the same stored list.
        if (DataStore.shouldRefreshBroadcastRecipients(broadcastId, Boolean.valueOf(true), null, null, null)) {
            fetchViewedRecipients(692295);
        } else {
            showRecipients(DataStore.getBroadcastRecipients(broadcastId, Boolean.valueOf(true), null, null, null), 692295);
        }

        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        Bundle arguments = getOwnArguments();
        // Falls back to 0 when the argument is missing.
        broadcastId = arguments.getLong("com.garlevio.android.voicestorm.BroadcastId", 0);
        if (savedInstanceState != null) {
            // The current field value is the default, so a missing key keeps whatever newInstance
            // set.
            broadcastStartTime = savedInstanceState.getLong("com.garlevio.android.voicestorm.BroadcastStartTime", broadcastStartTime);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("com.garlevio.android.voicestorm.BroadcastStartTime", broadcastStartTime);
    }

    @CallbackKeep
    private void fetchViewedRecipients(int event) {

        // Event codes other than the two below do nothing.
        switch (event) {
            // first page
            case 692295:
                // The first page starts at offset 0; createCallback names the reply method by a
                // string, so renaming onViewedRecipients means changing this string too.
                BroadcastComposeTaskFragment.obtain(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, 0, startTime, true, null, null, null, this.createCallback("onViewedRecipients"));
                break;

            // next page
            case 131522:
                // The next page starts at viewedCount, the number of rows already shown.
                BroadcastComposeTaskFragment.obtain(getFragmentManager()).getManagerBroadcastRecipients(broadcastId, viewedCount, startTime, true, null, null, null, this.createCallback("onMoreViewedRecipients"));
                break;
            default:
                break;
        }
    }

    @CallbackKeep
    private void onViewedRecipients(DsApiResponse<DsApiBroadcastRecipientList> response) {
        if (ApiResponses.isSuccessful(response)) {
            // The store must come before showRecipients, because the adapter created there reads
            // its list from DataStore rather than from this response.
            DataStore.putBroadcastRecipients(broadcastId, true, null, null, null, response.result);
            showRecipients(response.result, 692295);
        } else {
            // The retry callback runs fetchViewedRecipients again with the first-page event.
            handleApiError(true, null, this.createCallback("fetchViewedRecipients").withArgs(692295), response.error);
        }
    }

    @CallbackKeep
    private void onMoreViewedRecipients(DsApiResponse<DsApiBroadcastRecipientList> response) {
        if (ApiResponses.isSuccessful(response)) {
            DataStore.putBroadcastRecipients(broadcastId, true, null, null, null, response.result);
            showRecipients(response.result, 131522);
        } else {
            // Retries with the next-page event, so the retry asks again from the current
            // viewedCount.
            handleApiError(true, null, this.createCallback("fetchViewedRecipients").withArgs(131522), response.error);
        }
    }

    private void showRecipients(DsApiBroadcastRecipientList result, int event) {
        switch (event) {
            case 692295:
                // Resets the offset to the size of the first page; for example, 10 rows make the
                // next request start at offset 10.
                viewedCount = result.recipients.size();
                binding.recyclerView.setAdapter(new RecipientAdapter());
                break;

            case 131522:
                binding.loadingIndicator.setVisibility(View.GONE);
                // Positions are numbered from the old count, so this must run before viewedCount
                // grows; with 10 rows shown and 10 new ones, rows 10 to 19 are reported as
                // inserted and viewedCount becomes 20.
                binding.recyclerView.getAdapter().notifyItemRangeInserted(viewedCount, result.recipients.size());
                viewedCount = viewedCount + result.recipients.size();
                break;
            default:
                break;
        }
    }

    /**
     * Lists the viewed recipients held in DataStore and asks the fragment for the next page when
     * scrolling reaches the last row.
     */
    class RecipientAdapter extends EndlessAdapter implements EndlessAdapter.OnLoadMoreListener {

        private DsApiBroadcastRecipientList recipients;

        public RecipientAdapter() {
            recipients = DataStore.getBroadcastRecipients(broadcastId, true, null, null, null);
            // The header shows the total reported in the list, not the number of rows loaded so
            // far; that total, cast to int, also picks the plural form.
            binding.countText.setText(getString(R.string.broadcast_stats_viewed_count, ObjectUtils.formatCountOf(recipients.total, broadcastStartTime), getResources().getQuantityString(R.plurals.broadcast_report_recipients_recipients_format, (int) recipients.total, ObjectUtils.formatCount(recipients.total))));
            setLoadMoreListener(this);
        }

        @Override
        public void onLastItemReached() {
            // The indicator shown here is hidden again by showRecipients when the next page
            // arrives.
            binding.loadingIndicator.setVisibility(View.VISIBLE);
            fetchViewedRecipients(131522);
        }

        @Override
        public void onFirstItemReached() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecipientViewHolder(BroadcastReportRecipientsBinding.inflate(LayoutInflater.from(BroadcastViewersFragment.this.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            RecipientViewHolder recipientViewHolder = (RecipientViewHolder) holder;
            DsApiBroadcastRecipient recipient = recipients.recipients.get(position);
            // A null entry leaves the holder showing whatever it was last bound to.
            if (recipient != null) {
                recipientViewHolder.bind(recipient);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the size from the list object fetched in the constructor; later rows are
            // counted only if that same object grows.
            return recipients.recipients.size();
        }

        class RecipientViewHolder extends RecyclerView.ViewHolder {

            BroadcastReportRecipientsBinding binding;

            RecipientViewHolder(BroadcastReportRecipientsBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            public void bind(DsApiBroadcastRecipient recipient) {
                binding.setUser(recipient.user);
                binding.recipientName.setText(ApiResponses.getDisplayName(getContext(), recipient.user));
            }
        }
    }
}
