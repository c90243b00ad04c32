/*
 * Supports the broadcast flow across its fragments. PostBroadcastParams gathers recipients (users,
 * groups, tags and divisions), content and options as the user moves through the pickers.
 * showComposeFragment checks it before moving on to the compose screen. The append helpers reuse a
 * SenderInfo to build a bold prefix followed by a summary of divisions, recipients or a recipient
 * count.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BroadcastComposeHelper {

    /**
     * The extra keys derive from this, so WAIT_UNTIL_READY is the class name followed by
     * "TAG.waitUntilReady".
     */
    private static final String TAG = BroadcastComposeHelper.class.getName() + "TAG";
    public static final String WAIT_UNTIL_READY = TAG + ".waitUntilReady";
    static final String SEND_BROADCAST_ARGS = TAG + ".sendBroadcastArgs";

    static void showComposeFragment(
        BaseToolbarActivity activity,
        boolean allowEmptyRecipients,
        PostBroadcastParams postBroadcastParams
    ) {
        // The error shows only when empty recipients are not allowed and there is no user, group
        // or tag recipient, no division and no subject. One division, or a subject alone, is
        // enough to proceed.
        if (!allowEmptyRecipients
            && postBroadcastParams.getRecipientCount() < 1
            && !postBroadcastParams.hasDivisionRecipients()
            && !postBroadcastParams.hasSubject()
        ) {
            MessageDialog.showErrorDialog(activity, activity.getString(R.string.broadcast_compose_no_recipients_error), false);
        } else {
            // The compose screen replaces the picker with slide animations and goes on the back
            // stack under its TAG, so Back returns to the picker.
            activity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_left_enter, R.anim.slide_left_exit,
                            R.anim.slide_right_enter, R.anim.slide_right_exit
                    )
                    .replace(
                            R.id.container,
                            BroadcastComposeFragment.newInstance(postBroadcastParams),
                            BroadcastComposeFragment.TAG
                    )
                    .addToBackStack(BroadcastComposeFragment.TAG)
                    .commit();
        }
    }

    static SenderInfo appendDivisionNames(
            Context context,
            SenderInfo senderInfo,
            List<DsApiDivision> divisions) {
        // The passed SenderInfo is reset and reused, so earlier content is dropped; the same
        // object is returned.
        senderInfo.reset();
        // Only the prefix and its trailing space are bold; popSpan closes the bold span before the
        // names.
        senderInfo
                .pushSpan(new StyleSpan(Typeface.BOLD))
                .append(context.getString(R.string.broadcast_selected_divisions_prefix))
                .append(" ").popSpan();

        for (DsApiDivision division : divisions) {
            // Each name is followed by ", ", the last one too, so divisions A and B give the
            // prefix and then "A, B, ".
            senderInfo.append(division.name).append(", ");
        }
        return senderInfo;
    }

        static SenderInfo appendRecipientNames(
            Context context,
            SenderInfo senderInfo,
            List<DsApiTypeAheadResult> recipients) {
        senderInfo.reset();
        senderInfo
                .pushSpan(new StyleSpan(Typeface.BOLD))
                .append(context.getString(R.string.broadcast_selected_recipients_prefix))
                .append(" ").popSpan();

        // A null or empty list leaves only the prefix.
        if (recipients != null && !recipients.isEmpty()) {
            for (DsApiTypeAheadResult recipient : recipients) {
                senderInfo.append(recipient.name).append(", ");
            }
        }
        return senderInfo;
    }

    // Returns null when no recipient count line applies.
    static SenderInfo appendRecipientCount(
            Context context,
            SenderInfo senderInfo,
            PostBroadcastParams postBroadcastParams) {
        senderInfo.reset();
        // Here the space is appended after popSpan, so unlike in the other two builders it is not
        // bold.
        senderInfo
                .pushSpan(new StyleSpan(Typeface.BOLD))
                .append(context.getString(R.string.broadcast_compose_recipient_count_prefix))
                .popSpan()
                .append(" ");
        // Cases are checked in order. Mixed user, group and tag recipients give null. Users alone
        // give a plural count, so 3 user ids pass quantity 3. Groups or tags alone give null. Only
        // when none of those are set do divisions give a division count. Users together with
        // divisions still count the users, because divisions are not part of the mixed check.
        // finish is called only on the two branches that return a line.
        if (postBroadcastParams.hasMultipleRecipientTypes()) {
            senderInfo = null;
        } else if (postBroadcastParams.hasUserRecipients()) {
            senderInfo
                    .append(context.getResources().getQuantityString(
                            R.plurals.broadcast_compose_recipients_count,
                            postBroadcastParams.userIds.size(),
                            postBroadcastParams.userIds.size()
                    ))
                    .finish();
        } else if (postBroadcastParams.hasGroupRecipients() || postBroadcastParams.hasTagRecipients()) {
            senderInfo = null;
        } else if (postBroadcastParams.hasDivisionRecipients()) {
            senderInfo
                    .append(context.getResources().getQuantityString(
                            R.plurals.broadcast_compose_divisions_count,
                            postBroadcastParams.divisionIds.size(),
                            postBroadcastParams.divisionIds.size()
                    ))
                    .finish();
        } else {
            senderInfo = null;
        }
        return senderInfo;
    }

    @KeepName
    public static class PostBroadcastParams {
        /**
         * Field initializers run before the constructor body, so the session's user id is captured
         * when the params are created.
         */
        Long currentUserId = DsApiSession.getInstance().getUserId();
        Uri attachmentUri;
        /**
         * Priority is kept as the enum constant's name, and getPriority converts it back.
         */
        String priority = DsApiEnums.UserNotificationPriorityEnum.Normal.toString();
        /**
         * The lists start empty, but a parcel that stored null restores them as null.
         */
        List<Long> divisionIds = new ArrayList<>();
        List<Long> userIds = new ArrayList<>();
        List<Long> groupIds = new ArrayList<>();
        List<Long> tagIds = new ArrayList<>();
        Date scheduledDate;
        long timestamp;
        boolean waitUntilReady;
        boolean sendNotification;
        /**
         * Five flags; the constructor makes the first true and the rest false.
         */
        Boolean[] selectedFlags = new Boolean[5];
        String postId;
        String title;
        String subject;
        String message;

        /**
         * Delegates to ApiResponses.deepCopy with this class as the target type.
         */
        static PostBroadcastParams copyOf(PostBroadcastParams postBroadcastParams) {
            return (PostBroadcastParams) ApiResponses.deepCopy(postBroadcastParams, PostBroadcastParams.class);
        }

        PostBroadcastParams() {
            selectedFlags[0] = true;
            selectedFlags[1] = false;
            selectedFlags[2] = false;
            selectedFlags[3] = false;
            selectedFlags[4] = false;
        }

        /**
         * Divisions are not counted, and duplicates count once per entry: 2 users and 1 tag give
         * 3.
         */
        int getRecipientCount() {
            return userIds.size() + groupIds.size() + tagIds.size();
        }

        // True when recipients of at least two of the user, group and tag types are set.
        boolean hasMultipleRecipientTypes() {
            // Divisions are ignored here: users plus tags gives true, while users plus divisions
            // gives false.
            return (!ObjectUtils.isEmpty(userIds) && !ObjectUtils.isEmpty(groupIds))
                    || (!ObjectUtils.isEmpty(groupIds) && !ObjectUtils.isEmpty(tagIds))
                    || (!ObjectUtils.isEmpty(tagIds) && !ObjectUtils.isEmpty(userIds));
        }

        boolean hasUserRecipients() { return !ObjectUtils.isEmpty(userIds); }

        boolean hasTagRecipients() {
            return !ObjectUtils.isEmpty(tagIds);
        }

        boolean hasGroupRecipients() {
            return !ObjectUtils.isEmpty(groupIds);
        }

        boolean hasDivisionRecipients() {
            return !ObjectUtils.isEmpty(divisionIds);
        }

        /**
         * A broadcast that waits until it is ready is kept as a draft.
         */
        boolean isDraft() {
            return waitUntilReady;
        }

        boolean hasSubject() {
            return !TextUtils.isEmpty(subject);
        }

        /**
         * Returns null when the stored string is null or names no constant, because valueOf then
         * throws and the exception is swallowed.
         */
        DsApiEnums.UserNotificationPriorityEnum getPriority() {
            DsApiEnums.UserNotificationPriorityEnum priority = null;
            try {
                priority = DsApiEnums.UserNotificationPriorityEnum.valueOf(this.priority);
            } catch (Exception ignore) {
            }
            return priority;
        }

        /**
         * The id string must parse as a long, or NumberFormatException escapes, and nothing stops
         * the same id from being added twice. User recipients are also put into DataStore.
         */
        void addRecipient(DsApiTypeAheadResult recipient) {
            switch (recipient.getType()){
                case User:
                    userIds.add(Long.parseLong(recipient.id));
                    DataStore.putUser(recipient);
                    break;
                case Group:
                    groupIds.add(Long.parseLong(recipient.id));
                    break;
                case Tag:
                    tagIds.add(Long.parseLong(recipient.id));
                    break;
                // Other recipient types are ignored.
                default:
                    break;
            }
        }

        /**
         * Division ids are left as they are.
         */
        void clearRecipients() {
            userIds.clear();
            tagIds.clear();
            groupIds.clear();
        }

    }

}
