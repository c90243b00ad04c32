package com.garlevio.android.voicestorm.feed;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.BaseTaskFragment;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiPostStream;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinitions;
import com.garlevio.dsapi.v1.type.DsApiSearch;

/**
 * Headless fragment that loads the feed's stream definitions, stream pages and search pages on
 * background threads and hands each response to the given callback.
 */
public class FeedTaskFragment extends BaseTaskFragment {
	public static final String FRAGMENT_TAG = FeedTaskFragment.class.getName() + ".FRAGMENT_TAG";
	private static final String TAG = "FeedTaskFragment";

	public static FeedTaskFragment obtain(FragmentManager fm) {
		FeedTaskFragment frag = (FeedTaskFragment) fm.findFragmentByTag(FRAGMENT_TAG);
		if (frag == null) {
			frag = new FeedTaskFragment();
			frag.setRetainInstance(true);
			fm.beginTransaction().add(frag, FRAGMENT_TAG).commitAllowingStateLoss();
		}
		return frag;
	}

	/**
	 * The callback receives the response.
	 */
	public void loadStreamDefinitions(final Callback callback) {
		new AsyncTask<Void, Void, DsApiResponse<DsApiPostStreamDefinitions>>() {
			@Override
			protected DsApiResponse<DsApiPostStreamDefinitions> doInBackground(Void... params) {
				DsApiResponse<DsApiPostStreamDefinitions> resp = ApiCalls.getPostStreamDefinitions();
				ApiResponses.logResponse(TAG, "getPostStreamDefinitions", resp);
				return resp;
			}

			@Override
			protected void onPostExecute(final DsApiResponse<DsApiPostStreamDefinitions> result) {
				runOrQueue(new Runnable() {
					@Override
					public void run() {
						callback.invoke(getActivity(), result);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The callback receives the stream's ref and the response, after any arguments it holds.
	 */
	public void loadStream(final String streamRef, final int offset, final int limit, final Callback callback) {
		new AsyncTask<Void, Void, DsApiResponse<DsApiPostStream>>() {
			@Override
			protected DsApiResponse<DsApiPostStream> doInBackground(Void... params) {
				DsApiResponse<DsApiPostStream> resp = ApiCalls.getPostStream(streamRef, offset, limit);
				ApiResponses.logResponse(TAG, "getPostStream(" + streamRef + ")", resp);
				return resp;
			}

			@Override
			protected void onPostExecute(final DsApiResponse<DsApiPostStream> result) {
				runOrQueue(new Runnable() {
					@Override
					public void run() {
						callback.invoke(getActivity(), streamRef, result);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The callback receives the query and the response, after any arguments it holds.
	 */
	public void loadSearch(final String query, final Callback callback, final int offset, final int limit) {
		new AsyncTask<Void, Void, DsApiResponse<DsApiSearch>>() {
			@Override
			protected DsApiResponse<DsApiSearch> doInBackground(Void... params) {
				DsApiResponse<DsApiSearch> resp = ApiCalls.getSearch(query, offset, limit);
				ApiResponses.logResponse(TAG, "getSearch", resp);
				return resp;
			}

			@Override
			protected void onPostExecute(final DsApiResponse<DsApiSearch> result) {
				runOrQueue(new Runnable() {
					@Override
					public void run() {
						callback.invoke(getActivity(), query, result);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
