/*
 * Lists the broadcasts the user has sent, fifty at a time, with a button to compose a new one.
 * onCreateView shows the DataStore cache or, when it is stale, requests the first page.
 * fetchManagerBroadcast picks the first-page or next-page request by message type, and the
 * matching callback hands the result to showBroadcasts. A first page replaces the stored list,
 * resets loadedCount and installs a new adapter. A later page, requested when the adapter reaches
 * its last item, is appended to the store and announced as an inserted range. The fragment
 * registers as a tab listener in onCreateView and unregisters in onDestroyView.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.AnalyticsEvent;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.EndlessAdapter;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.SpacingItemDecoration;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseRefreshFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.TabbedNavActivity;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastBinding;
import com.garlevio.android.voicestorm.databinding.ItemManagerBroadcastBinding;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfoList;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.garlevio.dsapi.v1.type.DsApiUserPermissions;
import com.garlevio.dsapi.v1.type.DsApiUserPrivileges;

import java.util.Date;
import java.util.List;

public class ManagerBroadcastFragment extends BaseRefreshFragment implements TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener {
  public static final String FRAGMENT_TAG = ManagerBroadcastFragment.class.getName() + ".FRAGMENT_TAG";

  /**
   * Request codes that tell fetchManagerBroadcast and showBroadcasts whether the first page or a
   * following page is meant; only their being distinct matters.
   */
  private static final int FETCH_BROADCASTS = 131141;
  private static final int FETCH_BROADCASTS_2 = 218151;
  /**
   * Page size sent with each request.
   */
  private static final int limit = 50;
  /**
   * Number of broadcasts shown so far, which is also the offset of the next page; it is static, so
   * its value is shared by every instance of this class.
   */
  private static int loadedCount = 0;
  private FragmentManagerBroadcastBinding binding;
  private FloatingActionButton composeButton;

  public static ManagerBroadcastFragment newInstance() {
    return new ManagerBroadcastFragment();
  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    binding = FragmentManagerBroadcastBinding.inflate(inflater, container, false);
    setContentView(binding.getRoot());

    setHasOptionsMenu(true);

    binding.setBroadcastHandler(this);
    binding.setTextColor(VoiceStormApp.getPrimaryColor());
    binding.broadcastList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    binding.broadcastList.addItemDecoration(
            new SpacingItemDecoration.TopSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin),
                    ObjectUtils.dpToPx(getContext(), 1.0F), ContextCompat.getColor(getContext(), R.color.divider))
    );
    // Inflated against the root for its layout parameters but not attached;
    // addFloatingActionButton places it.
    composeButton = (FloatingActionButton) inflater.inflate(R.layout.include_fab, (ViewGroup) binding.getRoot(), false);
    composeButton.setBackgroundTintList(ColorStateList.valueOf(VoiceStormApp.getPrimaryColor()));
    composeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openCompose();
      }
    });
    addFloatingActionButton(composeButton);

    binding.broadcastList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Scrolling down hides the button and scrolling up shows it again; the visibility checks
        // keep each call from repeating on every scroll event.
        if (dy > 0 && composeButton.getVisibility() == View.VISIBLE) {
          composeButton.hide();
        } else if (dy < 0 && composeButton.getVisibility() == View.GONE) {
          composeButton.show();
        }
      }
    });
    DsApiUserPermissions userPermissions = DsApiSession.getInstance().getUserPermissions();
    DsApiUserPrivileges userPrivileges = DsApiSession.getInstance().getUserPrivileges();
    DsApiPrivateMobileCommunityInfo communityAreas = DsApiConfig.getInstance().getPrivateMobileCommunityInfo();

    if (!userPermissions.editBroadcast && communityAreas.isOrganizationalHierarchyEnabled && userPrivileges.canManageOrganization) {
    }

    // Stale cache: show a loading message and fetch from offset 0; otherwise reuse the stored list
    // without a request.
    if (DataStore.isManagerBroadcastsStale()) {

      showStatusMessage(getResources().getString(R.string.manager_broadcast_loading_message), true);
      fetchManagerBroadcast(FETCH_BROADCASTS);
    } else {
      List<DsApiBroadcastInfo> broadcastInfo = DataStore.getManagerBroadcasts();
      showBroadcasts(broadcastInfo, FETCH_BROADCASTS);
    }
    ((TabbedNavActivity) getActivity()).addTabListener(this);
    return getContainerView();
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater optionsMenu) {
    super.onCreateOptionsMenu(menu, optionsMenu);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    // The compose item is the only one handled here; anything else goes to the superclass.
    switch (item.getItemId()) {
      case R.id.menu_manager_broadcast_compose:
        handled = true;
        openCompose();
    }

    return handled ? handled : super.onOptionsItemSelected(item);
  }


  @Override
  protected void onShown() {
    super.onShown();
    AnalyticsEvent.ViewedManagerBroadcast.log();
    getActivity().setTitle(getString(R.string.title_activity_manager_broadcast));
  }

  @Override
  public void onRefresh() {
    // Unlike the report screen, every pull reloads the first page with no time limit.
    fetchManagerBroadcast(FETCH_BROADCASTS);
  }

  public void openCompose() {

    // Passes on the VerifyCode extra that the host activity was started with.
    Bundle arguments = BundleBuilder.create().put("com.garlevio.android.voicestorm.VerifyCode", getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode")).build();
    ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.BroadcastCompose, arguments);
  }


  @CallbackKeep
  private void fetchManagerBroadcast(int messageType) {
    switch (messageType) {
      case FETCH_BROADCASTS:
        // The first page always starts at offset 0, the next page at loadedCount. Example: after a
        // first page of 50, the next request asks for 50 from offset 50.
        BroadcastComposeTaskFragment.obtain(getFragmentManager()).getManagerBroadcasts(createCallback("onManagerBroadcasts"), 0, limit);
        break;
      case FETCH_BROADCASTS_2:
        BroadcastComposeTaskFragment.obtain(getFragmentManager()).getManagerBroadcasts(createCallback("onMoreBroadcasts"), loadedCount, limit);
        break;
    }
  }

  @CallbackKeep
  private void onManagerBroadcasts(DsApiResponse<DsApiBroadcastInfoList> response) {
    if (ApiResponses.isSuccessful(response)) {
      showBroadcasts(response.result.broadcasts, FETCH_BROADCASTS);
    } else {
        // The retry callback carries FETCH_BROADCASTS so that a retry repeats the first-page
        // request; the default error text is shown only when handleApiError returns false.
        if (!handleApiError(false,null,createCallback("fetchManagerBroadcast").withArgs(FETCH_BROADCASTS),response.error)) {
          showStatusMessage(getResources().getString(R.string.manager_broadcast_error_default), false);
        }
    }
  }

  @CallbackKeep
  private void onMoreBroadcasts(DsApiResponse<DsApiBroadcastInfoList> response) {
    if (ApiResponses.isSuccessful(response)) {
      // An empty page marks the end of the list, so only the bottom spinner is hidden. This check
      // also means showBroadcasts never receives an empty list for FETCH_BROADCASTS_2.
      if (response.result.broadcasts.size() != 0) {
        showBroadcasts(response.result.broadcasts, FETCH_BROADCASTS_2);
      } else {
        this.findView(R.id.lower_broadcast_loading).setVisibility(View.GONE);
      }
    } else {
     // A retry requests the same next page, since loadedCount is unchanged on failure.
     handleApiError(true,getString(R.string.manager_broadcast_error_default),createCallback("fetchManagerBroadcast").withArgs(FETCH_BROADCASTS_2),response.error);
    }
  }

  private void showBroadcasts(List<DsApiBroadcastInfo> broadcasts, int messageType) {
    // The empty-state layout and the list swap visibility; INVISIBLE keeps the list's layout
    // space.
    binding.contentLayout.setVisibility(broadcasts == null || broadcasts.isEmpty() ? View.VISIBLE : View.GONE);
    binding.broadcastList.setVisibility(broadcasts == null || broadcasts.isEmpty() ? View.INVISIBLE : View.VISIBLE);

    switch (messageType) {
      case FETCH_BROADCASTS:
        // A first page replaces the stored list and clears the status message.
        DataStore.setManagerBroadcasts(broadcasts);
        showStatusMessage(null, false);

        loadedCount = broadcasts == null ? 0 : broadcasts.size();
        if (broadcasts != null && !broadcasts.isEmpty()) {
          // The adapter reads its list from DataStore, so it is built only after the store has
          // been set; an empty result keeps the current adapter.
          BroadcastAdapter broadcastAdapter = new BroadcastAdapter(getActivity());
          binding.broadcastList.setAdapter(broadcastAdapter);
        }
        break;
      case FETCH_BROADCASTS_2:
        // The store receives the page before the adapter is notified.
        DataStore.addManagerBroadcasts(broadcasts);
        this.findView(R.id.lower_broadcast_loading).setVisibility(View.GONE);
        // loadedCount still holds the old size here, which is the index where the page starts, and
        // it is advanced only afterwards. Example: 50 loaded and 30 new gives an insert of 30
        // items at 50, then loadedCount becomes 80.
        binding.broadcastList.getAdapter().notifyItemRangeInserted(loadedCount, broadcasts.size());
        loadedCount += broadcasts.size();
        break;
    }
  }


  @Override
  public void onTabSelected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
    // The list jumps to the top only when the reselected tab holds this fragment.
    if (TabbedNavActivity.tabHoldsClass(tab, this)) {
      binding.broadcastList.scrollToPosition(0);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ((TabbedNavActivity) getActivity()).removeTabListener(this);
  }

  private boolean isEmptySender(DsApiUserOverview userOverview) {
    return userOverview == null || userOverview.userId <= 0;
  }

  /**
   * Adapter over the stored broadcast list that asks for the next page when its last item is
   * reached.
   */
  private class BroadcastAdapter extends EndlessAdapter implements EndlessAdapter.OnLoadMoreListener {

    private final LayoutInflater inflater;
    private List<DsApiBroadcastInfo> broadcasts;

    public BroadcastAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      // Holds the list that DataStore returns at construction; getItemCount and onBindViewHolder
      // both read this list.
      broadcasts = DataStore.getManagerBroadcasts();
      setLoadMoreListener(this);
    }

    @Override
    public void onLastItemReached() {
      // Shows the bottom spinner, which onMoreBroadcasts or showBroadcasts hides again.
      ManagerBroadcastFragment.this.findView(R.id.lower_broadcast_loading).setVisibility(View.VISIBLE);
      fetchManagerBroadcast(FETCH_BROADCASTS_2);
    }

    @Override
    public void onFirstItemReached() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder viewHolder = null;
      // View type 0 is the only one given a holder.
      switch (viewType) {
        case 0:
          viewHolder = new BroadcastViewHolder(ItemManagerBroadcastBinding.inflate(inflater));
          break;
      }
      return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      super.onBindViewHolder(holder, position);
      switch (holder.getItemViewType()) {
        case 0:
          BroadcastViewHolder viewHolder = (BroadcastViewHolder) holder;
          DsApiBroadcastInfo broadcastInfo = broadcasts.get(position);

          if (broadcastInfo != null) {
            viewHolder.bind(broadcastInfo);
          }
      }
    }

    @Override
    public int getItemCount() {
      return broadcasts.size();
    }

    class BroadcastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      /**
       * Zero until bind runs; onClick ignores clicks while it is not positive.
       */
      private long broadcastId;
      private ItemManagerBroadcastBinding binding;

      public BroadcastViewHolder(ItemManagerBroadcastBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        this.binding.getRoot().setOnClickListener(this);
      }

      private void bind(DsApiBroadcastInfo broadcastInfo) {
        broadcastId = broadcastInfo.id;

        // The formatter is a new fragment instance; its formatDate uses only app-wide state, so it
        // works without being attached.
        binding.setFormatter(newInstance());
        binding.setBroadcastInfo(broadcastInfo);
        binding.setUserOverview(broadcastInfo.senderInfo);
        binding.setCommunityInfo(DsApiConfig.getInstance().getCommunityInfo());
        binding.setDate(broadcastInfo.sentDate);
        // Flagged when the broadcast has at least one survey id or at least one newsletter id.
        binding.setFlagged((broadcastInfo.surveyIds != null && broadcastInfo.surveyIds.size() > 0 || (broadcastInfo.newsletterIds != null && broadcastInfo.newsletterIds.size() > 0)));
        bindSender(broadcastInfo);
        bindPriority(broadcastInfo);
      }

      private void bindSender(DsApiBroadcastInfo broadcastInfo) {
        if (isEmptySender(broadcastInfo.senderInfo)) {
          ImageLoader.loadDefault(binding.creatorAvatar);
        } else {
          ImageLoader.loadAvatar(broadcastInfo.senderInfo, binding.onlineIndicator);
        }
      }

      private boolean bindPriority(DsApiBroadcastInfo broadcastInfo) {
        boolean isSet = false;
        int priorityIconId = 0;
        // Normal priority keeps id 0; any other priority looks up "ic_priority_" plus its
        // lowercased name.
        if (broadcastInfo.getPriority() != DsApiEnums.UserNotificationPriorityEnum.Normal) {
          priorityIconId = ObjectUtils.getResourceId(getContext(), "ic_priority_" + broadcastInfo.priority.toLowerCase(), "drawable");
        }

        // Any id not above zero is treated as no icon.
        if (priorityIconId > 0) {
          isSet = true;
          binding.priorityIcon.setVisibility(View.VISIBLE);
          binding.priorityIcon.setImageDrawable(ObjectUtils.getDrawable(getContext(), priorityIconId));
        } else {
          // The drawable is cleared as well because holders are reused for other rows.
          binding.priorityIcon.setImageDrawable(null);
          binding.priorityIcon.setVisibility(View.GONE);
        }

        return isSet;
      }

      @Override
      public void onClick(View v) {
        if (broadcastId > 0) {
          // Opens the report for this broadcast and names this list as the source in VerifyCode.
          Bundle arguments = BundleBuilder.create().put("com.garlevio.android.voicestorm.BroadcastId", broadcastId).
                  put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.ManagerBroadcast.toString()).build();
          ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.ManagerBroadcastReport, arguments);
        }
      }
    }
  }

  public CharSequence formatDate(Date date) {
    // A null date gives an empty string.
    return (date != null) ? DateFormatter.formatDateTime(VoiceStormApp.getInstance(), date.getTime()) : "";
  }

}
