/*
 * A DialogFragment that shows a message with an optional title, sub-message, up to three buttons,
 * and a spinner or determinate progress bar. It reports button presses, link taps and layout
 * passes to a Parcelable Callback. Every chained setter writes both a field and the fragment's
 * arguments Bundle, and onCreate reloads the fields from those arguments, so the setup survives
 * the fragment being recreated. onCreateDialog builds the AlertDialog from the fields, and the
 * click handlers pass the arguments plus the pressed button to the callback. Static helpers build
 * preset dialogs under one shared tag, and some of them fall back to a Toast once the host has
 * saved its state.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.customviews.LinkifyHelper;

public class MessageDialog extends DialogFragment implements DialogInterface.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener, LinkifyHelper.OnLinkClickListener {
    /**
     * Shared by every show helper in this class, so dismissExisting finds whichever of these
     * dialogs the fragment manager returns for it; with several on screen only one is found.
     */
    public static final String FRAGMENT_TAG = MessageDialog.class.getName() + ".FRAGMENT_TAG";

    /**
     * Holds the DialogInterface constant of the pressed button (BUTTON_POSITIVE -1,
     * BUTTON_NEGATIVE -2, BUTTON_NEUTRAL -3), or -4 for a tapped link.
     */
    public static final String BUTTON_WHICH_KEY = MessageDialog.FRAGMENT_TAG + ".BUTTON_WHICH";

    /**
     * Read only in onCreate, where it becomes globalLayoutCallback; callers can supply it through
     * mergeArguments.
     */
    public static final String GLOBAL_LAYOUT_KEY = MessageDialog.FRAGMENT_TAG + ".GLOBAL_LAYOUT";

    /**
     * setButtonCallback takes the callback method name from getMethods()[0], which is only well
     * defined while this interface declares exactly one method.
     */
    public interface DialogButtonListener {
        @CallbackKeep
        void onDialogButtonPressed(Bundle arguments);
    }

    private static final String POS_BUTTON_STR_KEY = FRAGMENT_TAG + ".POS_BUTTON_STR";
    private static final String NEG_BUTTON_STR_KEY = FRAGMENT_TAG + ".NEG_BUTTON_STR";
    private static final String NEU_BUTTON_STR_KEY = FRAGMENT_TAG + ".NEU_BUTTON_STR";
    private static final String SHOW_PROGRESS_BAR_KEY = FRAGMENT_TAG + ".SHOW_PROGRESS_BAR";
    private static final String PROGRESS_INDETERMINATE_KEY = FRAGMENT_TAG + ".PROGRESS_INDETERMINATE";
    private static final String CANCELABLE_KEY = FRAGMENT_TAG + ".CANCELABLE";
    private static final String CANCELABLE_ON_TOUCH_KEY = FRAGMENT_TAG + ".CANCELABLE_ON_TOUCH";

    /**
     * Restored from the arguments in onCreate; while it is null, button clicks and link taps do
     * nothing.
     */
    protected Callback callback;
    protected String positiveButtonText, negativeButtonText, neutralButtonText;
    private View contentView;
    private String message;
    private String subMessage;
    private Callback globalLayoutCallback;
    private boolean showProgress;
    private boolean progressIndeterminate;
    protected boolean cancelable = true;
    protected boolean cancelableOnTouch = true;
    private String title;

    public MessageDialog() {
    }

    /**
     * A null string is left out of the Bundle entirely, so onCreate reads it back as null. An
     * empty string is stored, and the isEmpty checks in onCreateDialog later treat it like null.
     */
    public static MessageDialog newInstance(String title, String message, String subMessage) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle args = new Bundle();
        if (title != null) {
            args.putString("com.garlevio.android.voicestorm.Title", title);
        }
        if (message != null) {
            args.putString("com.garlevio.android.voicestorm.Message", message);
        }
        if (subMessage != null) {
            args.putString("com.garlevio.android.voicestorm.SubMessage", subMessage);
        }
        messageDialog.setArguments(args);
        return messageDialog;
    }

    /**
     * If arguments exist, every field is reloaded from them. A missing boolean key reads as false,
     * except cancelable and cancelableOnTouch, which stay true unless their setters were called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            message = arguments.getString("com.garlevio.android.voicestorm.Message");
            subMessage = arguments.getString("com.garlevio.android.voicestorm.SubMessage");
            title = arguments.getString("com.garlevio.android.voicestorm.Title");
            callback = arguments.getParcelable("com.garlevio.android.voicestorm.Callback");
            positiveButtonText = arguments.getString(POS_BUTTON_STR_KEY);
            negativeButtonText = arguments.getString(NEG_BUTTON_STR_KEY);
            neutralButtonText = arguments.getString(NEU_BUTTON_STR_KEY);
            showProgress = arguments.getBoolean(SHOW_PROGRESS_BAR_KEY);
            progressIndeterminate = arguments.getBoolean(PROGRESS_INDETERMINATE_KEY);
            cancelable = arguments.getBoolean(CANCELABLE_KEY, true);
            cancelableOnTouch = arguments.getBoolean(CANCELABLE_ON_TOUCH_KEY, true);
            globalLayoutCallback = (Callback) arguments.getParcelable(GLOBAL_LAYOUT_KEY);
        }
    }

    /**
     * Reuses the current arguments Bundle or creates one, then sets it back, so keys written by
     * earlier setters are kept; the other put helpers below follow the same pattern.
     */
    private void putStringArgument(String argName, String val) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(argName, val);
        setArguments(args);
    }

    private void putBooleanArgument(String argName, boolean val) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(argName, val);
        setArguments(args);
    }

    private void putParcelableArgument(String argName, Parcelable val) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable(argName, val);
        setArguments(args);
    }

    /**
     * Keys from args overwrite same-named keys already present, including this class's own. For
     * example, a Message key in args replaces the text given to newInstance once onCreate reloads
     * it.
     */
    private void putAllArguments(Bundle args) {
        Bundle ownArgs = getArguments();
        if (ownArgs == null) {
            ownArgs = new Bundle();
        }
        ownArgs.putAll(args);
        setArguments(ownArgs);
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        putStringArgument("com.garlevio.android.voicestorm.Message", this.message);
        return this;
    }

    public MessageDialog setPositiveButton(String buttonText) {
        this.positiveButtonText = buttonText;
        putStringArgument(POS_BUTTON_STR_KEY, positiveButtonText);
        return this;
    }

    public MessageDialog setNegativeButton(String buttonText) {
        this.negativeButtonText = buttonText;
        putStringArgument(NEG_BUTTON_STR_KEY, negativeButtonText);
        return this;
    }

    public MessageDialog setNeutralButton(String buttonText) {
        this.neutralButtonText = buttonText;
        putStringArgument(NEU_BUTTON_STR_KEY, neutralButtonText);
        return this;
    }

    public MessageDialog setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        putBooleanArgument(SHOW_PROGRESS_BAR_KEY, showProgress);
        return this;
    }

    public MessageDialog setProgressIndeterminate(boolean progressIndeterminate) {
        this.progressIndeterminate = progressIndeterminate;
        putBooleanArgument(PROGRESS_INDETERMINATE_KEY, progressIndeterminate);
        return this;
    }

    public MessageDialog setCanceledOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouch = cancelable;
        putBooleanArgument(CANCELABLE_ON_TOUCH_KEY, cancelable);
        return this;
    }

    public MessageDialog setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        putBooleanArgument(CANCELABLE_KEY, cancelable);
        return this;
    }

    public MessageDialog setButtonCallback(DialogButtonListener callback, @NonNull Fragment host) {
        // The listener object itself is never stored; it only decides whether a callback is set at
        // all. The callback is built from the interface's method name and the host fragment. A
        // null listener leaves any earlier callback in place.
        if (callback != null) {
            this.callback = new FragmentCallback(DialogButtonListener.class.getMethods()[0].getName(), host);
            putParcelableArgument("com.garlevio.android.voicestorm.Callback", this.callback);
        }
        return this;
    }

    public MessageDialog mergeArguments(Bundle args) {
        if (args != null) {
            putAllArguments(args);
        }
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inflated view is kept in contentView because onCreateView, onGlobalLayout and
        // setProgress2 all use it after this method returns.
        contentView = View.inflate(getActivity(), R.layout.fragment_dialog, null);
        TextView messageTV = (TextView) contentView.findViewById(R.id.fragment_dialog_msg);
        TextView subMessageTV = (TextView) contentView.findViewById(R.id.fragment_dialog_sub_msg);
        ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.fragment_dialog_progress_bar);
        ProgressBar progressDeterminate = (ProgressBar) contentView.findViewById(R.id.fragment_dialog_progress_determinate);

        // The listener stays registered, so onGlobalLayout runs on every layout pass of the
        // content, not only the first.
        contentView.getViewTreeObserver()
            .addOnGlobalLayoutListener(this);

        messageTV.setText(message);
        if (!TextUtils.isEmpty(subMessage)) {
            subMessageTV.setText(subMessage);
        } else {
            subMessageTV.setVisibility(View.GONE);
        }
        // showProgress decides whether any bar is shown and progressIndeterminate decides which
        // one. Both true gives the spinner, showProgress with progressIndeterminate false gives
        // the determinate bar, and showProgress false hides both.
        progressBar.setVisibility(showProgress && progressIndeterminate ? View.VISIBLE : View.GONE);
        progressDeterminate.setVisibility(showProgress && !progressIndeterminate ? View.VISIBLE : View.GONE);
        LinkifyHelper.setOnLinkClickListener(messageTV, this);
        Linkify.addLinks(messageTV, Linkify.ALL);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setView(contentView);

        // A null or empty title adds no title row, which is how showConfirmDialog suppresses it by
        // passing an empty string.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A button is added only when its label is non-empty, and all three share this fragment as
        // their click listener.
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, this);
        }
        if (!TextUtils.isEmpty(neutralButtonText)) {
            builder.setNeutralButton(neutralButtonText, this);
        }
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, this);
        }
        builder.setCancelable(cancelable);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelableOnTouch);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hands back the view already placed in the AlertDialog; it is null if onCreateDialog has
        // not run.
        return contentView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // The callback receives the fragment's arguments with BUTTON_WHICH_KEY set to which,
            // so any keys merged in through mergeArguments arrive alongside the pressed button.
            Bundle args = BundleBuilder.from(getArguments()).put(BUTTON_WHICH_KEY, which).build();
            callback.invoke(getActivity(), args);
        }
    }

    @Override
    public void onLinkClick(TextView view, String url) {
        if (callback != null) {
            // a link tap is reported with a value outside the dialog button range
            Bundle args = BundleBuilder.from(getArguments()).put(BUTTON_WHICH_KEY, -4).build();
            callback.invoke(getActivity(), args);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (globalLayoutCallback != null) {
            // Unlike the button callbacks, this one receives the content view instead of a Bundle.
            globalLayoutCallback.invoke(getActivity(), contentView);
        }
    }

    public void setProgress2(int i) {
        // Ignored unless the dialog was set up with the determinate bar and onCreateDialog has
        // already run; otherwise the value goes straight to ProgressBar.setProgress.
        if (showProgress && !progressIndeterminate && contentView != null) {
            ProgressBar progressDeterminate = (ProgressBar) contentView.findViewById(R.id.fragment_dialog_progress_determinate);
            progressDeterminate.setProgress(i);
        }
    }

    public static void dismissExisting(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            Fragment existingFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (existingFragment instanceof DialogFragment) {
                ((DialogFragment) existingFragment).dismiss();
                // dismiss only schedules the removal. Executing pending transactions makes it take
                // effect before this returns, so a dialog shown right after under the same tag is
                // not mistaken for the old one.
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public static MessageDialog showConfirmDialog(final Fragment host, boolean hasTitle, String title, String message,
        String subMessage, final DialogButtonListener confirmListener, Bundle extraArgs) {
        // hasTitle false forces an empty title, which onCreateDialog leaves out. hasTitle true
        // with a null title uses the default confirm string.
        if (hasTitle) {
            if (title == null) {
                title = host.getString(R.string.dialog_title_confirm);
            }
        } else {
            title = "";
        }
        MessageDialog messageDialog = MessageDialog.newInstance(title, message, subMessage)
                                                   .setPositiveButton(host.getString(R.string.yes))
                                                   .setNegativeButton(host.getString(R.string.no))
                                                   .setButtonCallback(confirmListener, host)
                                                   .mergeArguments(extraArgs);
        // show commits without allowing state loss, so this must run before the host fragment's
        // state is saved.
        messageDialog.show(host.getFragmentManager(), MessageDialog.FRAGMENT_TAG);
        return messageDialog;
    }

    public static MessageDialog showDialog(Activity host, String msg, boolean commitAllowingStateLoss) {
        // Spinner variant; the fragment is not retained across configuration changes.
        return showDialogInternal(host, true, msg, commitAllowingStateLoss);
    }

    /**
     * Determinate-bar variant, retained across configuration changes; the caller updates its
     * progress through setProgress2.
     */
    public static MessageDialog showRetainableDialog(Activity host, String msg, boolean commitAllowingStateLoss) {
        return showDialogInternal(host, false, msg, commitAllowingStateLoss);
    }

    public static MessageDialog showDialogInternal(Activity host, boolean indeterminate, String msg,
        boolean commitAllowingStateLoss) {
        MessageDialog dlg = MessageDialog.newInstance(null, msg, null)
                                         .setShowProgress(true)
                                         .setProgressIndeterminate(indeterminate)
                                         .setCanceledOnTouchOutside(false)
                                         .setDialogCancelable(false);
        dlg.setRetainInstance(!indeterminate);
        // host must be an AppCompatActivity. The commitAllowingStateLoss flag picks only the
        // commit form; the dialog itself is the same either way.
        FragmentTransaction transaction = ((AppCompatActivity) host).getSupportFragmentManager()
                                                                    .beginTransaction()
                                                                    .add(dlg, MessageDialog.FRAGMENT_TAG);
        if (commitAllowingStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
        return dlg;
    }

    public static void showAlert(Activity host, String alertStr) {
        // host must be an AppCompatActivity. The alert has a single OK button and no callback.
        MessageDialog.newInstance(host.getString(R.string.dialog_title_alert), alertStr, null)
                     .setPositiveButton(host.getString(R.string.ok))
                     .show(((AppCompatActivity) host).getSupportFragmentManager(), FRAGMENT_TAG);
    }

    public static void showErrorDialog(Activity host, String errorStr, boolean commitAllowingStateLoss) {
        showDialogOrToast(host, errorStr, null, commitAllowingStateLoss);
    }

    public static void showDialogOrToast(Activity host, String errorStr, String subMessage,
        boolean commitAllowingStateLoss) {
        // A dialog is shown only for a BaseToolbarActivity whose state is not saved. Any other
        // host, or one after onSaveInstanceState, gets a long Toast of errorStr alone, so
        // subMessage is dropped. Here commitAllowingStateLoss only decides whether the title is
        // the error string or absent, and show always uses a plain commit.
        if (BaseToolbarActivity.class.isAssignableFrom(host.getClass()) && !((BaseToolbarActivity) host).stateSaved) {
            MessageDialog.newInstance(commitAllowingStateLoss ? host.getString(R.string.error) : null, errorStr, subMessage)
                    .setPositiveButton(host.getString(R.string.ok))
                    .show(((AppCompatActivity) host).getSupportFragmentManager(), FRAGMENT_TAG);
        } else {
            Toast.makeText(host, errorStr, Toast.LENGTH_LONG).show();
        }
    }

    public static void showSimpleDialog(Activity host, String errorStr, boolean commitAllowingStateLoss) {
        showDialogWithCallback(host, errorStr, null, commitAllowingStateLoss, null);
    }

    public static void showDialogWithCallback(Activity host, String errorStr, String subMessage,
        boolean commitAllowingStateLoss, Callback callback) {
        // Always commits allowing state loss regardless of the flag, which here only chooses
        // between the error title and no title. A null callback is ignored by setCallback, leaving
        // a dialog whose OK button simply closes it.
        MessageDialog messageDialog = MessageDialog.newInstance(commitAllowingStateLoss ?
            host.getString(R.string.error) :
            null, errorStr, subMessage)
                                                   .setCallback(callback)
                                                   .setPositiveButton(host.getString(R.string.ok));
        ((AppCompatActivity) host).getSupportFragmentManager()
                                  .beginTransaction()
                                  .add(messageDialog, FRAGMENT_TAG)
                                  .commitAllowingStateLoss();
    }

    public MessageDialog setCallback(Callback callback) {
        // A null callback is ignored rather than clearing an existing one.
        if (callback != null) {
            this.callback = callback;
            putParcelableArgument("com.garlevio.android.voicestorm.Callback", this.callback);
        }
        return this;
    }

    public static void showDialogFromFragment(Fragment sourceFragment, String message, DialogButtonListener buttonListener, Bundle extraArgs) {
        // Falls back to a long Toast of the message when the activity is not a BaseToolbarActivity
        // or has saved its state. Otherwise the dialog gets one OK button, wired to buttonListener
        // through sourceFragment.
        if (!(sourceFragment.getActivity() instanceof BaseToolbarActivity) || (((BaseToolbarActivity) sourceFragment.getActivity()).stateSaved)) {
            Toast.makeText(sourceFragment.getContext(), message, Toast.LENGTH_LONG).show();
        } else {
            MessageDialog.newInstance(null, message, null)
                         .setPositiveButton(sourceFragment.getString(R.string.ok))
                         .setButtonCallback(buttonListener, sourceFragment)
                         .mergeArguments(extraArgs)
                         .show(sourceFragment.getFragmentManager(), MessageDialog.FRAGMENT_TAG);
        }
    }
}
