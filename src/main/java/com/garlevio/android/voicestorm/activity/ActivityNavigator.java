/*
 * Navigation helper that an activity holds to move between screens and to react to a lost login.
 * The static launch methods turn a Destination into one of three things: a dialog fragment, a
 * HomeActivity intent that names the fragment to show, or an intent built by createIntent, which
 * also logs a per-screen analytics event. The instance methods act on the owning activity. The
 * session checks clear the API token, then send a synchronous local ACTION_FINISH broadcast that
 * closes every activity whose navigator has registered its FinishReceiver, and then start Main.
 * Receiver registration and unregistration, and the Flurry session start and end, must be called
 * in pairs.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.AnalyticsEvent;
import com.garlevio.android.voicestorm.DivisionsActivity;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.MUCActivity;
import com.garlevio.android.voicestorm.accounts.AccountsActivity;
import com.garlevio.android.voicestorm.accounts.LogoutActivity;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeActivity;
import com.garlevio.android.voicestorm.broadcast.BroadcastPopupActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportStatsActivity;
import com.garlevio.android.voicestorm.broadcast.ViewBroadcastDetailActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment;
import com.garlevio.android.voicestorm.channel.AddChannelActivity;
import com.garlevio.android.voicestorm.channel.ChannelsActivity;
import com.garlevio.android.voicestorm.contacts.ContactsActivity;
import com.garlevio.android.voicestorm.discussions.CommentActivity;
import com.garlevio.android.voicestorm.discussions.CommentReplyActivity;
import com.garlevio.android.voicestorm.discussions.ViewDiscussionsActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.fingerprint.FingerprintActivity;
import com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsActivity;
import com.garlevio.android.voicestorm.leaderboard.LeaderboardActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.android.voicestorm.myshares.MySharesActivity;
import com.garlevio.android.voicestorm.myshares.ScheduledDetailActivity;
import com.garlevio.android.voicestorm.myshares.ShareDetailActivity;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.garlevio.android.voicestorm.notification.NotificationSettingsActivity;
import com.garlevio.android.voicestorm.onboarding.OnboardingActivity;
import com.garlevio.android.voicestorm.profile.ProfileActivity;
import com.garlevio.android.voicestorm.sharepost.SharePostActivity;
import com.garlevio.android.voicestorm.submit.SubmitPostActivity;
import com.garlevio.android.voicestorm.submit.SubmittedActivity;
import com.garlevio.android.voicestorm.submit.SubmittedDetailActivity;
import com.garlevio.android.voicestorm.subscriptions.ManageFeedActivity;
import com.garlevio.android.voicestorm.survey.SurveyQuestionsActivity;
import com.garlevio.android.voicestorm.survey.SurveyWelcomeActivity;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.flurry.android.FlurryAgent;

import java.util.Date;

public class ActivityNavigator
{
    /**
     * One filter is shared by every navigator instance. Its action string must match the one sent
     * by broadcastFinish and the one checked in FinishReceiver, or the finish broadcast would
     * reach no one.
     */
    private static final IntentFilter finishFilter = new IntentFilter("com.garlevio.android.voicestorm.ACTION_FINISH");
    /**
     * The activity this navigator acts on: it is finished, checked with instanceof, and used as
     * the Context for broadcasts and sessions.
     */
    private Activity activity;

    /**
     * Each navigator has its own receiver, so unregisterFinishReceiver removes exactly the
     * instance that registerFinishReceiver added for this activity.
     */
    private FinishReceiver finishReceiver;

    public ActivityNavigator(Activity activity) {
        this.activity = activity;
        finishReceiver = new FinishReceiver();
    }

    /**
     * Screens that launch can reach. Recommendations and SurveyComplete have no case in
     * createIntent, so launching them starts nothing. Terms and About open as dialogs, and
     * Notifications and ManagerBroadcast go through HomeActivity.
     */
    public enum Destination {
        Main,
        Login,
        Logout,
        Home,
        Divisions,
        Channels,
        Recommendations,
        Notifications,
        NotificationSettings,
        Leaderboard,
        AllLeaderboards,
        Profile,
        MyShares,
        ShareDetail,
        ScheduledDetail,
        SubmittedDetail,
        SubmitPost,
        SubmittedPost,
        ViewDiscussions,
        ViewPostFull,
        ViewNewsletter,
        Terms,
        About,
        AddChannel,
        Accounts,
        InviteContacts,
        Onboarding,
        Language,
        CommentReply,
        Comment,
        ViewBroadcastDetail,
        BroadcastPopup,
        BroadcastCompose,
        ManagerBroadcast,
        ManagerBroadcastReport,
        ManagerBroadcastReportStats,
        MemberUsageCompliance,
        SurveyWelcome,
        SurveyComplete,
        SurveyQuestion,
        ManageFeedActivity,
        Fingerprint,
        SharePost
    }

    /**
     * Returns true and leaves the screen at once when the user is not logged in; login screens are
     * exempt. Unlike showSessionExpiredDialog, it asks nothing.
     */
    public boolean redirectIfSessionInvalid() {
        boolean redirected = false;
        DsApiHelper helper = DsApiHelper.getInstance(activity);
        // Without the isAuthScreen exemption, Main, Login, Accounts or Onboarding would redirect
        // to Main on every check while logged out, and never settle.
        if (!isAuthScreen() && !helper.isLoggedIn()) {
            DsApiSession session = DsApiSession.getInstance();
            // Both the token and its expiration are nulled on the shared session, so no later API
            // call reuses the stale credentials.
            session.setAccessToken((String) null);
            session.setTokenExpiration((Date)null);
            activity.finish();
            // sendBroadcastSync runs every registered FinishReceiver before it returns, so all
            // open activities have finished before Main starts. This leaves Main alone in the
            // task.
            broadcastFinish();
            launch(activity, Destination.Main);
            redirected = true;
        }

        return redirected;
    }

    /**
     * Does the same clean-up as redirectIfSessionInvalid, but only finishes and redirects when the
     * user taps OK. The token is cleared right away, before the dialog appears.
     */
    public boolean showSessionExpiredDialog() {
        boolean expired = false;
        DsApiHelper helper = DsApiHelper.getInstance(activity);
        if (!isAuthScreen() && !helper.isLoggedIn()) {
            DsApiSession session = DsApiSession.getInstance();
            session.setAccessToken((String) null);
            session.setTokenExpiration((Date)null);

            // setCancelable(false) blocks dismissal by back or outside taps, so the positive
            // button is the only way out of the dialog.
            new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    .setTitle(R.string.error_session_expired_title)
                    .setMessage(R.string.error_session_expired_msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                            broadcastFinish();
                            launch(activity, Destination.Main);
                        }
                    })
                    .show();
            expired = true;
        }

        return expired;
    }

    /**
     * Uses instanceof, so subclasses of these four activities also count as auth screens.
     */
    private boolean isAuthScreen() {
        return activity instanceof MainActivity || activity instanceof LoginActivity || activity instanceof AccountsActivity
                || activity instanceof OnboardingActivity;
    }

    /**
     * True when the data store lost its session (the process was restarted), so the screens saved
     * before can't be restored from it.
     */
    public boolean shouldClearSavedState() {
        // Both this and redirectIfLoggedOut read DataStore.isLoggedOut, so they are true together.
        // Callers can drop a saved state here before the redirect.
        return DataStore.isLoggedOut();
    }

    /**
     * Returns false on MainActivity even when logged out, because Main is where the redirect
     * leads. Unlike the session checks, it sends no finish broadcast and does not touch the token.
     */
    public boolean redirectIfLoggedOut() {
        boolean redirected = false;

        if (DataStore.isLoggedOut()) {
            if (!(activity instanceof MainActivity)) {
                // Main is started before this activity finishes, so the task is never empty
                // between the two steps.
                launch(activity, Destination.Main);
                activity.finish();
                redirected = true;
            }
        }

        return redirected;
    }

    /**
     * Call this together with unregisterFinishReceiver. An activity that never registers is left
     * open by broadcastFinish.
     */
    public void registerFinishReceiver() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver, finishFilter);
    }

    public void unregisterFinishReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
    }

    /**
     * The broadcast is local to this process, and synchronous, so receivers have run by the time
     * this method returns.
     */
    public void broadcastFinish() {
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.garlevio.android.voicestorm.ACTION_FINISH"));
    }

    /**
     * Pairs with endFlurrySession for the same activity.
     */
    public void startFlurrySession() {
        FlurryAgent.onStartSession(activity);
    }

    public void endFlurrySession() {
        FlurryAgent.onEndSession(activity);
    }

    /**
     * Defaults: no extras, and FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static void launch(Context context, Destination destination) {
        launch(context, destination, null);
    }

    public static void launch(Context context, Destination destination, Bundle extras) {
        // CLEAR_TOP means that if the target already sits lower in the task, the activities above
        // it are closed instead of a second copy being stacked.
        launch(context, destination, extras, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Routes in this order: two dialog destinations, two destinations that go through
     * HomeActivity, then everything else through createIntent. flags is ignored for the dialog
     * destinations.
     */
    public static void launch(Context context, Destination destination, Bundle extras, int flags)
    {
        if (destination == Destination.Terms)
        {
            TermsDialogFragment fragment = new TermsDialogFragment();
            fragment.setArguments(extras);
            // context must be a FragmentActivity here; any other Context throws
            // ClassCastException.
            fragment.show(((FragmentActivity)context).getSupportFragmentManager(), TermsDialogFragment.TAG);
        }
        else if (destination == Destination.About)
        {
            AboutDialogFragment fragment = new AboutDialogFragment();
            fragment.setArguments(extras);
            fragment.show(((FragmentActivity)context).getSupportFragmentManager(), AboutDialogFragment.FRAGMENT_TAG);
        }
        else if (destination == Destination.Notifications)
        {
            // Notifications has no activity of its own. HomeActivity is told which fragment to
            // show through the BUNDLE_NAVIGATE_TO_FRAG extra, which holds the fragment's class
            // name.
            Intent intent = new Intent(context, HomeActivity.class).setFlags(flags);
            intent.putExtra("BUNDLE_NAVIGATE_TO_FRAG", NotificationFragment.class.getName());
            if (extras != null) {
                // putExtras runs after putExtra, so a BUNDLE_NAVIGATE_TO_FRAG key inside extras
                // replaces the fragment name set above.
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
        else if (destination == Destination.ManagerBroadcast)
        {
            // Through launch, ManagerBroadcast always opens as a fragment in HomeActivity. Only
            // direct callers of createIntent get ManagerBroadcastActivity.
            Intent intent = new Intent(context, HomeActivity.class).setFlags(flags);
            intent.putExtra("BUNDLE_NAVIGATE_TO_FRAG", ManagerBroadcastFragment.class.getName());
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
        else
        {
            Intent intent = createIntent(context, destination, extras, flags);
            // A null intent, from a destination with no case, is skipped without error or log.
            if (intent != null)
            {
                context.startActivity(intent);
                // The transition animation is turned off when leaving Main or entering Main, Login
                // or Logout. The check uses getClass() ==, so a subclass of MainActivity does not
                // match, and context must be an Activity for the cast.
                if(context.getClass() == MainActivity.class ||
                        destination == Destination.Main ||
                        destination == Destination.Login ||
                        destination == Destination.Logout ) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            }
        }
    }

    /**
     * Builds the intent without starting it, and logs the analytics event as soon as it is built,
     * even if the caller never starts it. It returns null for a null context or a destination
     * without a case. A null destination throws NullPointerException at the switch.
     */
    public static Intent createIntent(Context context, Destination destination, Bundle extras, int flags) {
        Class<? extends Activity> destinationClass = null;

        Intent intent = null;

        if (context != null) {
            switch (destination) {
                // Main, InviteContacts, Onboarding, AddChannel, SurveyQuestion,
                // ManageFeedActivity, Fingerprint and SharePost log no event.
                case Main:
                    destinationClass = MainActivity.class;
                    break;
                case Login:
                    destinationClass = LoginActivity.class;
                    AnalyticsEvent.ViewedLogin.log();
                    break;
                case Home:
                    destinationClass = HomeActivity.class;
                    AnalyticsEvent.ViewedHome.log();
                    break;
                case ViewDiscussions:
                    destinationClass = ViewDiscussionsActivity.class;
                    AnalyticsEvent.ViewedDiscussions.log();
                    break;
                case ViewPostFull:
                    destinationClass = ViewPostFullActivity.class;
                    AnalyticsEvent.ViewedPostFull.log();
                    break;
                case ViewNewsletter:
                    destinationClass = NewsletterActivity.class;
                    AnalyticsEvent.ViewedNewsletter.log();
                    break;
                case NotificationSettings:
                    destinationClass = NotificationSettingsActivity.class;
                    AnalyticsEvent.ViewedNotifications.log();
                    break;
                case Leaderboard:
                    destinationClass = LeaderboardActivity.class;
                    AnalyticsEvent.ViewedLeaderboard.log();
                    break;
                case AllLeaderboards:
                    destinationClass = AllLeaderboardsActivity.class;
                    // AllLeaderboards logs the same event as Leaderboard, so the two screens
                    // cannot be told apart in analytics.
                    AnalyticsEvent.ViewedLeaderboard.log();
                    break;
                case Profile:
                    destinationClass = ProfileActivity.class;
                    AnalyticsEvent.ViewedProfile.log();
                    break;
                case Divisions:
                    destinationClass = DivisionsActivity.class;
                    AnalyticsEvent.ViewedDivisions.log();
                    break;
                case Channels:
                    destinationClass = ChannelsActivity.class;
                    AnalyticsEvent.ViewedChannels.log();
                    break;
                case MyShares:
                    destinationClass = MySharesActivity.class;
                    AnalyticsEvent.ViewedMyShares.log();
                    break;
                case ShareDetail:
                    destinationClass = ShareDetailActivity.class;
                    AnalyticsEvent.ViewedShareDetail.log();
                    break;
                case ScheduledDetail:
                    destinationClass = ScheduledDetailActivity.class;
                    AnalyticsEvent.ViewedScheduledDetail.log();
                    break;
                case SubmittedDetail:
                    destinationClass = SubmittedDetailActivity.class;
                    AnalyticsEvent.ViewedSubmittedDetail.log();
                    break;
                case SubmitPost:
                    destinationClass = SubmitPostActivity.class;
                    AnalyticsEvent.ViewedSubmitPost.log();
                    break;
                case SubmittedPost:
                    destinationClass = SubmittedActivity.class;
                    AnalyticsEvent.ViewedSubmittedPost.log();
                    break;
                case InviteContacts:
                    destinationClass = ContactsActivity.class;
                    break;
                case Accounts:
                    destinationClass = AccountsActivity.class;
                    AnalyticsEvent.ViewedAccounts.log();
                    break;
                case Logout:
                    destinationClass = LogoutActivity.class;
                    // The logout event is logged when the intent is built, before LogoutActivity
                    // runs.
                    AnalyticsEvent.DidLogout.log();
                    break;
                case Onboarding:
                    destinationClass = OnboardingActivity.class;
                    break;
                case Language:
                    destinationClass = LanguageActivity.class;
                    AnalyticsEvent.ViewedLanguages.log();
                    break;
                case CommentReply:
                    destinationClass = CommentReplyActivity.class;
                    AnalyticsEvent.ViewedCommentReplies.log();
                    break;
                case Comment:
                    destinationClass = CommentActivity.class;
                    AnalyticsEvent.DidNewComment.log();
                    break;
                case AddChannel:
                    destinationClass = AddChannelActivity.class;
                    break;
                case ViewBroadcastDetail:
                    destinationClass = ViewBroadcastDetailActivity.class;
                    AnalyticsEvent.ViewedBroadcastDetail.log();
                    break;
                case BroadcastPopup:
                    destinationClass = BroadcastPopupActivity.class;
                    AnalyticsEvent.ViewedBroadcastPopup.log();
                    break;
                case BroadcastCompose:
                    destinationClass = BroadcastComposeActivity.class;
                    AnalyticsEvent.ViewedBroadcastCompose.log();
                    break;
                case ManagerBroadcast:
                    destinationClass = ManagerBroadcastActivity.class;
                    AnalyticsEvent.ViewedManagerBroadcast.log();
                    break;
                case ManagerBroadcastReport:
                    destinationClass = ManagerBroadcastReportActivity.class;
                    AnalyticsEvent.ViewedManagerBroadcastReport.log();
                    break;
                case ManagerBroadcastReportStats:
                    destinationClass = ManagerBroadcastReportStatsActivity.class;
                    AnalyticsEvent.ViewedManagerBroadcastReportStats.log();
                    break;
                case MemberUsageCompliance:
                    destinationClass = MUCActivity.class;
                    AnalyticsEvent.ViewedMemberUsageCompliance.log();
                    break;
                case SurveyWelcome:
                    destinationClass = SurveyWelcomeActivity.class;
                    AnalyticsEvent.DidStartSurvey.log();
                    break;
                case SurveyQuestion:
                    destinationClass = SurveyQuestionsActivity.class;
                    break;
                case ManageFeedActivity:
                    destinationClass = ManageFeedActivity.class;
                    break;
                case Fingerprint:
                    destinationClass = FingerprintActivity.class;
                    break;
                case SharePost:
                    destinationClass = SharePostActivity.class;
                    break;

            }

            if (destinationClass != null) {
                // setFlags replaces all flags, so the default CLEAR_TOP applies only when the
                // caller passes it.
                intent = new Intent(context, destinationClass).setFlags(flags);
                if (extras != null) {
                    intent.putExtras(extras);
                }
            }
        }
        return intent;
    }

    // Launch an Activity as if the user had tapped on its "UP" button
    @SuppressLint("NewApi")
    public static void launchWithUpNavigation(Activity activity, Destination destination, Bundle extras) {
        boolean launched = false;

        // The parent comes from the activity's declared parent. It is null when none is declared,
        // and then the fallback runs.
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent != null) {
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (extras != null) {
                upIntent.putExtras(extras);
            }

            // When the parent belongs to another task, for example after opening from a
            // notification, a fresh task with the parent's whole chain is built instead.
            if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
                TaskStackBuilder.create(activity)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
                launched = true;
            } else if (android.os.Build.VERSION_CODES.JELLY_BEAN <= android.os.Build.VERSION.SDK_INT) {
                // navigateUpTo returns false when it cannot reach the parent, and that also sends
                // the flow to the fallback.
                if (activity.navigateUpTo(upIntent)) {
                    launched = true;
                }
            }
        }

        if (!launched) {
            // Uses the default CLEAR_TOP flags from the three-argument launch.
            launch(activity, destination, extras);
        }
    }

    /**
     * Does nothing for a non-FragmentActivity or an unknown tag.
     */
    public void removeFragmentByTag(String tag) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                // commitAllowingStateLoss lets this run after onSaveInstanceState without an
                // IllegalStateException. The removal may be undone if the state is later restored.
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Being an inner class, it finishes the outer navigator's activity, not the Context passed to
     * onReceive.
     */
    private final class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action is checked again even though the filter matches only ACTION_FINISH.
            // getAction() is compared only after the null check.
            if (intent.getAction() != null && intent.getAction().equals("com.garlevio.android.voicestorm.ACTION_FINISH")) {
                activity.finish();
                // Removes the exit animation, so when many activities close in a row they do not
                // flicker.
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * The setStatusBarColor call needs API 21 or higher. The annotation only hides the lint
     * warning, so callers must check the version first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyStatusBarColor(Activity activity, @ColorInt int color) {
        Window window = activity.getWindow();
        // The status bar color applies only when the window draws the system bar backgrounds, and
        // a translucent status flag would override it, which is why one flag is added and the
        // other cleared first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Only logs at info level. It never throws or changes arg, so a report with missing extras
     * still goes ahead.
     */
    public static void validateReportExtras(Bundle arg) {
        if (arg != null) {
            // Each missing key is logged on its own, so a bundle with neither key gives two log
            // lines.
            if (!arg.containsKey("com.garlevio.android.voicestorm.Reason")) {
                Log.i("INCOMPLETE REPORT DATA", "ACTIVITY REASON IS MISSING!!!");
            }
            if (!arg.containsKey("com.garlevio.android.voicestorm.ActivityId")) {
                Log.i("INCOMPLETE REPORT DATA", "ACTIVITY ID IS MISSING!!!");
            }
        } else {
            Log.i("INCOMPLETE REPORT DATA", "ARG IS NULL!!!");
        }
    }
}
