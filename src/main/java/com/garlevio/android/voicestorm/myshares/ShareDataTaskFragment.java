/*
 * A retained fragment with no UI that runs network fetches for the shares screens on AsyncTasks
 * and returns each response through a FragmentCallback. Callers get one instance per fragment
 * manager from obtainRetained, then call a fetch method. Each fetch makes its API call and logs
 * the response in doInBackground. In onPostExecute it passes delivery to runOrQueue, and the
 * callback then runs against the fragment manager current at that time. Because the instance is
 * retained, it survives configuration changes while a task is running.
 */
package com.garlevio.android.voicestorm.myshares;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.BaseTaskFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiPostComments;
import com.garlevio.dsapi.v1.type.DsApiPostStream;
import com.garlevio.dsapi.v1.type.DsApiScheduledShares;

import java.util.List;

public class ShareDataTaskFragment extends BaseTaskFragment {
    public static final String TASK_FRAGMENT_TAG = ShareDataTaskFragment.class.getName() + ".FRAGMENT_TAG";

    public static ShareDataTaskFragment obtainRetained(FragmentManager fragmentManager) {
        // Looks the instance up by tag, so repeated calls on the same manager share one task
        // fragment.
        ShareDataTaskFragment result = (ShareDataTaskFragment) fragmentManager.findFragmentByTag(TASK_FRAGMENT_TAG);
        if (null == result) {
            result = new ShareDataTaskFragment();
            // Retaining keeps the instance, and the tasks it started, across activity recreation.
            result.setRetainInstance(true);
            // commit is scheduled rather than run at once, so the new instance is returned before
            // the transaction has been applied.
            fragmentManager.beginTransaction().add(result, TASK_FRAGMENT_TAG).commit();
        }
        return result;
    }

    /**
     * Fetches comments for the given user. The paging and filter arguments are passed as they
     * stand.
     */
    public void fetchUserComments(final long userId, final FragmentCallback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiPostComments>>() {
            @Override
            protected DsApiResponse<DsApiPostComments> doInBackground(Void... params) {
                // Runs on a background thread; request makes the blocking API call and logs its
                // result.
                return request(params);
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiPostComments> result) {
                // Runs on the main thread once the call finishes, and hands the response to
                // deliver.
                deliver(result);
            }

            protected DsApiResponse<DsApiPostComments> request(Void... params) {
                DsApiResponse<DsApiPostComments> response =
                        ApiCalls.getUserComments(userId,
                                0, 50,
                                2);
                ApiResponses.logResponse("GetSharesTaskFragment", "getUserComments", response);
                return response;
            }

            protected void deliver(final DsApiResponse<DsApiPostComments> response) {
                // runOrQueue decides when the runnable runs. The fragment manager is read inside
                // run, not when the task starts.
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        // The response is the only argument passed to the named callback method.
                        callback.invokeWithManager(getFragmentManager(), new Object[]{response});
                    }
                });
            }
        }.execute();
    }

    /**
     * The long parameter is not read; the request passes null for both of its arguments.
     */
    public void fetchScheduledShares(final long ignored, final FragmentCallback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiScheduledShares>>() {
            @Override
            protected DsApiResponse<DsApiScheduledShares> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiScheduledShares> result) {
                deliver(result);
            }

            protected DsApiResponse<DsApiScheduledShares> request(Void... params) {
                // Both arguments are cast to pick the matching overload of shareGetScheduled.
                DsApiResponse<DsApiScheduledShares> response =
                        ApiCalls.shareGetScheduled((Long) null, (List) null);
                ApiResponses.logResponse("GetScheduledSharesTaskFragment", "shareGetScheduled", response);
                return response;
            }

            protected void deliver(final DsApiResponse<DsApiScheduledShares> response) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeWithManager(getFragmentManager(), new Object[]{response});
                    }
                });
            }
        }.execute();
    }

    public void fetchUserPosts(final FragmentCallback callback) {
        // The user id is read on the calling thread before the task starts, and the background
        // request uses that captured value.
        final long userId = DsApiSession.getInstance().getUserId();
        new AsyncTask<Void, Void, DsApiResponse<DsApiPostStream>>() {
            @Override
            protected DsApiResponse<DsApiPostStream> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiPostStream> result) {
                deliver(result);
            }

            // Requests the user's posts with the arguments as they stand and logs the response
            // under its own tag.
            protected DsApiResponse<DsApiPostStream> request(Void... params) {
                DsApiResponse<DsApiPostStream> response =
                        ApiCalls.getUserPosts(userId, 209,
                        false, 0, 50);
                ApiResponses.logResponse("SubmittedTaskFragment", "getUserPosts", response);
                return response;
            }

            // Delivered in the same way as the other fetches: queued through runOrQueue, then
            // passed as the single callback argument.
            protected void deliver(final DsApiResponse<DsApiPostStream> response) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeWithManager(getFragmentManager(), new Object[]{response});
                    }
                });
            }
        }.execute();
    }

    /**
     * Fetches comments for one post. The paging and flag arguments are passed as they stand.
     */
    public void fetchPostComments(final String postId, final FragmentCallback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiPostComments>>() {
            @Override
            protected DsApiResponse<DsApiPostComments> doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiPostComments> result) {
                deliver(result);
            }

            protected DsApiResponse<DsApiPostComments> request(Void... params) {
                // postId is captured from the method parameter, so each task uses the id it was
                // started with.
                DsApiResponse<DsApiPostComments> response =
                        ApiCalls.getPostComments(postId, 0, 25,
                                255,
                                true);
                ApiResponses.logResponse("SubmittedTaskFragment", "getPostComments", response);
                return response;
            }

            protected void deliver(final DsApiResponse<DsApiPostComments> response) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeWithManager(getFragmentManager(), new Object[]{response});
                    }
                });
            }
        }.execute();
    }
}
