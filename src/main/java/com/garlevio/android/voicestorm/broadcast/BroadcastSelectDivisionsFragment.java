/*
 * Lets the user pick divisions as broadcast recipients, then moves on to group selection. On view
 * creation it loads params from the arguments, using a fresh object if none were passed. It then
 * asks BroadcastComposeTaskFragment for user permissions and divisions. The answer arrives in
 * onManagedDivisionsForBroadcasting, which keeps only divisions the user may broadcast to and
 * hands them to the DivisionsView. Selection changes come back through onSelectionUpdated, which
 * refreshes the subtitle and shows Next only while the selection is valid. Proceeding copies the
 * chosen division ids into params and pushes BroadcastSelectGroupsFragment onto the back stack.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectDivisionsBinding;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiUserPermissionsInfo;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class BroadcastSelectDivisionsFragment extends BaseFragment implements
        DivisionsView.DivisionSelectionListener {
    /**
     * Used by the organization screen as the back stack name when it opens this fragment.
     */
    public static final String TAG = BroadcastSelectDivisionsFragment.class.getName() + "TAG";

    FragmentBroadcastSelectDivisionsBinding binding;

    BroadcastComposeHelper.PostBroadcastParams params;
    SenderInfo senderInfo;
    /**
     * Created in onCreateOptionsMenu and shown or hidden by onSelectionUpdated.
     */
    MenuItem nextMenuItem;

    public BroadcastSelectDivisionsFragment() {
    }

    public static BroadcastSelectDivisionsFragment newInstance(
            @Nullable BroadcastComposeHelper.PostBroadcastParams params) {
        BroadcastSelectDivisionsFragment fragment = new BroadcastSelectDivisionsFragment();
        // A null params is stored as null in the bundle, and onCreateView then builds a new
        // object.
        Bundle args = BundleBuilder.create()
                .put(BroadcastComposeHelper.SEND_BROADCAST_ARGS,
                        params != null ? Parcels.wrap(BroadcastComposeHelper.PostBroadcastParams.class, params) : null)
                .build();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentBroadcastSelectDivisionsBinding.inflate(inflater, container, false);

        getActivity().setTitle(R.string.title_fragment_broadcast_select_division);

        binding.selectedDivisions.setOnSelectionChangedListener(this);
        binding.setHandler(this);

        setHasOptionsMenu(true);

        // Params are re-read from the arguments each time the view is created. The result of
        // copyOf is used, so edits here do not change the object unwrapped from the arguments.
        params = Parcels.unwrap(getOwnArguments()
                .getParcelable(BroadcastComposeHelper.SEND_BROADCAST_ARGS));
        if (params == null) {
            params = new BroadcastComposeHelper.PostBroadcastParams();
        } else {
            params = BroadcastComposeHelper.PostBroadcastParams.copyOf(params);
        }

        fetchManagedDivisionsForBroadcasting();

        return binding.getRoot();
    }

    @CallbackKeep
    private void fetchManagedDivisionsForBroadcasting() {
        BroadcastComposeTaskFragment broadcastTask = BroadcastComposeTaskFragment.obtain(
                getFragmentManager());

        // The result is delivered by the name "onManagedDivisionsForBroadcasting", which must
        // match the method below.
        broadcastTask.loadUserPermissions(createCallback("onManagedDivisionsForBroadcasting"));
    }

    @SuppressWarnings("unused")
    @CallbackKeep
    public void onManagedDivisionsForBroadcasting(
            DsApiResponse<DsApiUserPermissionsInfo> userPermissionsResponse,
            DsApiResponse<DsApiDivisions> divisionsResponse) {
        if (ApiResponses.isSuccessful(userPermissionsResponse) &&
                ApiResponses.isSuccessful(divisionsResponse)) {
            // If the user has no broadcast-editable divisions, or there are no divisions at all, a
            // toast is shown and the flow goes straight on with an empty division list.
            if (ObjectUtils.isEmpty(userPermissionsResponse.result.editBroadcast) ||
                    ObjectUtils.isEmpty(divisionsResponse.result.divisions)) {
                MessageUtils.showToast(getContext(),
                        getString(R.string.divisions_error_none));
                proceedWithDivisions(null);
            } else {
                // Keeps only divisions whose id appears in editBroadcast. For example, divisions
                // A, B and C with editBroadcast holding A and C leave A and C.
                List<DsApiDivision> divisions = new ArrayList<>();
                for (DsApiDivision division : divisionsResponse.result.divisions) {
                    if (userPermissionsResponse.result.editBroadcast.contains(
                            division.divisionId)) {
                        divisions.add(division);
                    }
                }
                DataStore.putDivisions(divisions);
                binding.selectedDivisions.setDivisions(divisions);
            }
        } else {
            // The retry callback refers to fetchManagedDivisionsForBroadcasting by name, which is
            // why that private method carries @CallbackKeep.
            handleApiError(true, null, createCallback("fetchManagedDivisionsForBroadcasting"),
                    userPermissionsResponse.error, divisionsResponse.error);
        }
    }

    @Override
    public void onSelectionUpdated(boolean valid, String warnReason) {
        // senderInfo is created on first use and reused for later updates.
        if (senderInfo == null) senderInfo = new SenderInfo();

        BroadcastComposeHelper.appendDivisionNames(getContext(), senderInfo,
                binding.selectedDivisions.getOrderedSelectedDivisions());
        binding.subtitleLabel.setText(senderInfo.build());

        nextMenuItem.setVisible(valid);
    }

    public void onNextClicked(View view) {
        // The button path commits the view's selection before reading it; the menu path in
        // onOptionsItemSelected reads it without a commit.
        binding.selectedDivisions.commitSelection();
        proceedWithDivisions(
                binding.selectedDivisions.getOrderedSelectedDivisions());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu item's id is the string resource id, which onOptionsItemSelected matches. The
        // item stays hidden until a valid selection is reported.
        nextMenuItem = menu.add(0, R.string.broadcast_compose_next, 1,
                R.string.broadcast_compose_next);
        nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        nextMenuItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.string.broadcast_compose_next:
                proceedWithDivisions(binding.selectedDivisions.getOrderedSelectedDivisions());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void proceedWithDivisions(@Nullable List<DsApiDivision> divisions) {
        // The list is cleared first, so proceeding again after coming back does not duplicate ids:
        // proceeding twice with [A] leaves [A], not [A, A].
        params.divisionIds.clear();
        if (divisions != null) {
            for (DsApiDivision division : divisions) {
                params.divisionIds.add(division.divisionId);
            }
        }

        // Added to the back stack, so Back from the groups screen returns here.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit,
                        R.anim.slide_right_enter, R.anim.slide_right_exit)
                .replace(R.id.container,
                        BroadcastSelectGroupsFragment.newInstance(params))
                .addToBackStack(BroadcastSelectGroupsFragment.TAG)
                .commit();
    }
}
