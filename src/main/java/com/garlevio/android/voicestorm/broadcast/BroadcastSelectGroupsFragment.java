/*
 * Lets the user choose broadcast recipients by typing a search and checking results, and hands the
 * recipients on to the compose screen. onCreateView unwraps the incoming params and keeps its own
 * copy, builds a TypeAheadAdapter, and starts a search through BroadcastComposeTaskFragment on
 * each edit of the search field. Answers come back through a callback named by string,
 * onSearchResults. Selection changes from the adapter refresh the label and the Next item. Both
 * exits, Select all and Next, rewrite the user, group and tag id lists in that copy before opening
 * the compose screen.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;

import org.parceler.Parcels;

/**
 * Picks the broadcast's recipients: members, groups and tags found by typing, within the divisions
 * chosen before (if any). "Select all" sends to the whole divisions instead. Next opens the
 * compose screen.
 */
public class BroadcastSelectGroupsFragment extends BaseFragment implements TypeAheadAdapter.SelectionListener {
    public static final String TAG = BroadcastSelectGroupsFragment.class.getName() + "TAG";

    private com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectRecipientsBinding binding;
    /**
     * Working params for this screen; Select all and Next both clear and refill its id lists in
     * place before passing it on.
     */
    private BroadcastComposeHelper.PostBroadcastParams params;
    private TypeAheadAdapter adapter;
    /**
     * Null until onCreateOptionsMenu runs, which is why updateSelectedLabel checks it before
     * touching it.
     */
    private MenuItem nextMenuItem;

    /**
     * Null params are stored as a null parcelable under SEND_BROADCAST_ARGS, and onCreateView then
     * starts from new empty params.
     */
    public static BroadcastSelectGroupsFragment newInstance(@Nullable BroadcastComposeHelper.PostBroadcastParams params) {
        BroadcastSelectGroupsFragment fragment = new BroadcastSelectGroupsFragment();
        fragment.setArguments(BundleBuilder.create()
                .put(BroadcastComposeHelper.SEND_BROADCAST_ARGS,
                        params != null ? Parcels.wrap(BroadcastComposeHelper.PostBroadcastParams.class, params) : null)
                .build());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectRecipientsBinding.inflate(inflater, container, false);
        getActivity().setTitle(R.string.broadcast_compose_recipients_list_title);
        setHasOptionsMenu(true);

        // Parcels.unwrap gives null for a null parcelable, so the next step must handle a fragment
        // created with no params.
        params = Parcels.unwrap(getOwnArguments().getParcelable(BroadcastComposeHelper.SEND_BROADCAST_ARGS));
        params = params == null ? new BroadcastComposeHelper.PostBroadcastParams()
                : BroadcastComposeHelper.PostBroadcastParams.copyOf(params);

        // The divisions label and Select all show only when divisions were chosen earlier; without
        // them both views are removed from the layout.
        if (params.hasDivisionRecipients()) {
            binding.selectedDivisionsLabel.setText(BroadcastComposeHelper.appendRecipientCount(getContext(), new SenderInfo(), params).build());
            binding.selectAllLabel.setVisibility(View.VISIBLE);
            binding.selectAllLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole divisions receive it: no single members, groups or tags.
                    params.userIds.clear();
                    params.groupIds.clear();
                    params.tagIds.clear();
                    BroadcastComposeHelper.showComposeFragment(getHostActivity(), false, params);
                }
            });
        } else {
            binding.selectedDivisionsLabel.setVisibility(View.GONE);
            binding.selectAllLabel.setVisibility(View.GONE);
        }

        // The adapter is built from savedInstanceState, paired with adapter.saveState in
        // onSaveInstanceState, so what it saves survives recreation of the view.
        adapter = new TypeAheadAdapter(savedInstanceState);
        adapter.setListener(this);
        binding.selectedRecipientsList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.selectedRecipientsList.setAdapter(adapter);
        // Called once here so the label matches any selection the adapter brought back from saved
        // state.
        updateSelectedLabel();

        binding.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit fires a request at once, so several can be in flight; an empty field
                // clears the list instead of querying.
                search(s.toString());
            }
        });
        return binding.getRoot();
    }

    private void search(String query) {
        if (TextUtils.isEmpty(query)) {
            adapter.clearResults();
        } else {
            // The division ids narrow the search. createCallback names the receiving method as a
            // string, so renaming onSearchResults means changing this string too.
            BroadcastComposeTaskFragment.obtain(getFragmentManager())
                    .sendMessageToRecipients(params.divisionIds, query, createCallback("onSearchResults"));
        }
    }

    /**
     * Answers for a query other than the one now typed are dropped.
     */
    @CallbackKeep
    @SuppressWarnings("unused")
    private void onSearchResults(String query, DsApiResponse<DsApiTypeAhead> response) {
        // Example: typing "ab" and then "abc" sends two requests; if the "ab" answer arrives last
        // it no longer matches the field and is ignored.
        if (binding == null || !query.equals(binding.searchField.getText().toString())) {
            return;
        }
        if (ApiResponses.isSuccessful(response)) {
            adapter.setResults(response.result.results);
        } else {
            // On failure the error handler is given onRetrySearch, which searches again for
            // whatever text the field holds at that time.
            handleApiError(false, null, createCallback("onRetrySearch"), response.error);
        }
    }

    @CallbackKeep
    @SuppressWarnings("unused")
    private void onRetrySearch() {
        search(binding.searchField.getText().toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            // The adapter exists only after onCreateView, and state can be saved for a fragment
            // whose view was never created.
            adapter.saveState(outState);
        }
    }

    @Override
    public void onSelectionChanged(TypeAheadAdapter adapter) {
        updateSelectedLabel();
    }

    private void updateSelectedLabel() {
        // Next is visible exactly while at least one result is checked.
        boolean any = !adapter.getSelectedResults().isEmpty();
        binding.selectedRecipientsLabel.setVisibility(any ? View.VISIBLE : View.GONE);
        if (any) {
            binding.selectedRecipientsLabel.setText(BroadcastComposeHelper
                    .appendRecipientNames(getContext(), new SenderInfo(), adapter.getSelectedResults()).build());
        }
        if (nextMenuItem != null) {
            nextMenuItem.setVisible(any);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The string resource id doubles as the menu item id; onOptionsItemSelected matches on
        // that same value.
        nextMenuItem = menu.add(0, R.string.broadcast_compose_next, 1, R.string.broadcast_compose_next);
        nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Sets the same visibility updateSelectedLabel would, for a selection that existed before
        // the menu was created.
        nextMenuItem.setVisible(!adapter.getSelectedResults().isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.broadcast_compose_next) {
            // The lists are rebuilt from the current selection, so ids already in the params do
            // not stay alongside the new choice.
            params.userIds.clear();
            params.groupIds.clear();
            params.tagIds.clear();
            for (DsApiTypeAheadResult result : adapter.getSelectedResults()) {
                // Result ids arrive as strings; a non-numeric id makes Long.parseLong throw
                // NumberFormatException.
                long id = Long.parseLong(result.id);
                if (result.getType() == DsApiEnums.SearchRequestType.Group) {
                    params.groupIds.add(id);
                } else if (result.getType() == DsApiEnums.SearchRequestType.Tag) {
                    params.tagIds.add(id);
                } else {
                    // Any result that is neither a group nor a tag counts as a member; only
                    // members are also stored through DataStore.putUser.
                    params.userIds.add(id);
                    DataStore.putUser(result);
                }
            }
            BroadcastComposeHelper.showComposeFragment(getHostActivity(), false, params);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
