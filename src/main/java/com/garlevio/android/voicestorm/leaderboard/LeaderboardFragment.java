package com.garlevio.android.voicestorm.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.LeaderboardSpinnerAdapter;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.databinding.FragmentLeaderboardBinding;
import com.garlevio.android.voicestorm.databinding.LeaderboardItemBinding;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiLeaderboard;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardRanking;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboards;

import java.util.List;
import java.util.Map;

/**
 * Leaderboard rankings fragment
 */
public class LeaderboardFragment extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener,
    AdapterView.OnItemSelectedListener {

  public static final String FRAGMENT_TAG =
      LeaderboardFragment.class.getName() + ".FRAGMENT_TAG";

  /**
   * Number of API requests in flight. The swipe-refresh indicator stops only when this reaches 0.
   */
  private int pendingRequests;

  private FragmentLeaderboardBinding binding;



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    setMenuVisibility(true);
  }



  /**
   * Changes the view's existing layout params in place, so the view must already have them, for
   * example from inflation. Setting them again triggers a new layout.
   */
  static void setColumnWidth(View view, int width) {
    android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
    lp.width = width;
    view.setLayoutParams(lp);
  }


  /**
   * Creates the fragment view
   * @param inflater to build the views
   * @param container - the container
   * @param savedInstanceState - saved state
   * @return the fragment view
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = FragmentLeaderboardBinding.inflate(inflater, container, false);
    binding.setHandler(this);


    binding.swipeRefresh.setColorSchemeColors(VoiceStormApp.getPrimaryColor());
    binding.swipeRefresh.setOnRefreshListener(this);

    final RankingAdapter adapter = new RankingAdapter(getContext());
    binding.setAdapter(adapter);

    // The header row's rank and points columns take the widths the adapter measures for its rows,
    // so the header lines up with them. The adapter measures inside the list's layout pass, so the
    // header takes them after that pass, and is laid out again with them.
    adapter.setColumnWidthListener(new RankingAdapter.ColumnWidthListener() {
      @Override
      public void onColumnWidthsChanged(final int rankWidth, final int pointsWidth) {
        binding.getRoot().post(new Runnable() {
          @Override
          public void run() {
            setColumnWidth(binding.leaderboardItem.rankView, rankWidth);
            setColumnWidth(binding.leaderboardItem.pointsView, pointsWidth);
          }
        });
      }
    });

    // getLong returns 0 when the key is absent. Only a positive ID replaces the stored selection,
    // so otherwise the previous selection is kept.
    long preselect = getOwnArguments().getLong("com.garlevio.android.voicestorm.LeaderboardId");
    if (0 < preselect)
      DataStore.setSelectedLeaderboardId(preselect);
    fetchAll();
    return binding.getRoot();
  }



  /**
   * get the leaderboards & user summaries
   */
  @CallbackKeep
  private void fetchAll() {
    // Reset here. Each request started below adds one, and each of its callbacks removes one
    // through onRequestFinished.
    pendingRequests = 0;

    // The flag is cleared before the request so re-entry does not fetch twice. If the list is not
    // stale, the spinner is filled from cached data now; otherwise onLeaderboards fills it.
    if (DataStore.isLeaderboardsStale()) {
      DataStore.setLeaderboardsStale(false);

      FragmentCallback fcb = FragmentCallback.create("onLeaderboards")
          .attachFragment(this);

      LeaderboardTaskFragment.getOrCreate(this.getFragmentManager())
          .fetchLeaderboards(fcb);
      pendingRequests++;

    } else {
      populateSpinner(DataStore.getSelectedLeaderboardId());
    }

    // Runs alongside the leaderboard request, not after it.
    if (DataStore.isUserRankingsStale()) {
      DataStore.setUserRankingsStale(false);

      FragmentCallback fcb = FragmentCallback.create("onUserRankings")
          .attachFragment(this);

      LeaderboardTaskFragment.getOrCreate(this.getFragmentManager())
          .fetchUserRankings(fcb);
      pendingRequests++;
    }

    // Rankings need a selected leaderboard. An ID of 0 or below, including the Long.MIN_VALUE used
    // for no selection, skips the request.
    if (DataStore.isRankingsStale() && 0 < DataStore.getSelectedLeaderboardId()) {
      fetchRankings();
    }
  }



  /**
   * Get the rankings for the selected leaderboard
   */
  private void fetchRankings() {
    // The flag is cleared first, because refreshRankings decides from it whether to fetch.
    DataStore.setRankingsStale(false);

    LeaderboardTaskFragment taskFragment = LeaderboardTaskFragment.getOrCreate(this.getFragmentManager());

    FragmentCallback fcb = FragmentCallback.create("onLeaderboardRankings")
        .attachFragment(this);

    taskFragment.fetchLeaderboardRankings(DataStore.getSelectedLeaderboardId(), fcb);
    pendingRequests++;
  }



  /**
   * When a leaderboard is chosen, we'll refresh both the rankings & the user header.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The user header and rankings follow the new selection. refreshRankings fetches only if
    // DataStore reports the rankings stale.
    DataStore.setSelectedLeaderboardId(id);
    updateUserRow();
    refreshRankings();
  }


  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Long.MIN_VALUE marks "no selection". The fetchAll guard rejects it because it is not
    // positive.
    DataStore.setSelectedLeaderboardId(Long.MIN_VALUE);
    refreshRankings();
    updateUserRow();
  }



  @CallbackKeep
  private void onLeaderboards(DsApiResponse<DsApiLeaderboardList> response) {
    if (ApiResponses.isSuccessful(response)) {
      DataStore.setLeaderboards(response.result.leaderboards);
      populateSpinner(DataStore.getSelectedLeaderboardId());
    } else {
      handleApiError(true, getString(R.string.leaderboard_load_error_default), createCallback("fetchAll"), response.error);
    }
    // Called on failure as well as success, so the refresh indicator still stops after an error.
    onRequestFinished();
  }



  @CallbackKeep
  private void onUserRankings(DsApiResponse<DsApiUserLeaderboards> response) {
    if (ApiResponses.isSuccessful(response)) {
      DataStore.setUserLeaderboards(response.result.leaderboards);
      updateUserRow();
    } else {
      handleApiError(true, getString(R.string.leaderboard_load_error_default), createCallback("fetchAll"), response.error);
    }
    onRequestFinished();
  }



  /**
   * Process rankings, if found
   * @param response to call
   */
  @CallbackKeep
  private void onLeaderboardRankings(DsApiResponse<DsApiLeaderboardRanking> response) {
    if (ApiResponses.isSuccessful(response)) {
      DataStore.setRankings(response.result.rankings);
      refreshRankings();
    } else {
      handleApiError(true, getString(R.string.leaderboard_load_error_default), createCallback("fetchAll"), response.error);
    }
    onRequestFinished();
  }



  /**
   * Populates the list of leaderboards from the data store.
   */
  private void populateSpinner(long selectedIfPresent) {
    // invalidate the action bar title, so that it doesn't obscure the spinner
    getActivity().setTitle(null);
    // The toolbar's spinner, added on first use; without a toolbar nothing is bound.
    Spinner spinner = LeaderboardSpinnerAdapter.createSpinner(hostActivity);
    if (spinner != null) {
      spinner.setAdapter(new LeaderboardSpinnerAdapter<DsApiLeaderboard>(
          hostActivity.getSupportActionBar().getThemedContext(),
          DataStore.getLeaderboards(),
          true,
          new LeaderboardSpinnerAdapter.LabelProvider<DsApiLeaderboard>() {
            @Override
            public CharSequence getLabel(DsApiLeaderboard item) {
              return item.title;
            }


            @Override
            public long getId(DsApiLeaderboard item) {
              return item.leaderboardId;
            }
          }
      ));
      // Only positive IDs are preselected, and the ID is converted to the leaderboard's list
      // position.
      if (0 < selectedIfPresent)
        spinner.setSelection(DataStore.getLeaderboardPosition(selectedIfPresent));
      spinner.setOnItemSelectedListener(this);
    }
  }



  /**
   * Fetches the rankings again if they are stale; otherwise resets the column widths so the
   * current rankings are laid out anew.
   */
  private void refreshRankings() {
    // When the rankings are current, resetting the widths forces every row to rebind and remeasure
    // for the newly chosen leaderboard.
    if (DataStore.isRankingsStale()) {
      fetchRankings();
    } else {
      binding.getAdapter().resetColumnWidths();
    }
  }



  /**
   * Shows the current user's row for the selected leaderboard, if the user is a member of it.
   */
  private void updateUserRow() {
    long interestingLeaderboardId = DataStore.getSelectedLeaderboardId();
    // The header shows only if the user is a member of the selected leaderboard; otherwise it is
    // cleared.
    DsApiUserLeaderboardMember m = DataStore.getUserLeaderboardMember(interestingLeaderboardId);
    if (m != null) {
      DsApiLeaderboardUser ul = new DsApiLeaderboardUser();
      ul.leaderboardId = m.leaderboardId;
      ul.title = m.title;
      // The membership gives rank, points and title, but the user object always comes from the
      // session.
      ul.user = DsApiSession.getInstance().getUser();
      ul.rank = m.rank;
      ul.points = m.points;
      binding.setUser(ul);

      DsApiLeaderboard l = DataStore.getLeaderboard(interestingLeaderboardId);
      if (l != null) {
        // All-time leaderboards show their creation date; other durations show their start date.
        CharSequence formattedDate = DateFormatter.Display.format(
            l.getDuration() == DsApiEnums.DurationEnum.AllTime ?
                l.createdDate : l.startDate);
        binding.setSearchQuery(getString(R.string.leaderboard_date_format, formattedDate));
      }
    } else {
      binding.setUser((DsApiLeaderboardUser) null);
    }
  }



  @Override
  public void onRefresh() {
    // All three datasets are marked stale, so fetchAll starts up to three requests and resets the
    // counter first.
    DataStore.setLeaderboardsStale(true);
    DataStore.setUserRankingsStale(true);
    DataStore.setRankingsStale(true);
    fetchAll();
  }



  private void onRequestFinished() {
    pendingRequests--;
    // The "0 >=" test also covers a negative count. This happens when a callback arrives after
    // fetchAll has reset the counter to 0.
    if (0 >= pendingRequests)
      binding.swipeRefresh.setRefreshing(false);
  }


  /**
   * Retrieves imagery for a highlighted user row. Note that at the moment, that is globally linked
   * to the user of this device.
   * @param u - record the displayed row is based on
   * @return Either a Java `null` or a map of image id to the actual imagery.
   */
  public static Map<String, DsApiImageInfo> getProfilePictures(DsApiLeaderboardUser u) {
    Map<String, DsApiImageInfo> result;
    if (u == null || u.user == null) {
      result = null;
    } else {
      DsApiSession session = DsApiSession.getInstance();
      // For the session's own user, the session's pictures are used instead of those embedded in
      // the ranking record.
      result = (session.getUserId() == u.user.id) ?
          session.getProfilePictureImages() :
          u.user.profilePictureImages;
    }
    return result;
  }



  public static String getUserDisplayName(@NonNull Context context, DsApiUser user) {
    return user == null ? null : DsApiSession.getDisplayName(context, user);
  }



  /**
   * Handles display of rankings for a leaderboard.
   * <p>
   * To avoid having to recompute column widths, each view holder will lay out its own columns,
   * delegating to the adapter for previously-computed column widths. clients can provide an
   * optional, late-binding listener to be notified when computed values are available
   * or a new set is computed.</p>
   */
  public static class RankingAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    private ColumnWidthListener listener;

    /**
     * A width of 0 means "not yet measured". Widths are shared by all view holders so every row's
     * columns line up.
     */
    private int rankColumnWidth = 0;

    private int pointsColumnWidth = 0;

    private long currentUserId;


    public RankingAdapter(Context context) {
      // Captured once at construction. Rows are highlighted by comparing each ranked user against
      // this ID.
      this.currentUserId = DsApiHelper.getInstance(context).getSession().getUserId();
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      // item IDs are the IDs of the ranked users
      setHasStableIds(true);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new RankingViewHolder(LeaderboardItemBinding.inflate(inflater, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Every bind reads DataStore directly, so any change there needs notifyDataSetChanged to
      // show.
      List<DsApiLeaderboardUser> rankings = DataStore.getRankings();
      if (rankings != null) {
        DsApiLeaderboardUser ranking = rankings.get(position);
        ((RankingViewHolder) holder).bind(ranking);
      }
    }


    @Override
    public int getItemCount() {
      List<DsApiLeaderboardUser> rankings = DataStore.getRankings();
      return rankings == null ? 0 : rankings.size();
    }


    @Override
    public long getItemId(int position) {
      long rv;

      List<DsApiLeaderboardUser> rankings = DataStore.getRankings();
      if (0 <= position && rankings != null && rankings.size() > position) {
        // Each ranking is expected to carry a user. Stable IDs assume every user appears only once
        // in the list.
        rv = rankings.get(position).user.id;
      } else {
        // Sentinel ID for positions outside the current rankings.
        rv = Long.MIN_VALUE;
      }

      return rv;
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      ((RankingViewHolder) holder).clear();
    }



    public void resetColumnWidths() {
      // Zero widths make the next bind remeasure. notifyDataSetChanged rebinds every visible row.
      rankColumnWidth = pointsColumnWidth = 0;
      this.notifyDataSetChanged();
    }



    public void setColumnWidthListener(ColumnWidthListener l) {
      this.listener = l;
      // A listener set after measuring is told the current widths at once.
      if ((0 < rankColumnWidth) || (0 < pointsColumnWidth))
        listener.onColumnWidthsChanged(rankColumnWidth, pointsColumnWidth);
    }



    public interface ColumnWidthListener {
      void onColumnWidthsChanged(int rankWidth, int pointsWidth);
    }

    /**
     * Holds the views of one ranking row.
     */
    private class RankingViewHolder extends RecyclerView.ViewHolder {

      private final LeaderboardItemBinding binding;



      RankingViewHolder(LeaderboardItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        this.binding.setUserName(null);
        // New holders take widths already measured, so a freshly created row matches the existing
        // ones.
        applyColumnWidths();
      }



      void bind(DsApiLeaderboardUser user) {
        binding.setUser(user);
        if (currentUserId == user.user.id) {
          // if the current user, enable the highlighted background
          int pointsColor = ContextCompat.getColor(context, R.color.leaderboard_hilite);
          // A non-null color highlights the current user's row; null turns the highlight off for
          // recycled rows.
          binding.setPoints(pointsColor);
        } else {
          // if not current user, disable by setting points to null
          binding.setPoints(null);
        }
        // Set the column widths both dictated by the text in the table.

        if (rankColumnWidth <= 0 || pointsColumnWidth <= 0) {
          // Only useful in these cases.
          measureColumns();
        }

        applyColumnWidths();
      }



      void measureColumns() {
        List<DsApiLeaderboardUser> rankings = DataStore.getRankings();
        if (rankings != null) {
          TextPaint p;
          DsApiLeaderboardUser ranking;

          p = binding.pointsView.getPaint();
          // Runs only while binding a row, so the list has at least one entry. It relies on rank
          // order, as requested in fetchLeaderboardRankings: the first row has the most points and
          // the last row the highest rank.
          ranking = rankings.get(0); // max is always first
          // The text width in pixels of the largest points value, rounded to an int.
          pointsColumnWidth = Math.round(p.measureText(Long.toString(ranking.points)));

          p = binding.rankView.getPaint();
          ranking = rankings.get(rankings.size() - 1);  // max rank is ALWAYS on the last row
          rankColumnWidth = Math.round(p.measureText(formatString(R.string.leaderboard_rank_format, ranking.rank)));

          if (listener != null)
            listener.onColumnWidthsChanged(rankColumnWidth, pointsColumnWidth);
        }
      }



      String formatString(@StringRes int formatId, Object... args) {
        // Uses the default locale of String.format.
        return String.format(context.getString(formatId), args);
      }



      void applyColumnWidths() {
        // A width of 0 leaves the layout's own width in place.
        if (0 < rankColumnWidth)
          setColumnWidth(binding.rankView, rankColumnWidth);
        if (0 < pointsColumnWidth)
          setColumnWidth(binding.pointsView, pointsColumnWidth);
      }



      void clear() {
        binding.setUser((DsApiLeaderboardUser) null);
      }
    }
  }
}
