/*
 * Downloads a post candidate's image in the background and hands the decoded bitmap to a
 * FragmentCallback. The bitmap is subsampled by a factor computed from the candidate's declared
 * width and height and the caller's largest allowed side. obtain keeps one UI-less, retained
 * instance per FragmentManager, so a download keeps the same owner while the activity is
 * recreated. downloadBitmap is static and returns null on any I/O failure, and no callback is made
 * in that case.
 */
package com.garlevio.android.voicestorm.submit;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.garlevio.android.voicestorm.activity.BaseUiTaskFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.util.ImageSizeUtils;
import com.garlevio.dsapi.v1.type.DsApiPostCandidateImage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SubmitPostTaskFragment extends BaseUiTaskFragment {

	/**
	 * Tag that obtain uses both to look up and to register the single instance.
	 */
	public static final String fragmentTag = SubmitPostTaskFragment.class.getName() + ".FRAGMENT_TAG";

	public static SubmitPostTaskFragment obtain(FragmentManager fm) {
		SubmitPostTaskFragment retained = (SubmitPostTaskFragment)fm.findFragmentByTag(fragmentTag);
		if (retained == null) {
			retained = new SubmitPostTaskFragment();
			// Retaining the instance means the fragment object survives activity recreation, so a
			// task that is still running still reports back to it.
			retained.setRetainInstance(true);
			fm
				.beginTransaction()
				.add(retained, SubmitPostTaskFragment.fragmentTag)
				.commit();
		}
		return retained;
	}

	public void loadCandidateImage(final DsApiPostCandidateImage candidateImage, final int maxWidthOrHeight, final FragmentCallback callback) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// The sample size comes from the candidate's declared dimensions and not from the
				// downloaded bytes, so decoding can subsample in one pass.
				int sampleSize = ImageSizeUtils.computeSampleSize(candidateImage.width, candidateImage.height, maxWidthOrHeight, 0);
				return downloadBitmap(candidateImage.url, sampleSize);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				final Bitmap bitmap = result;
				// A failed download returns null, and the caller is then never called back.
				if (bitmap != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The FragmentManager is read when the result is delivered, not when
							// the load started.
							callback.invokeWithManager(getFragmentManager(), candidateImage, bitmap);
						}
					});
				}
			}
		}.execute();
	}

	public static Bitmap downloadBitmap(String url, int sampleSize) {
		HttpURLConnection urlConnection = null;
		BufferedInputStream in = null;
		try {
			final URL realUrl = new URL(url);
			urlConnection = (HttpURLConnection)realUrl.openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
			return ImageSizeUtils.decodeStream(in, sampleSize);
		} catch (final IOException e) {
			Log.e("SubmitPostTaskFragment", "Error in downloadBitmap - " + e);
		} finally {
			// This cleanup runs on success and on failure; an exception from closing the stream is
			// ignored.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
		}
		return null;
	}
}
