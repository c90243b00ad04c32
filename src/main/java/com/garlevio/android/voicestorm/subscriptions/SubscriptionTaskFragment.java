/*
 * Runs the subscription-related server calls off the main thread and hands each result back to a
 * callback. obtain finds or adds one headless fragment by tag and retains it across activity
 * recreation, so a running call still has somewhere to report. Each load method starts an
 * AsyncTask on the shared thread pool that calls the API and logs the response. On the main thread
 * the result goes through runOrQueue from the base class, and the callback receives the current
 * activity with the result. Two linear-search helpers find a category by id in a flat list.
 */
package com.garlevio.android.voicestorm.subscriptions;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.BaseTaskFragment;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiPostStream;

import java.util.List;

public class SubscriptionTaskFragment extends BaseTaskFragment {
	public static final String FRAGMENT_TAG = SubscriptionTaskFragment.class.getName()+".FRAGMENT_TAG";

	/**
	 * Returns the fragment already registered under FRAGMENT_TAG, or creates and adds one;
	 * commitAllowingStateLoss lets this run even after the activity's state has been saved.
	 */
	public static SubscriptionTaskFragment obtain(FragmentManager fm) {
		SubscriptionTaskFragment frag = (SubscriptionTaskFragment) fm.findFragmentByTag(FRAGMENT_TAG);
		if (frag == null) {
			frag = new SubscriptionTaskFragment();
			frag.setRetainInstance(true);
			fm.beginTransaction().add(frag, FRAGMENT_TAG).commitAllowingStateLoss();
		}
		return frag;
	}

	public void loadCategories(final Callback callback) {
		// The thread-pool executor lets this call run alongside other tasks instead of waiting in
		// AsyncTask's serial default queue.
		new AsyncTask<Void, Void, DsApiResponse<DsApiCategories>>() {
			@Override
			protected DsApiResponse<DsApiCategories> doInBackground(Void... params) {
				DsApiResponse<DsApiCategories> resp = ApiCalls.getCategories();
				ApiResponses.logResponse("ManageFeedSubscriptionFragment", "getCategories", resp);
				return resp;
			}

			@Override
			protected void onPostExecute(DsApiResponse<DsApiCategories> result) {
				deliverResult(result);
			}

			protected void deliverResult(final DsApiResponse<DsApiCategories> result) {
				runOrQueue(new Runnable() {
					@Override
					public void run() {
						// getActivity() is read when the runnable runs, not when the task started,
						// so after recreation the new activity receives the result.
						callback.invoke(getActivity(), result);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void putCategories(final Callback callback, final long categoryId,
							  final List<Long> categoryIds) {
		new AsyncTask<Void, Void, DsApiResponse<DsApiCategories>>() {
			@Override
			protected DsApiResponse<DsApiCategories> doInBackground(Void... params) {
				// categoryId is passed through unchanged as the first API argument, alongside the
				// id list.
				DsApiResponse<DsApiCategories> resp = ApiCalls.putCategories(categoryId, categoryIds);
				ApiResponses.logResponse("SubscriptionTaskFragment", "putCategories", resp);
				return resp;
			}

			@Override
			protected void onPostExecute(DsApiResponse<DsApiCategories> result) {
				deliverResult(result);
			}

			protected void deliverResult(final DsApiResponse<DsApiCategories> result) {
				runOrQueue(new Runnable() {
					@Override
					public void run() {
						callback.invoke(getActivity(), result);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void loadUserSubscriptions(final Callback callback, final long categoryId) {
		new AsyncTask<Void, Void, DsApiResponse<DsApiCategories>>() {
			@Override
			protected DsApiResponse<DsApiCategories> doInBackground(Void... params) {
				DsApiResponse<DsApiCategories> resp = ApiCalls.getUserSubscriptions(categoryId);
				ApiResponses.logResponse("SubscriptionTaskFragment", "getUserSubscriptions", resp);
				return resp;
			}

			@Override
			protected void onPostExecute(DsApiResponse<DsApiCategories> result) {
				deliverResult(result);
			}

			protected void deliverResult(final DsApiResponse<DsApiCategories> result) {
				runOrQueue(new Runnable() {
					@Override
					public void run() {
						callback.invoke(getActivity(), result);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void loadPostsCategories(final Callback callback,
									final long callbackTag,
									final int postStreamType,
									final Boolean filterReplies,
									final Integer maxResults,
									final Integer recordIndex) {
		new AsyncTask<Void, Void, DsApiResponse<DsApiPostStream>>() {
			@Override
			protected DsApiResponse<DsApiPostStream> doInBackground(Void... params) {
				// callbackTag serves both as the first API argument and as the extra value handed
				// back to the callback.
				DsApiResponse<DsApiPostStream> resp = ApiCalls.getPostsCategories(callbackTag, postStreamType, filterReplies, maxResults, recordIndex);
				ApiResponses.logResponse("SubscriptionTaskFragment", "getPostsCategories", resp);
				return resp;
			}

			@Override
			protected void onPostExecute(DsApiResponse<DsApiPostStream> result) {
				deliverResult(result);
			}

			protected void deliverResult(final DsApiResponse<DsApiPostStream> result) {
				runOrQueue(new Runnable() {
					@Override
					public void run() {
						callback.invoke(getActivity(), result, callbackTag);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns the index of the first entry whose id matches, or -1 when none does; only the given
	 * list is searched, not child lists.
	 */
	public int indexOfCategory(List<DsApiCategory> list, long categoryId) {
		for (int i = 0; i < list.size(); i++) {
			if (categoryId == list.get(i).id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The same search as indexOfCategory, but it returns the category itself, or null when none
	 * matches.
	 */
	public DsApiCategory findCategory(List<DsApiCategory> list, long categoryId) {
		for (DsApiCategory cat : list) {
			if (categoryId == cat.id) {
				return cat;
			}
		}
		return null;
	}

	public void loadLandingPageDefaultCategory(final Callback callback, final long companyId) {
		new AsyncTask<Void, Void, DsApiResponse<DsApiCategory>>() {
			@Override
			protected DsApiResponse<DsApiCategory> doInBackground(Void... params) {
				DsApiResponse<DsApiCategory> resp = ApiCalls.getLandingPageDefaultCategory(companyId);
				ApiResponses.logResponse("SubscriptionTaskFragment", "getLandingPageDefaultCategory", resp);
				return resp;
			}

			@Override
			protected void onPostExecute(DsApiResponse<DsApiCategory> result) {
				deliverResult(result);
			}

			protected void deliverResult(final DsApiResponse<DsApiCategory> result) {
				runOrQueue(new Runnable() {
					@Override
					public void run() {
						// companyId is handed back to the callback along with the result.
						callback.invoke(getActivity(), result, companyId);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
