/*
 * Runs post sharing, reactions and scheduled-share changes against the API from a retained,
 * UI-less fragment, with each network call on an AsyncTask and each result handed back to a
 * FragmentCallback on the UI side. postShare sends one share per ShareTarget, gathers the outcomes
 * in a ShareResultCollector and, if any share succeeded, saves the combined channels as the user's
 * default sharing channels and reloads the user. Rescheduling is a dialog loop: showShareDialog
 * opens the date picker, onDialogButtonPressed routes its buttons, handleScheduleDate updates the
 * shares, and ScheduleConfirmDialogFragment either accepts or reopens the picker. A single Bundle
 * carries the share ids, dates, flags and callback through every step of that loop.
 */
package com.garlevio.android.voicestorm.sharepost;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.BaseUiTaskFragment;
import com.garlevio.android.voicestorm.activity.DatePickerDialogFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.channel.ChannelTaskFragment;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SharePostTaskFragment extends BaseUiTaskFragment implements MessageDialog.DialogButtonListener {
    /**
     * Built from the class name, so the fragment and every bundle key derived from it get names
     * unlikely to clash with other fragments' keys.
     */
    public static final String FRAGMENT_TAG = SharePostTaskFragment.class.getName() + ".FRAGMENT_TAG";

    public static final String REQUEST_CODE_KEY = FRAGMENT_TAG + ".BUNDLE_REQUEST_CODE";
    public static final String ORIGINAL_DATE_KEY = FRAGMENT_TAG + ".ORIGINAL_SCHEDULED_DATE";

    /**
     * Stored under REQUEST_CODE_KEY by showDatePicker; onDialogButtonPressed acts only on bundles
     * carrying this code.
     */
    private static final int BUNDLE_REQUEST_CODE = 2563;

    /**
     * Created lazily by getShareApi; all network calls in this class go through it.
     */
    private ShareApi shareApi;

    /**
     * Returns null when no manager is given; otherwise reuses the fragment already registered
     * under FRAGMENT_TAG or adds a new one.
     */
    @Nullable
    public static SharePostTaskFragment findOrCreate(FragmentManager fragmentMgr) {
        SharePostTaskFragment f = null;
        if (fragmentMgr != null) {
            f = (SharePostTaskFragment) fragmentMgr.findFragmentByTag(FRAGMENT_TAG);
            if (f == null) {
                f = new SharePostTaskFragment();
                // Retaining the instance keeps the fragment, and the tasks it started, alive
                // across activity recreation.
                f.setRetainInstance(true);
                fragmentMgr.beginTransaction().add(f, FRAGMENT_TAG).commit();
            }
        }

        return f;
    }

    /**
     * The callback receives an array of the collector, the default-channel response and the user
     * response; those two responses are null when no share succeeded or the channel update failed.
     */
    public void postShare(final String postId, final DsApiEnums.ScheduleTypeEnum scheduleType, final DsApiEnums.UserActivityReasonEnum reason, final String referrer, final FragmentCallback callback, @Nullable final List<Date> scheduleDates, @Nullable final List<ShareTarget> targets) {
        new AsyncTask<Void, Void, ShareResult>() {
            @Override
            protected ShareResult doInBackground(Void... params) {
                return computeShares(params);
            }

            @Override
            protected void onPostExecute(ShareResult shareResult) {
                notifyResult(shareResult);
            }

            protected ShareResult computeShares(Void... params) {
                ShareResult shareResult = null;

                // With null or empty targets no request is made and the result stays null.
                if (targets != null && targets.size() != 0) {
                    final ShareResultCollector batch = new ShareResultCollector(targets);
                    // Union of every target's channel ids in order of first appearance, e.g.
                    // targets with [1, 2] and [2, 3] give [1, 2, 3].
                    final List<Long> allChannelIds = new ArrayList<Long>();
                    for (int i = 0; i < targets.size(); i++) {
                        for (Long id : targets.get(i).channelIds) {
                            if (!allChannelIds.contains(id)) {
                                allChannelIds.add(id);
                            }
                        }
                        // Shares are sent one target at a time, and every target gets the same
                        // schedule type, dates, reason and referrer; only the channels and text
                        // differ.
                        batch.add(i, getShareApi().postPostShare(postId, scheduleType, targets.get(i).channelIds, targets.get(i).text, reason, scheduleDates, referrer));
                    }

                    DsApiResponse<DsApiSuccess> postResponse = null;
                    DsApiResponse<DsApiUser> userResponse = null;
                    // Default channels are updated only if at least one share went through, and
                    // they include the channels of targets whose share failed.
                    if (batch.hasSuccess()) {
                        postResponse = ApiCalls.postUserDefaultSharingChannels(DsApiHelper.getInstance(getActivity()).getSession().getUserId(), allChannelIds);
                        ApiResponses.logResponse("PostUserDefaultSharingChannels", "PostResponse", postResponse);
                        if (ApiResponses.isSuccessful(postResponse)) {
                            // The user is reloaded only after the channel update succeeds, and the
                            // session is updated only if that reload succeeds as well.
                            userResponse = ApiCalls.getUser(3);
                            if (ApiResponses.isSuccessful(userResponse)) {
                                DsApiSession.getInstance().setUser(userResponse.result);
                            }
                        }
                    }
                    shareResult = new ShareResult(batch, postResponse, userResponse);
                }
                return shareResult;
            }

            protected void notifyResult(final ShareResult result) {
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The callback is invoked with the fragment manager, not the activity.
                            callback.invokeWithManager(getFragmentManager(), new Object[]{result.batch, result.postResponse, result.userResponse});
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * The callback receives the reaction type together with the API response.
     */
    public void postReaction(final String postId, final DsApiEnums.ProviderReactionTypeEnum reactionType, final long reactionNameId, final List<Long> channelIds, final String accompanyingText, final DsApiEnums.UserActivityReasonEnum reason, final String referrer, final FragmentCallback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {
            @Override
            protected DsApiResponse<DsApiSuccess> doInBackground(Void... params) {
                return computeReaction(params);
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiSuccess> response) {
                notifyResult(response);
            }

            protected DsApiResponse<DsApiSuccess> computeReaction(Void... params) {
                return getShareApi().postPostReaction(postId, reactionType, reactionNameId, channelIds, accompanyingText, reason, referrer);
            }

            protected void notifyResult(final DsApiResponse<DsApiSuccess> response) {
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other methods, this callback is invoked with the current
                        // activity.
                        callback.invoke(getActivity(), new Object[]{reactionType, response});
                    }
                });
            }
        }.execute();
    }

    public void onSetup(Bundle data) {
    }

    /**
     * The callback is put into the bundle so it travels with it through the date picker and
     * confirmation dialogs; handleScheduleDate reads it back under the same key.
     */
    public void showShareDialog(final Bundle args, final FragmentCallback callback) {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                args.putParcelable("BUNDLE_CALLBACK", callback);
                // Runs on the UI thread because showing the dialog needs the fragment manager.
                showDatePicker(args);
            }
        });
    }

    /**
     * Tags the bundle with this fragment's request code and sets the prompt text, then registers
     * this fragment as the picker's button listener.
     */
    public void showDatePicker(Bundle args) {
        final DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        args.putInt(REQUEST_CODE_KEY, BUNDLE_REQUEST_CODE);
        args.putString(DatePickerDialogFragment.MESSAGE_KEY, getString(R.string.scheduled_options_date_prompt_share));
        datePickerDialogFragment.setArguments(args);
        datePickerDialogFragment.setDialogListener(this, this);
        datePickerDialogFragment.show(getFragmentManager(), DatePickerDialogFragment.FRAGMENT_TAG);
    }

    /**
     * The confirmation dialog reads the selected date from the same bundle.
     */
    public void showConfirmDialog(Bundle args) {
        final ScheduleConfirmDialogFragment fragment = new ScheduleConfirmDialogFragment();
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), ScheduleConfirmDialogFragment.TAG);
    }

    @Override
    public void onDialogButtonPressed(Bundle args) {
        // Bundles that carry any other request code are ignored.
        switch (args.getInt(REQUEST_CODE_KEY)) {
            case BUNDLE_REQUEST_CODE:
                switch (args.getInt(MessageDialog.BUTTON_WHICH_KEY)) {
                    case AlertDialog.BUTTON_POSITIVE:
                        // Goes through findOrCreate so the call reaches the fragment that is
                        // registered with the manager.
                        findOrCreate(getFragmentManager()).handleScheduleDate(args);
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        // Unless NO_CONFIRMATION is set, backing out of the picker shows the
                        // confirmation again with the date saved under ORIGINAL_DATE_KEY as the
                        // selected date, so the earlier choice is kept.
                        if (!args.getBoolean("NO_CONFIRMATION", false)) {
                            findOrCreate(getFragmentManager()).showConfirmDialog(DatePickerDialogFragment.withDate(DatePickerDialogFragment.getDate(args, ORIGINAL_DATE_KEY), args));
                        }
                        break;
                }
        }
    }

    /**
     * Sends a reschedule request only when the picked date differs from the one saved under
     * ORIGINAL_DATE_KEY. If that saved date is absent, equals returns false and the shares are
     * rescheduled. If the date did not change, the confirmation is shown again with no network
     * call.
     */
    public void handleScheduleDate(final Bundle args) {
        final Date date = DatePickerDialogFragment.getSelectedDate(args);
        final Date old = DatePickerDialogFragment.getDate(args, ORIGINAL_DATE_KEY);
        final boolean noConfirm = args.getBoolean("NO_CONFIRMATION", false);
        if (!date.equals(old)) {
            scheduleShares(args.getLongArray("SHARE_IDS"), date, new ScheduledSharesCallback() {
                @Override
                public void onSharesScheduled(List<DsApiResponse<DsApiScheduledShare>> shares) {
                    // The confirmation is allowed if any share before the first handled error was
                    // rescheduled, e.g. [ok, handled error] allows it but [handled error, ok] does
                    // not, since the loop stops at the error.
                    boolean allowedConfirm = false;
                    for (int i = 0; i < shares.size(); i++) {
                        if (ApiResponses.isSuccessful(shares.get(i))) {
                            allowedConfirm = true;
                        } else if (handleApiErrors(true, null, null, new DsApiError[]{shares.get(i).error})) {
                            // stop at the first error that was handled
                            break;
                        }
                    }
                    if (allowedConfirm && !noConfirm) {
                        showConfirmDialog(args);
                    }

                    // The callback set in showShareDialog is invoked with the whole bundle after
                    // the results are checked, whether or not any share succeeded.
                    FragmentCallback cb = args.getParcelable("BUNDLE_CALLBACK");
                    if (cb != null) {
                        cb.invokeWithManager(getFragmentManager(), new Object[]{args});
                    }
                }
            });
        } else if (!noConfirm) {
            showConfirmDialog(args);
        }
    }

    /**
     * Sends one PUT per share id, in turn, each with the same one-date list, then passes the list
     * of responses to the callback on the UI side.
     */
    private void scheduleShares(final long[] shareIds, final Date date, final ScheduledSharesCallback callback) {
        new AsyncTask<Void, Void, List<DsApiResponse<DsApiScheduledShare>>>() {
            @Override
            protected List<DsApiResponse<DsApiScheduledShare>> doInBackground(Void... params) {
                return computeSchedules(params);
            }

            @Override
            protected void onPostExecute(List<DsApiResponse<DsApiScheduledShare>> shares) {
                onSchedulesLoaded(shares);
            }

            protected List<DsApiResponse<DsApiScheduledShare>> computeSchedules(Void... params) {
                final List<Date> dates = Arrays.asList(date);
                // Responses are kept in the same order as shareIds, so index i belongs to
                // shareIds[i].
                final List<DsApiResponse<DsApiScheduledShare>> shares = new ArrayList<DsApiResponse<DsApiScheduledShare>>(shareIds.length);
                for (int i = 0; i < shareIds.length; i++) {
                    shares.add(getShareApi().putScheduledShare(shareIds[i], dates));
                }
                return shares;
            }

            protected void onSchedulesLoaded(final List<DsApiResponse<DsApiScheduledShare>> shares) {
                // Marks scheduled shares as changed after every batch, even if all requests
                // failed.
                DataStore.setScheduledSharesChanged(true);

                if (callback != null) {
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSharesScheduled(shares);
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * The callback receives the caller's bundle together with the API response; with a null
     * callback the request is still sent.
     */
    public void cancelScheduledShare(final long postId, final long shareId, final Bundle args, final FragmentCallback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {
            @Override
            protected DsApiResponse<DsApiSuccess> doInBackground(Void... params) {
                return computeCancel(params);
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiSuccess> response) {
                notifyResult(response);
            }

            protected DsApiResponse<DsApiSuccess> computeCancel(Void... params) {
                return getShareApi().deleteScheduledShare(postId, shareId);
            }

            protected void notifyResult(final DsApiResponse<DsApiSuccess> response) {
                if (callback != null) {
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.invokeWithManager(getFragmentManager(), new Object[]{args, response});
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Holds one response per target, indexed like the targets list, with counts of successes and
     * scheduled shares and the indexes of failures.
     */
    static class ShareResultCollector {
        DsApiResponse[] responses;
        List<ShareTarget> targets;
        int successCount;
        int scheduledCount;
        List<Integer> failedIndexes;

        public ShareResultCollector(List<ShareTarget> targets) {
            // Sized from the targets, so the all-succeeded and all-scheduled checks compare
            // against the number of targets.
            responses = new DsApiResponse[targets.size()];
            failedIndexes = new ArrayList<Integer>();
            this.targets = targets;
        }

        /**
         * A successful response is cast to DsApiPostComment to read its scheduled flag, so only
         * share responses may be added.
         */
        public void add(int index, DsApiResponse response) {
            responses[index] = response;
            if (ApiResponses.isSuccessful(response)) {
                successCount++;
                if (((DsApiPostComment) response.result).scheduled) {
                    scheduledCount++;
                }
            } else {
                // Failed indexes are kept in the order add is called, which postShare does in
                // ascending target order.
                failedIndexes.add(index);
            }
        }

        public boolean hasSuccess() {
            return successCount > 0;
        }

        /**
         * With 3 targets of which 2 succeed and 1 is scheduled, hasSuccess and hasScheduled are
         * true while allSucceeded and allScheduled are false.
         */
        public boolean allSucceeded() {
            return successCount == responses.length;
        }

        public boolean hasScheduled() {
            return scheduledCount > 0;
        }

        public boolean allScheduled() {
            return scheduledCount == responses.length;
        }
    }

    /**
     * One share request: the channels to post to and the text to go with them.
     */
    static class ShareTarget {
        public List<DsApiUserChannel> channels;
        public String text;
        public List<Long> channelIds;

        public ShareTarget(List<DsApiUserChannel> channels, String text) {
            this.channels = channels;
            this.text = text;
            // Channel ids come from a set built from the channels, so duplicates are dropped
            // before the request.
            this.channelIds = new ArrayList<Long>(ChannelTaskFragment.toChannelIdSet(channels));
        }
    }

    /**
     * Moves the collector and the two follow-up responses from the background thread to the UI
     * callback as one value.
     */
    class ShareResult {
        ShareResultCollector batch;
        DsApiResponse<DsApiSuccess> postResponse;
        DsApiResponse<DsApiUser> userResponse;

        public ShareResult(ShareResultCollector batch, DsApiResponse<DsApiSuccess> postResponse, DsApiResponse<DsApiUser> userResponse) {
            this.batch = batch;
            this.postResponse = postResponse;
            this.userResponse = userResponse;
        }
    }

    /**
     * Not synchronized, and called from background tasks.
     */
    private ShareApi getShareApi() {
        if (shareApi == null) {
            shareApi = new DefaultShareApi();
        }
        return shareApi;
    }

    /**
     * Separates the request logic from the static ApiCalls, so every network call in this fragment
     * goes through one interface.
     */
    private interface ShareApi {
        DsApiResponse<DsApiSuccess> deleteScheduledShare(long shareId, long postId);

        DsApiResponse<DsApiScheduledShare> putScheduledShare(long shareId, List<Date> dates);

        DsApiResponse<DsApiPostComment> postPostShare(String postId, DsApiEnums.ScheduleTypeEnum scheduleType, List<Long> allChannelIds, String message, DsApiEnums.UserActivityReasonEnum reason, List<Date> scheduleDates, String referrer);

        DsApiResponse<DsApiSuccess> postPostReaction(String postId, DsApiEnums.ProviderReactionTypeEnum reactionType, long reactionNameId, List<Long> channelIds, String accompanyingText, DsApiEnums.UserActivityReasonEnum reason, String referrer);
    }

    /**
     * Called on the UI side with the responses in share-id order.
     */
    private interface ScheduledSharesCallback {
        void onSharesScheduled(List<DsApiResponse<DsApiScheduledShare>> response);
    }

    private static class DefaultShareApi implements ShareApi {
        @Override
        public DsApiResponse<DsApiSuccess> deleteScheduledShare(long shareId, long postId) {
            return ApiCalls.deleteScheduledShare(shareId, (Long) null);
        }

        @Override
        public DsApiResponse<DsApiScheduledShare> putScheduledShare(long shareId, List<Date> dates) {
            // Each response is logged before it is returned to the task.
            final DsApiResponse<DsApiScheduledShare> scheduledShareDsApiResponse = ApiCalls.putScheduledShare(shareId, dates);
            ApiResponses.logResponse("SharePostTaskFragment", "sharePutScheduled", scheduledShareDsApiResponse);
            return scheduledShareDsApiResponse;
        }

        @Override
        public DsApiResponse<DsApiPostComment> postPostShare(final String postId, final DsApiEnums.ScheduleTypeEnum scheduleType, final List<Long> allChannelIds, final String messageClean, final DsApiEnums.UserActivityReasonEnum reason, final List<Date> scheduleDates, final String referrer) {
            // Every share is posted as visible everywhere, from the Android source, with the other
            // optional API arguments left null.
            final DsApiEnums.FeedCommentVisibilityStatusEnum visibilityStatus = DsApiEnums.FeedCommentVisibilityStatusEnum.Everywhere;
            final DsApiResponse<DsApiPostComment> dsApiPostCommentDsApiResponse = ApiCalls.postPostShare(postId, visibilityStatus, null, null, scheduleType, scheduleDates, allChannelIds, messageClean, null, DsApiEnums.UserActivitySourceEnum.Android, reason, referrer);
            ApiResponses.logResponse("SharePostTaskFragment", "postPostShare", dsApiPostCommentDsApiResponse);
            return dsApiPostCommentDsApiResponse;
        }

        @Override
        public DsApiResponse<DsApiSuccess> postPostReaction(final String postId, final DsApiEnums.ProviderReactionTypeEnum reactionType, final long reactionNameId, final List<Long> channelIds, final String accompanyingText, final DsApiEnums.UserActivityReasonEnum reason, final String referrer) {
            // Reactions are likewise tagged with the Android source.
            final DsApiResponse<DsApiSuccess> dsApiSuccessResponse = ApiCalls.postPostReaction(postId, reactionType, channelIds, accompanyingText, null, DsApiEnums.UserActivitySourceEnum.Android, reason, referrer);
            ApiResponses.logResponse("SharePostTaskFragment", "postPostReaction", dsApiSuccessResponse);
            return dsApiSuccessResponse;
        }
    }

    /**
     * Asks the user to accept the scheduled date or go back and edit it; the bundle from the date
     * picker is its arguments.
     */
    public static class ScheduleConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        public static final String TAG = ScheduleConfirmDialogFragment.class.getName() + ".FRAGMENT_TAG";
        /**
         * Read in onCreateDialog so the edit button can carry the date back into the picker.
         */
        private Date scheduledDate;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            scheduledDate = DatePickerDialogFragment.getSelectedDate(getArguments());
            // The dialog cannot be dismissed with the back key or by touching outside it, so the
            // user must press one of the two buttons.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setMessage(getString(R.string.scheduled_confirmation_message)).setNegativeButton(R.string.scheduled_confirmation_edit, this).setPositiveButton(R.string.ok, this).setCancelable(false).create();
            return DatePickerDialogFragment.setCancelableOutside(dialog, false);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_NEGATIVE:
                    // Editing saves the date just confirmed under ORIGINAL_DATE_KEY and reopens
                    // the picker, so handleScheduleDate can later tell whether the user chose a
                    // new date.
                    SharePostTaskFragment.findOrCreate(getFragmentManager()).showDatePicker(DatePickerDialogFragment.putDate(scheduledDate, getArguments(), ORIGINAL_DATE_KEY));
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    SharePostTaskFragment.findOrCreate(getFragmentManager()).onSetup(getArguments());
                    break;
            }
            // The dialog is dismissed after either button, once the follow-up step has been
            // started.
            dismiss();
        }
    }
}
