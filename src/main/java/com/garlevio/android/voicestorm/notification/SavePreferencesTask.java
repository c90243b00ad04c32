/*
 * Posts the changed preferences off the main thread while a saving dialog is shown, then dismisses
 * it and hands the parsed result to the callback. All inputs are read from the runnable. The
 * fragment's activity is read at start and at end, so a retained fragment yields whichever
 * activity is attached at each point.
 */
package com.garlevio.android.voicestorm.notification;

import android.os.AsyncTask;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationPreferences;

/**
 * This is a self-contained execution of a task to save changed
 * notification preferences.
 */
class SavePreferencesTask extends AsyncTask<Void,Void,NotificationTaskFragment.PreferencesResult> {

    final SavePreferencesRunnable runnable;
    MessageDialog dialog;

    SavePreferencesTask(SavePreferencesRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the main thread before doInBackground, so the dialog is up before
        // the request starts.
        dialog = MessageDialog.showDialog(runnable.fragment.getActivity(), runnable.fragment.getString(R.string.notification_settings_saving), false);
    }

    @Override
    protected NotificationTaskFragment.PreferencesResult doInBackground(Void... params) {
        long start = System.currentTimeMillis();

        DsApiResponse<DsApiUserNotificationPreferences> response = ApiCalls.postUserNotificationPreferences(
                DsApiSession.getInstance().getUserId(),
                runnable.preferences,
                null,
                null,
                null,
                null,
                null,
                null);

        ApiResponses.logError(NotificationTaskFragment.fragmentTag, "postUserNotificationPreferences",
                response);
        long finish = System.currentTimeMillis();
        // Keeps the dialog visible on fast saves: a call taking 500 ms is followed by a 2000 ms
        // sleep, about 2500 ms in all, while one taking 2000 ms or more adds no delay.
        if(finish - start < 2000) {
            ObjectUtils.sleep(2000);
        }

        return runnable.fragment.parsePreferences(response);
    }

    @Override
    protected void onPostExecute(NotificationTaskFragment.PreferencesResult result) {
        // The dialog is looked up again by its tag rather than through the reference kept in
        // onPreExecute, so whichever instance is registered in the fragment manager now is the one
        // dismissed.
        dialog = (MessageDialog)runnable.fragment.getFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG);
        if(dialog != null) {
            dialog.dismiss();
        }
        if (runnable.callback != null) {
            runnable.callback.invoke(runnable.fragment.getActivity(), result);
        }
    }
}
