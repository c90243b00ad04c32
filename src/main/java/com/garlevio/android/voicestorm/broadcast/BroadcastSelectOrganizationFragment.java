/*
 * Shows the first step of choosing broadcast recipients: it lists the audience options the user
 * may use and routes each choice. The option list depends on params.timestamp. When it is not
 * positive, the list holds the user's own reports and organization, plus division or group and
 * hierarchy options depending on session privileges and permissions. When it is positive, the list
 * holds the same three scopes for the user that DataStore returns for that value, and that user's
 * name is shown. An organizational scope writes a search type into params.subject and opens the
 * compose screen. The other choices push the next selection fragment, with the same params object,
 * onto the back stack.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectOrganizationBinding;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums;

import org.parceler.Parcels;

public class BroadcastSelectOrganizationFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    public static final String TAG = BroadcastSelectOrganizationFragment.class.getName();
    private static final String MANAGER_ID_KEY =
            BroadcastSelectOrganizationFragment.TAG + ".BUNDLE_MANAGER_ID";

    FragmentBroadcastSelectOrganizationBinding binding;
    BroadcastComposeHelper.PostBroadcastParams params;

    public BroadcastSelectOrganizationFragment() {
    }

    public static BroadcastSelectOrganizationFragment newInstance(
            BroadcastComposeHelper.PostBroadcastParams params) {
        BroadcastSelectOrganizationFragment fragment = new BroadcastSelectOrganizationFragment();
        Bundle args = BundleBuilder.create()
                .put(BroadcastComposeHelper.SEND_BROADCAST_ARGS, Parcels.wrap(params))
                .build();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave params null, so a new empty object is used instead.
        params = Parcels.unwrap(getOwnArguments()
                .getParcelable(BroadcastComposeHelper.SEND_BROADCAST_ARGS));
        if (params == null) {
            params = new BroadcastComposeHelper.PostBroadcastParams();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentBroadcastSelectOrganizationBinding.inflate(inflater, container, false);
        getActivity().setTitle(R.string.title_fragment_broadcast_select_organization);

        SeparatorArrayAdapter adapter = new SeparatorArrayAdapter(getContext(),
                android.R.layout.simple_list_item_1);
        // A non-positive timestamp selects the user's own scopes and hides the manager label.
        // Otherwise timestamp is used as the DataStore user key for the manager-scoped options.
        if (params.timestamp <= 0) {
            adapter.addResourceItem(R.string.broadcast_select_direct_reports);
            adapter.addResourceItem(R.string.broadcast_select_extended_reports);
            adapter.addResourceItem(R.string.broadcast_select_organization);
            binding.reportingManagerLabel.setVisibility(View.GONE);

            DsApiSession session = DsApiSession.getInstance();
            // The groups option needs both canManageCommunity and editBroadcast. enableDivisons
            // then decides whether the divisions-first entry or the groups-only entry is added.
            if (session.getUserPrivileges().canManageCommunity
                    && session.getUserPermissions().editBroadcast) {
                if (DsApiConfig.getInstance().getCommunityInfo().enableDivisons)
                    adapter.addResourceItem(
                            R.string.broadcast_select_divisions_groups_members);
                else
                    adapter.addResourceItem(R.string.broadcast_select_groups_members);
            }
            // The hierarchy option depends only on the communitySettings permission.
            if (session.getUserPermissions().communitySettings)
                adapter.addResourceItem(R.string.broadcast_select_organizational_hierarchy);
        } else {
            adapter.addResourceItem(R.string.broadcast_select_manager_direct_reports);
            adapter.addResourceItem(R.string.broadcast_select_manager_extended_reports);
            adapter.addResourceItem(R.string.broadcast_select_manager_organization);

            binding.reportingManagerLabel.setVisibility(View.VISIBLE);
            // Only the prefix and the space after it are bold; popSpan ends the bold before the
            // manager's name is appended.
            binding.reportingManagerLabel.setText(
                    new SenderInfo()
                            .pushSpan(new StyleSpan(Typeface.BOLD))
                            .append(getString(R.string.broadcast_selected_organization_organizational_manager_prefix))
                            .append(" ")
                            .popSpan()
                            .append(DataStore.getUser(String.valueOf(params.timestamp)).name)
                            .build()
            );
        }
        binding.selectionOptionsList.setAdapter(adapter);
        binding.selectionOptionsList.setOnItemClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Items are matched by their long id, cast to int, against the string resources passed to
        // addResourceItem. The id each item reports must therefore be that resource. Own and
        // manager variants share a search type.
        switch ((int) l) {
            case R.string.broadcast_select_direct_reports:
            case R.string.broadcast_select_manager_direct_reports:
                openSearch(DsApiEnums.OrganizationalSearchTypeEnum.DirectReports);
                break;
            case R.string.broadcast_select_extended_reports:
            case R.string.broadcast_select_manager_extended_reports:
                openSearch(DsApiEnums.OrganizationalSearchTypeEnum.ExtendedReports);
                break;
            case R.string.broadcast_select_organization:
            case R.string.broadcast_select_manager_organization:
                openSearch(DsApiEnums.OrganizationalSearchTypeEnum.FullOrganization);
                break;
            case R.string.broadcast_select_divisions_groups_members:
                // Clearing subject stops a search type left by an earlier organizational choice
                // from carrying into the division and group path. For example, picking direct
                // reports, backing out, then picking groups sends a null subject.
                params.subject = null;
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit,
                                R.anim.slide_right_enter, R.anim.slide_right_exit)
                        .replace(R.id.container,
                                BroadcastSelectDivisionsFragment.newInstance(params))
                        .addToBackStack(BroadcastSelectDivisionsFragment.TAG)
                        .commit();
                break;
            case R.string.broadcast_select_groups_members:
                params.subject = null;
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit,
                                R.anim.slide_right_enter, R.anim.slide_right_exit)
                        .replace(R.id.container,
                                BroadcastSelectGroupsFragment
                                        .newInstance(params))
                        .addToBackStack(BroadcastSelectGroupsFragment.TAG)
                        .commit();
                break;
            // The hierarchy path leaves subject as it was.
            case R.string.broadcast_select_organizational_hierarchy:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit,
                                R.anim.slide_right_enter, R.anim.slide_right_exit)
                        .replace(R.id.container, BroadcastSelectHierarchyFragment.newInstance(params))
                        .addToBackStack(BroadcastSelectHierarchyFragment.TAG)
                        .commit();
                break;
            default:
                break;
        }
    }

    private void openSearch(DsApiEnums.OrganizationalSearchTypeEnum searchType) {
        // Stores the enum constant's name, for example DirectReports becomes "DirectReports",
        // before the compose screen is opened with params.
        params.subject = searchType.name();
        BroadcastComposeHelper.showComposeFragment(getHostActivity(), false, params);
    }
}
