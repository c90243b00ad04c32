/*
 * Runs the three leaderboard API requests, each in its own AsyncTask: the list of leaderboards,
 * the signed-in user's memberships, and one leaderboard's rankings. Each response goes back to the
 * requesting fragment through a FragmentCallback. The UI fragments reach a single tagged instance
 * through getOrCreate, and that instance is kept across configuration changes. Each response is
 * logged on the worker thread. It is then passed on the main thread inside runWhenAttached, as the
 * callback's only argument, together with this fragment's current fragment manager.
 */
package com.garlevio.android.voicestorm.leaderboard;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.BaseUiTaskFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardRanking;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboards;

/**
 * Retained fragment that runs the leaderboard API requests
 */
public class LeaderboardTaskFragment extends BaseUiTaskFragment {

  public static final String FRAGMENT_TAG =
      LeaderboardTaskFragment.class.getName() + ".FRAGMENT_TAG";

  /**
   * Looks the fragment up by FRAGMENT_TAG and creates and adds one only when none is found, so
   * callers share one instance per fragment manager. The fragment has no view; it is added by tag
   * alone.
   */
  public static LeaderboardTaskFragment getOrCreate(FragmentManager fcmgr) {
    LeaderboardTaskFragment fragment = (LeaderboardTaskFragment) fcmgr.findFragmentByTag(FRAGMENT_TAG);
    if (null == fragment) {
      fragment = new LeaderboardTaskFragment();
      // A retained instance survives the host activity being recreated, so callers keep finding it
      // by tag.
      fragment.setRetainInstance(true);
      fcmgr.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
    }
    return fragment;
  }


  /**
   * Leaderboard list
   * @param callback related fragment
   */
  public void fetchLeaderboards(final FragmentCallback callback) {
    // THREAD_POOL_EXECUTOR lets this request run alongside the other fetches. Plain execute would
    // queue them one after another on AsyncTask's serial executor.
    new AsyncTask<Void, Void, DsApiResponse<DsApiLeaderboardList>>() {

      @Override
      protected DsApiResponse<DsApiLeaderboardList> doInBackground(Void... voids) {
        final DsApiResponse<DsApiLeaderboardList> response = ApiCalls.getLeaderboards();
        ApiResponses.logResponse("LeaderboardTaskFragment",
            "getLeaderboards", response);
        return response;
      }


      @Override
      protected void onPostExecute(final DsApiResponse<DsApiLeaderboardList> response) {
        // onPostExecute runs on the main thread, so the callback below also runs there.
        deliverResult(response);
      }


      protected void deliverResult(final DsApiResponse<DsApiLeaderboardList> response) {
        LeaderboardTaskFragment.this.runWhenAttached(new Runnable() {
          @Override
          public void run() {
                // The response is wrapped as a one-element argument array. The callbacks shown,
                // such as onLeaderboards, each take a single DsApiResponse parameter.
                callback.invokeWithManager(LeaderboardTaskFragment.this.getFragmentManager(), new Object[]{response});
          }
        });
      }

    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }



  /**
   * For currently logged in user ID get a list of leaderboards
   * @param callback - of the fragment that started this process
   */
  public void fetchUserRankings(final FragmentCallback callback) {
    new AsyncTask<Void, Void, DsApiResponse<DsApiUserLeaderboards>>() {

      @Override
      protected DsApiResponse<DsApiUserLeaderboards> doInBackground(Void... voids) {
        // The user ID is read from the session when the task runs on the worker thread, not when
        // fetchUserRankings is called.
        final DsApiResponse<DsApiUserLeaderboards> response =
            ApiCalls.getUserLeaderboards(DsApiSession.getInstance().getUserId());
        ApiResponses.logResponse("LeaderboardTaskFragment", "getUserRankings", response);
        return response;
      }

      @Override
      protected void onPostExecute(final DsApiResponse<DsApiUserLeaderboards> response) {
        deliverResult(response);
      }

      protected void deliverResult(final DsApiResponse<DsApiUserLeaderboards> response) {
        LeaderboardTaskFragment.this.runWhenAttached(new Runnable() {
          @Override
          public void run() {
                callback.invokeWithManager(LeaderboardTaskFragment.this.getFragmentManager(), new Object[]{response});
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }



  /**
   * Rankings, given a specified Leaderboard
   * @param leaderboardId ID of leaderboard
   * @param callback portal back to fragment that requested this op
   */
  public void fetchLeaderboardRankings(final long leaderboardId, final FragmentCallback callback) {
    new AsyncTask<Void, Void, DsApiResponse<DsApiLeaderboardRanking>>() {

      @Override
      protected DsApiResponse<DsApiLeaderboardRanking> doInBackground(Void... voids) {
        // The rankings are requested sorted by rank. RankingAdapter in LeaderboardFragment
        // measures the points column from the first row and the rank column from the last row, so
        // it relies on this order.
        final DsApiResponse<DsApiLeaderboardRanking> response = ApiCalls.getLeaderboardRankings(
            leaderboardId,
            Integer.valueOf(0),
            Integer.valueOf(200),
            1,
            DsApiEnums.LeaderboardSortModeEnum.Rank);
        ApiResponses.logResponse("LeaderboardTaskFragment", "getLeaderboardRankings", response);
        return response;
      }

      @Override
      protected void onPostExecute(final DsApiResponse<DsApiLeaderboardRanking> response) {
        deliverResult(response);
      }

      protected void deliverResult(final DsApiResponse<DsApiLeaderboardRanking> response) {
        LeaderboardTaskFragment.this.runWhenAttached(new Runnable() {
          @Override
          public void run() {
                // The callback is the one whose method name the caller chose,
                // "onLeaderboardRankings" in LeaderboardFragment.
                callback.invokeWithManager(LeaderboardTaskFragment.this.getFragmentManager(), new Object[]{response});
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

}
