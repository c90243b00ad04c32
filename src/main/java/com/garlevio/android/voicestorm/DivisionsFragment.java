/*
 * Shows the company's divisions alongside the signed-in user and lets the user change which
 * divisions they belong to. On creation it uses the divisions cached in DsApiConfig, or queues a
 * GetDivisionsJob when none are cached. A toolbar button toggles edit mode on the first tap and
 * saves through ProfileManager on the second. Results come back to onDivisions and
 * onSaveDivisions, which are looked up by name through createCallback and marked @CallbackKeep.
 * editingDivisions drives both the view's edit mode and the button icon, and it is kept across
 * recreation through the saved instance state.
 */
package com.garlevio.android.voicestorm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.garlevio.android.voicestorm.databinding.DivisionsBinding;
import com.garlevio.android.voicestorm.jobs.GetDivisionsJob;
import com.garlevio.android.voicestorm.profile.ProfileManager;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.util.Collection;
import java.util.Set;

public class DivisionsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    DivisionsBinding binding;
    /**
     * True while the divisions view is editable. It is cleared after a successful save and on
     * pull-to-refresh.
     */
    private boolean editingDivisions;
    private ImageView editButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        // Restores edit mode after recreation. On a fresh start there is no saved bundle, so it
        // starts false.
        editingDivisions = savedInstanceState != null && savedInstanceState.getBoolean("BUNDLE_EDITING_DIVISIONS");
        binding = DivisionsBinding.inflate(inflater, container, false);
        binding.swipeRefreshLayout.setColorSchemeColors(VoiceStormApp.getPrimaryColor());
        binding.swipeRefreshLayout.setOnRefreshListener(this);
        binding.setFragment(this);
        // Do we have divisions?
        DsApiDivisions divisions = DsApiConfig.getInstance().getDivisions();
        binding.setUser(DsApiSession.getInstance().getUser());
        // When the cache holds divisions that DivisionsView.isValid rejects, neither branch runs.
        // Nothing is bound and no fetch starts until the user pulls to refresh.
        if (divisions == null) {
            // Get divisions
            fetchDivisions();
        } else if (DivisionsView.isValid(divisions)) {
            // Show what we have
            binding.setDivisions(divisions);
        }
        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_divisions, menu);
        // The button is inflated against the toolbar without being attached, then installed as the
        // menu item's action view so updateEditMode can swap its icon.
        editButton = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.menu_discussion_custom_view, getHostActivity().getToolbar(), false);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap enters edit mode. Later taps save only when no error message is
                // bound, so after a failed save the button does nothing until the error is
                // cleared.
                if (!editingDivisions) {
                    // We're going into edit
                    editingDivisions = true;
                    updateEditMode();
                } else if (TextUtils.isEmpty(binding.getErrorMessage())) {
                    // No error shown, so save it
                    saveDivisions(view);
                }
            }
        });
        menu.findItem(R.id.menu_divisions_edit).setActionView(editButton);
        // Called here as well as in onCreateView because editButton only exists once the menu has
        // been created. This gives a restored edit state its done icon.
        updateEditMode();
        getHostActivity().tintMenuIcons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView, or edit mode is lost on rotation.
        outState.putBoolean("BUNDLE_EDITING_DIVISIONS", editingDivisions);
    }

    @CallbackKeep
    public void fetchDivisions() {
        // When divisions are disabled in settings, no job is queued and onDivisions is never
        // called, so the refresh spinner is stopped here.
        if (DsApiConfig.getInstance().getCommunityInfo().enableDivisons) {
            VoiceStormApp.fromActivity(getActivity()).getMessagingClient()
                    .addJobInBackground(new GetDivisionsJob(getActivity(), createCallback("onDivisions")));
        } else {
            binding.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @CallbackKeep
    private void onDivisions(DsApiResponse<DsApiDivisions> response) {
        binding.swipeRefreshLayout.setRefreshing(false);
        if (ApiResponses.isSuccessful(response)) {
            binding.setDivisions(response.result);
        } else {
            if (!handleApiError(false, null, createCallback("fetchDivisions"), response.error)) {
                MessageUtils.showMessage(getContext(), ErrorMessages.buildMessageWithDefault(getContext(), null, new DsApiError[]{response.error}));
            }
        }
    }

    /**
     * Before the options menu exists, editButton is null, so only the view's mode changes and the
     * icon catches up in onCreateOptionsMenu.
     */
    private void updateEditMode() {
        binding.divisionsView.setEditMode(editingDivisions);
        if (editButton != null) {
            editButton.setImageDrawable(ContextCompat.getDrawable(getContext(), editingDivisions ? R.drawable.ic_done_white : R.drawable.ic_edit));
        }
    }

    /**
     * Binding a non-empty message here also blocks saving from the edit button, because its click
     * handler checks binding.getErrorMessage.
     */
    public void showError(boolean visible, String message) {
        binding.setErrorMessage(message);
    }

    /**
     * Shows a saving dialog that onSaveDivisions dismisses, then sends the current selection to
     * ProfileManager with onSaveDivisions as the result callback.
     */
    public void saveDivisions(View view) {
        MessageDialog.showDialog(getActivity(), getString(R.string.progress_bar_saving), false);
        Collection<DsApiDivision> selected = binding.divisionsView.getSelectedDivisions();
        ProfileManager.from(getFragmentManager()).updateDivisions(selected, createCallback("onSaveDivisions"));
    }

    @CallbackKeep
    private void onSaveDivisions(DsApiResponse<DsApiUser> response) {
        MessageDialog.dismissExisting(getFragmentManager());
        if (ApiResponses.isSuccessful(response)) {
            binding.divisionsView.setSelectedDivisions((Set) null);
            binding.setUser(DsApiSession.getInstance().getUser());
            // and edit mode is off
            editingDivisions = false;
            updateEditMode();
        } else {
            if (!handleApiError(false, null, null, new DsApiError[]{response.error})) {
                // Show the error in the view
                binding.setErrorMessage(ErrorMessages.buildMessageWithDefault(getContext(), null, new DsApiError[]{response.error}));
            }
        }
    }

    @Override
    public void onRefresh() {
        editingDivisions = false;
        updateEditMode();
        fetchDivisions();
    }
}
