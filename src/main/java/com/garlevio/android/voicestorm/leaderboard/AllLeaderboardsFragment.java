package com.garlevio.android.voicestorm.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseRefreshFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.databinding.AllLeaderboardBinding;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiLeaderboard;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboards;

import java.util.List;
import java.util.Map;

/**
 * Display All Leaderboards list fragment.
 */

public class AllLeaderboardsFragment extends BaseRefreshFragment {

  Button showMoreButton;
  /**
   * Number of leaderboard rows drawn. "Show more" raises it to the full list size.
   */
  int displayLimit = 5; // start at five items


  /**
   * Creates the fragment
   * @param inflater inflates the views
   * @param container - container
   * @param bundle - saved state
   * @return the view
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
    View view = super.onCreateView(inflater, container, bundle);

    // attach the xml
    setContentLayout(R.layout.fragment_all_leaderboards);

    showMoreButton = (Button) findView(R.id.show_more_leaderboards);

    // start refresh process by showing loading
    showStatus(getString(R.string.progress_bar_loading), true);
    // Loading goes one request at a time. Each successful callback re-enters updateLeaderboards
    // until nothing is stale, and then the rows are drawn.
    updateLeaderboards();
    return view;
  }



  /**
   * Updates the Leaderboards
   */
  @CallbackKeep
  private void updateLeaderboards() {
    // The stale flag is cleared before the request so that re-entering here does not start the
    // same fetch twice. The leaderboard list always loads before the user's rankings.
    if (DataStore.isLeaderboardsStale()) {
      DataStore.setLeaderboardsStale(false);
      LeaderboardTaskFragment.getOrCreate(getFragmentManager())
          .fetchLeaderboards(createCallback("onLeaderboards"));
    } else if (DataStore.getUserId() > 0 && DataStore.isUserRankingsStale()) {
      DataStore.setUserRankingsStale(false);
      LeaderboardTaskFragment.getOrCreate(getFragmentManager())
          .fetchUserRankings(createCallback("onUserRankings"));
    } else {
      // we have the leaderboards, so display them
      showLeaderboards();
    }
  }



  /**
   * Response with leaderboard data
   * @param r api response
   */
  @CallbackKeep
  private void onLeaderboards(DsApiResponse<DsApiLeaderboardList> r) {
    // On success the list is stored and updateLeaderboards runs again to move on to the next stale
    // item or to display.
    if (ApiResponses.isSuccessful(r)) {
      DataStore.setLeaderboards(r.result.leaderboards);
      updateLeaderboards();
    } else {
      DataStore.setLeaderboardsStale(true);
      // If handleApiError does not take the error, an inline message is shown in the status area
      // instead. Its retry callback re-runs updateLeaderboards.
      if (!handleApiError(true, getString(R.string.profile_load_error_default), createCallback("updateLeaderboards"), r.error)) {
        String msg = ErrorMessages.buildMessage(getContext(),
            R.string.leaderboard_load_error_default,
            new DsApiError[]{r.error});
        showStatus(msg, false);
      }
    }
  }


  /**
   * Response with user ranks
   * @param r - api response with list of ranks
   */
  @CallbackKeep
  private void onUserRankings(DsApiResponse<DsApiUserLeaderboards> r) {
    if (ApiResponses.isSuccessful(r)) {
      DataStore.setUserLeaderboards(r.result.leaderboards);
      updateLeaderboards();
    } else {
      DataStore.setUserRankingsStale(true);
      if (!handleApiError(true, getString(R.string.profile_load_error_default), createCallback("updateLeaderboards"), r.error)) {
        String msg = ErrorMessages.buildMessage(getContext(),
            R.string.leaderboard_load_error_default,
            new DsApiError[]{r.error});
        showStatus(msg, false);
      }
    }
  }


  /**
   * Swipe to refresh
   */
  @Override
  public void onRefresh() {
    // This marks the leaderboard list, the user's memberships and the rankings stale.
    super.onRefresh();
    DataStore.setLeaderboardsStale(true);
    DataStore.setUserRankingsStale(true);
    DataStore.setRankingsStale(true);
    updateLeaderboards();
  }


  /**
   * Finally - display them
   */
  private void showLeaderboards() {
    showStatus(null, false);  // hide loading view
    // Rows are drawn only when the list and, for a signed-in user, the user's memberships are
    // current. Otherwise control goes back to fetching.
    if (!(DataStore.isLeaderboardsStale()
        || (DataStore.getUserId() > 0 && DataStore.isUserRankingsStale()))) {
      // list of all leaderboards
      final List<DsApiLeaderboard> leaderboards = DataStore.getLeaderboards();
      // the user's memberships, keyed by leaderboard ID
      final Map<Long, DsApiUserLeaderboardMember> userLeaderboardIdMap = DataStore.getUserLeaderboardMap();
      // the container that holds the leaderboard rows
      ViewGroup tableView = (ViewGroup) findView(R.id.all_leaderboards_table);
      // Rows are rebuilt from scratch on every pass, so "show more" and refresh never duplicate
      // them.
      tableView.removeAllViews();
      // display the limit listed
      for (int i = 0; i < displayLimit && i < leaderboards.size(); i++) {
        // inflate and bind the data
        AllLeaderboardBinding binding = AllLeaderboardBinding.inflate(
            LayoutInflater.from(getContext()), tableView, true);

        // userMember is null when there is no membership map or the user is not in this
        // leaderboard.
        binding.setUserMember(userLeaderboardIdMap == null
            ? null
            : userLeaderboardIdMap.get(leaderboards.get(i).leaderboardId));

        binding.setLeaderboard(leaderboards.get(i));
        binding.setListener(this);
      }

      // hide any error messages
      MessageUtils.hideMessages((ViewGroup) getContentView());

      // display and configure show more button if there's more
      if (leaderboards.size() > displayLimit) {
        showMoreButton.setVisibility(View.VISIBLE);
        // set text and action to display ALL rather than some
        showMoreButton.setText(getString(R.string.all_leaderboards_show_more));
        showMoreButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Uses the list captured when this button was configured.
            displayLimit = leaderboards.size();
            // Nothing is stale at this point, so this just redraws with the new limit.
            updateLeaderboards();
          }
        });
      } else {
        showMoreButton.setVisibility(View.GONE);
      }

    } else {
      // in the process of updating
      updateLeaderboards();
    }
  }



  /**
   * Clicked a leaderboard
   * @param v view that has the tag with id
   */
  @CallbackKeep
  public void onLeaderboardClick(View v) {
    // The row's tag is expected to hold its DsApiLeaderboard. Untagged views are ignored. The
    // extra key must match the one LeaderboardFragment reads.
    Object t = v.getTag();
    if (t != null) {
      DsApiLeaderboard leaderboard = (DsApiLeaderboard) t;
      ActivityNavigator.launch((Context) this.getActivity(),
          ActivityNavigator.Destination.Leaderboard,
          BundleBuilder.create(new String[0])
              .putLong("com.garlevio.android.voicestorm.LeaderboardId", leaderboard.leaderboardId)
              .build());
    }
  }

}
