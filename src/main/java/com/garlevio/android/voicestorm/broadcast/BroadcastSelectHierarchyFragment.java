/*
 * Lets the user search members by name and check one as the reporting manager, then moves on to
 * the organization screen. Each edit of the search field asks
 * BroadcastComposeTaskFragment.searchUsers for matches, and the results arrive in onUsersFound
 * through a callback named by string. onSelectionChanged cuts the adapter's selection down to one
 * entry and shows Next only while one is checked. Next replaces this screen in the container and
 * puts it on the back stack, so Back returns here with the earlier search.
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
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectReportingManagerBinding;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;

import org.parceler.Parcels;

import java.util.List;

/**
 * Picks the manager whose organization receives the broadcast: members found by typing, one of
 * them checked. Next returns to the organization choices for that manager (the manager's id goes
 * into the params' timestamp, and the member is kept in DataStore for the name shown there).
 */
public class BroadcastSelectHierarchyFragment extends BaseFragment implements TypeAheadAdapter.SelectionListener {
    public static final String TAG = BroadcastSelectHierarchyFragment.class.getName() + "TAG";

    private FragmentBroadcastSelectReportingManagerBinding binding;
    private BroadcastComposeHelper.PostBroadcastParams params;
    private TypeAheadAdapter adapter;
    /**
     * Null until onCreateOptionsMenu runs; onSelectionChanged checks it for that reason.
     */
    private MenuItem nextMenuItem;

    public static BroadcastSelectHierarchyFragment newInstance(@Nullable BroadcastComposeHelper.PostBroadcastParams params) {
        BroadcastSelectHierarchyFragment fragment = new BroadcastSelectHierarchyFragment();
        fragment.setArguments(BundleBuilder.create()
                .put(BroadcastComposeHelper.SEND_BROADCAST_ARGS,
                        params != null ? Parcels.wrap(BroadcastComposeHelper.PostBroadcastParams.class, params) : null)
                .build());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentBroadcastSelectReportingManagerBinding.inflate(inflater, container, false);
        getActivity().setTitle(R.string.broadcast_select_organizational_hierarchy);
        setHasOptionsMenu(true);

        // A null parcelable unwraps to null, and the next step turns that into new empty params.
        params = Parcels.unwrap(getOwnArguments().getParcelable(BroadcastComposeHelper.SEND_BROADCAST_ARGS));
        params = params == null ? new BroadcastComposeHelper.PostBroadcastParams()
                : BroadcastComposeHelper.PostBroadcastParams.copyOf(params);

        // savedInstanceState goes to the adapter, and onSaveInstanceState writes adapter.saveState
        // back, so the adapter's saved state outlives recreation.
        adapter = new TypeAheadAdapter(savedInstanceState);
        adapter.setListener(this);
        binding.managersList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.managersList.setAdapter(adapter);

        binding.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                // An empty field clears the results instead of querying; otherwise each edit
                // starts a request right away, with no division filter as the recipients screen
                // uses.
                if (TextUtils.isEmpty(query)) {
                    adapter.clearResults();
                } else {
                    // The callback is found by the name "onUsersFound", so that string and the
                    // method name must change together.
                    BroadcastComposeTaskFragment.obtain(getFragmentManager()).searchUsers(query, createCallback("onUsersFound"));
                }
            }
        });
        return binding.getRoot();
    }

    /**
     * Answers for a query other than the one now typed are dropped.
     */
    @CallbackKeep
    @SuppressWarnings("unused")
    private void onUsersFound(String query, List<DsApiTypeAheadResult> results) {
        // Example: typing "jo" and then "joh" sends two searches; if the "jo" list arrives last it
        // no longer matches the field and is dropped.
        if (binding != null && query.equals(binding.searchField.getText().toString())) {
            adapter.setResults(results);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is created in onCreateView, and state can be saved before any view exists.
        if (adapter != null) {
            adapter.saveState(outState);
        }
    }

    /**
     * Only one manager can be chosen: checking another replaces the earlier choice.
     */
    @Override
    public void onSelectionChanged(TypeAheadAdapter adapter) {
        List<DsApiTypeAheadResult> selected = adapter.getSelectedResults();
        // Keeps only the last entry, taken as the newest check. Example: A is checked, then B; the
        // selection [A, B] has subList(0, 1) cleared and becomes [B]. This edits the list
        // getSelectedResults returned, and notifyDataSetChanged then redraws the checks.
        if (selected.size() > 1) {
            selected.subList(0, selected.size() - 1).clear();
            adapter.notifyDataSetChanged();
        }
        if (nextMenuItem != null) {
            nextMenuItem.setVisible(!selected.isEmpty());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The string resource id also serves as the item id that onOptionsItemSelected compares
        // against.
        nextMenuItem = menu.add(0, R.string.broadcast_compose_next, 1, R.string.broadcast_compose_next);
        nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        nextMenuItem.setVisible(!adapter.getSelectedResults().isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.broadcast_compose_next) {
            // Next is visible only while the selection is non-empty, and onSelectionChanged keeps
            // it to one entry, so index 0 is the chosen manager.
            DsApiTypeAheadResult manager = adapter.getSelectedResults().get(0);
            DataStore.putUser(manager);
            // The manager's string id is parsed to long; a non-numeric id throws
            // NumberFormatException.
            params.timestamp = Long.parseLong(manager.id);
            // The four animations are enter, exit, pop enter and pop exit, so going forward slides
            // one way and Back slides the other way.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit,
                            R.anim.slide_right_enter, R.anim.slide_right_exit)
                    .replace(R.id.container, BroadcastSelectOrganizationFragment.newInstance(params))
                    .addToBackStack(BroadcastSelectOrganizationFragment.TAG)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
