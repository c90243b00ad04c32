/*
 * Shows the welcome screen for one survey, identified by the survey and notification ids in the
 * fragment arguments. The survey comes from DataStore. When DataStore reports it stale, it is
 * first fetched through the retained SurveyTaskFragment, stored, and then bound. Binding fills the
 * end date, notification date and completion text, and marks the linked notification read. The
 * start and continue buttons open the questions screen for a result, and an OK result brings up a
 * thank-you Snackbar followed by a points message.
 */
package com.garlevio.android.voicestorm.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.databinding.SurveyWelcomeFragmentBinding;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;

import java.text.SimpleDateFormat;

/**
 * {@link BaseFragment} that presents a view that welcomes a Survey user to the survey experience.
 */
public class SurveyDetailFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = SurveyDetailFragment.class.getName() + ".FRAGMENT_TAG";
    private SurveyWelcomeFragmentBinding binding;
    private DsApiUserNotification notification;
    private long surveyId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing survey id reads as 0, which onCreateView treats as nothing to show. The
        // notification id also defaults to 0 when absent, and the lookup may return null, which
        // bindSurvey checks.
        surveyId = getOwnArguments().getLong("com.garlevio.android.voicestorm.SurveyId", 0);
        notification = DataStore.getNotification(Long.valueOf(getOwnArguments().getLong("com.garlevio.android.voicestorm.NotificationId")));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a positive survey id no view is created, so binding stays null and no fetch
        // starts.
        if (surveyId <= 0) {
            return null;
        }
        binding = SurveyWelcomeFragmentBinding.inflate(inflater, container, false);
        binding.primaryButton.setTextColor(VoiceStormApp.getPrimaryColor());
        binding.secondaryButton.setTextColor(VoiceStormApp.getPrimaryColor());
        // The binding receives this fragment as presenter; the click handlers below are public for
        // it.
        binding.setPresenter(this);

        // When DataStore marks the survey stale, the view is returned unfilled and bindSurvey runs
        // later from onSurvey.
        if (DataStore.isSurveyStale(surveyId)) {
            retrieveSurvey();
        } else {
            bindSurvey();
        }
        return binding.getRoot();
    }

    @CallbackKeep
    private void retrieveSurvey() {
        if (0 < surveyId) {
            // The callback is given by name; the string must match the onSurvey method below.
            SurveyTaskFragment.findOrCreate(getFragmentManager()).getSurveys(surveyId, createCallback("onSurvey"));
        }
    }

    @CallbackKeep
    private void onSurvey(DsApiResponse<DsApiSurveyWithAnswers> result) {

        if (ApiResponses.isSuccessful(result)) {
            // save survey the result
            DataStore.putSurvey(result.result);
            bindSurvey();
        } else {
            // On failure the error goes to handleApiError with retrieveSurvey named as the
            // callback, so the same fetch can be repeated from there.
            handleApiError(true, null, createCallback("retrieveSurvey"), result.error);
        }
    }

    /**
     * Bind the fetched {@link com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers} when it's ready
     * to the {@link com.garlevio.android.voicestorm.databinding.SurveyWelcomeFragmentBinding}
     */
    private void bindSurvey() {
        DsApiSurveyWithAnswers survey = DataStore.getSurvey(surveyId);
        // The survey is set on the binding even when null; the detail texts below are only touched
        // when it is present, so otherwise they keep whatever they held before.
        binding.setSurvey(survey);
        if (survey != null) {
            if (survey.settings.surveyEndDate != null) {
                // Three patterns are used: the end date with year, the notification date without
                // year, and the completion time on a 12-hour clock with month and day.
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                String endDateText = String.format(getResources().getString(R.string.survey_end_date_message), formatter.format(survey.settings.surveyEndDate));
                binding.endDateText.setText(endDateText);
            }
            if (notification != null && notification.groupedCreatedDate != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
                String creationDate = formatter.format(notification.groupedCreatedDate);
                binding.creationDateText.setText(creationDate);
            }
            if (survey.userCompleteDate != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a, MMM dd");
                String completedText = String.format("Survey completed at %s", formatter.format(survey.userCompleteDate));
                binding.completedText.setText(completedText);
                binding.completedText.setVisibility(View.VISIBLE);
            } else {
                binding.completedText.setVisibility(View.GONE);
            }
        }
        // The notification is marked read whether or not the survey was found.
        if (notification != null)
            NotificationTaskFragment.markNotificationRead(getContext(), notification.broadcast.broadcastId);
    }

    /**
     * Handles the click event. Launches the survey questions.
     */
    public void onStartSurvey() {
        startSurveyQuestions();
    }
    /**
     * Handles the click event. Launches the survey questions.
     */
    public void onContinueSurvey() {
        startSurveyQuestions();
    }

    /**
     * Opens the survey questions screen at question 0, waiting for its result.
     */
    private void startSurveyQuestions() {
        // Starts from this fragment's arguments so their other extras travel on, then always opens
        // at question 0 and carries the activity's verify code, which may be null.
        Bundle args = BundleBuilder
                .from(getArguments())
                .put("com.garlevio.android.voicestorm.SurveyId", surveyId)
                .put("com.garlevio.android.voicestorm.SurveyQuestionId", 0)
                .put("com.garlevio.android.voicestorm.VerifyCode", getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode"))
                .build();
        Intent intent = ActivityNavigator.createIntent(getContext(), ActivityNavigator.Destination.SurveyQuestion, args, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code 107 must match the check in onActivityResult.
        startActivityForResult(intent, 107);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the questions screen shows feedback; cancel or other codes do
        // nothing.
        if (requestCode == 107 && resultCode == Activity.RESULT_OK) {
            final DsApiSurveyWithAnswers survey = DataStore.getSurvey(surveyId);
            // pointsAwarded both picks the plural form and fills in the number; in English, 1
            // selects the singular form and 5 the plural.
            final String displayText = getResources().getQuantityString(R.plurals.survey_points_earned_format, survey.settings.pointsAwarded, survey.settings.pointsAwarded);
            // The points message follows the thank-you bar either when the user taps DISMISS or
            // when the bar times out, and only for a nonzero point count; swipes and other
            // dismissals skip it.
            Snackbar.make(getView(), R.string.survey_thank_you, Snackbar.LENGTH_LONG)
                    .setAction("DISMISS", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (survey.settings.pointsAwarded != 0)
                                Snackbar.make(getView(), displayText, Snackbar.LENGTH_LONG).show();
                        }
                    })
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            if (event == DISMISS_EVENT_TIMEOUT) {
                                if (survey.settings.pointsAwarded != 0)
                                    Snackbar.make(getView(), displayText, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    })
                    .show();
        }
    }
}
