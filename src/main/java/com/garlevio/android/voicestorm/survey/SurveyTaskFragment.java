/*
 * Runs three survey API calls on background threads: fetching a survey, submitting answers for one
 * question, and marking a survey complete. It logs each response and hands the result back on the
 * main thread. Callers obtain the single tagged instance through findOrCreate, and because it is
 * retained, the instance outlives a configuration change. Each callback is invoked through
 * runWhenReady with the fragment's current activity rather than one captured at start.
 */
package com.garlevio.android.voicestorm.survey;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.BaseUiTaskFragment;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiAnswers;
import com.garlevio.dsapi.v1.type.DsApiSubmittedAnswer;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;

import java.util.List;

/**
 * Axillary {@link android.support.v4.app.Fragment} that simplifies asynchronous communication
 * between the {@link android.app.Activity} and the survey API calls.
 */
public class SurveyTaskFragment extends BaseUiTaskFragment {
  public static final String FRAGMENT_TAG = SurveyTaskFragment.class.getName() + ".FRAGMENT_TAG";
  // ========== Static methods ==========================================================

  /**
   * Find a SurveyTaskFragment fragment if one exists, or create one.
   * <p/>
   * This is fairly standard fragment support library code, but the fragment
   * is also unique in that it sets setRetainInstance(true) so
   * that when the device state changes (e.g., screen orientation)
   * the fragment will not necessarily be killed and re-created.
   *
   * @return SurveyTaskFragment instance
   */
  public static SurveyTaskFragment findOrCreate(FragmentManager fm) {
    // The tag lookup returns the existing instance so callers share one fragment; a new one is
    // added without a container, as it has no view.
    SurveyTaskFragment f = (SurveyTaskFragment) fm.findFragmentByTag(FRAGMENT_TAG);
    if (f == null) {
      f = new SurveyTaskFragment();
      f.setRetainInstance(true);
      fm.beginTransaction().add(f, FRAGMENT_TAG).commit();
    }
    return f;
  }

  /**
   * Sends the completion request on the calling thread and logs its outcome; it is called only
   * from the background task.
   */
  private static DsApiResponse<DsApiSuccess> postSurveysComplete(final long surveyId) {
    final DsApiResponse<DsApiSuccess> result = ApiCalls.postSurveysComplete(surveyId, null);
    ApiResponses.logResponse("SurveyTaskFragment", "postSurveysComplete", result);
    return result;
  }

  private static DsApiResponse<DsApiAnswers> postSurveysAnswers(final long surveyId, final long questionId, final List<DsApiSubmittedAnswer> answers) {
    final DsApiResponse<DsApiAnswers> result = ApiCalls.postSurveysAnswers(surveyId, Long.valueOf(questionId), answers, null);

    // Builds a log label listing each answer by index. For example, survey 5, question 2 and one
    // answer with option 9 give "postSurveysAnswers: survey: 5, question: 2, answer: 0: 9:"
    // followed by the quoted text. answers must be non-null, since its size is read.
    StringBuilder msg = new StringBuilder();
    msg.append("postSurveysAnswers: ").append("survey: ").append(surveyId).append(", question: ").append(questionId);
    for (int i = 0; i < answers.size(); ++i) {
      DsApiSubmittedAnswer answer = answers.get(i);
      msg.append(", answer: ")
          .append(i)
          .append(": ")
          .append(answer.optionId)
          .append(":").append("\"").append(ObjectUtils.toLogString(answer.freeFormText)).append("\"");
    }
    ApiResponses.logResponse("SurveyTaskFragment", msg.toString(), result);
    return result;
  }

  // ========== Public API ==============================================================

  public void completeSurvey(final long surveyId, final Callback callback) {
    // THREAD_POOL_EXECUTOR lets this run alongside the other tasks instead of queueing behind them
    // on the serial default executor.
    new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {
      @Override protected DsApiResponse<DsApiSuccess> doInBackground(Void... params) {
        return loadComplete(params);
      }

      @Override protected void onPostExecute(DsApiResponse<DsApiSuccess> result) {
        notifyResult(result);
      }

      protected DsApiResponse<DsApiSuccess> loadComplete(Void... params) {
        DsApiResponse<DsApiSuccess> result = postSurveysComplete(surveyId);
        return result;
      }

      protected void notifyResult(final DsApiResponse<DsApiSuccess> result) {
        // With a null callback the request is still sent and logged, but its result is dropped.
        if (callback != null) {
          // runWhenReady receives the delivery, and getActivity is read only when the runnable
          // runs.
          runWhenReady(new Runnable() {
            @Override public void run() {
              callback.invoke(getActivity(), result);
            }
          });
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void submitAnswers(
      final long surveyId,
      final long questionId,
      final List<DsApiSubmittedAnswer> answers,
      final Callback callback
  ) {
    // Same shape as completeSurvey: the network call runs on a pool thread and the result is
    // handed to the callback on the main thread.
    new AsyncTask<Void, Void, DsApiResponse<DsApiAnswers>>() {
      @Override protected DsApiResponse<DsApiAnswers> doInBackground(Void... params) {
        return loadAnswers(params);
      }

      @Override protected void onPostExecute(DsApiResponse<DsApiAnswers> result) {
        notifyResult(result);
      }

      protected DsApiResponse<DsApiAnswers> loadAnswers(Void... params) {
        DsApiResponse<DsApiAnswers> result = postSurveysAnswers(surveyId, questionId, answers);
        return result;
      }

      protected void notifyResult(final DsApiResponse<DsApiAnswers> result) {
        if (callback != null) {
          runWhenReady(new Runnable() {
            @Override public void run() {
              callback.invoke(getActivity(), result);
            }
          });
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void getSurveys(final long surveyId, final Callback onCallback) {
    new AsyncTask<Void, Void, DsApiResponse<DsApiSurveyWithAnswers>>() {
      @Override protected DsApiResponse<DsApiSurveyWithAnswers> doInBackground(Void... params) {
        return loadSurveys(params);
      }

      @Override protected void onPostExecute(DsApiResponse<DsApiSurveyWithAnswers> result) {
        notifyResult(result);
      }

      protected DsApiResponse<DsApiSurveyWithAnswers> loadSurveys(Void... params) {
        // The fetch goes straight to ApiCalls and logs under the plain name getSurveys; storing
        // the result is left to the caller, as SurveyDetailFragment does.
        DsApiResponse<DsApiSurveyWithAnswers> result = ApiCalls.getSurveys(surveyId, Boolean.valueOf(true), null);
        ApiResponses.logResponse("SurveyTaskFragment", "getSurveys", result);
        return result;
      }

      protected void notifyResult(final DsApiResponse<DsApiSurveyWithAnswers> result) {
        if (onCallback != null) {
          runWhenReady(new Runnable() {
            @Override public void run() {
              onCallback.invoke(getActivity(), result);
            }
          });
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
