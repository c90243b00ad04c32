/*
 * Shows a list of choices built by ChoiceDialogBuilder. Each item's icon, text, text resource and
 * id go into four parallel lists. show() puts these lists and the title, message and callback
 * settings into the arguments Bundle, then adds a new ChoiceDialog under FRAGMENT_TAG.
 * onCreateDialog reads everything back from the arguments and makes one clickable TextView per id,
 * with the id as its tag. onClick reads the callback, dismisses the dialog and passes the tag on.
 */
package com.garlevio.android.voicestorm;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.databinding.BranchDialogBinding;
import com.garlevio.android.voicestorm.util.ObjectUtils;

import java.util.ArrayList;

/**
 * A dialog that offers a few choices, each a line of text with an optional icon. Picking one
 * closes the dialog and invokes the callback with the choice's id as its last argument. Everything
 * lives in the arguments, so the dialog survives being recreated.
 */
public class ChoiceDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The tag show() adds the fragment under, built from the class name so it is unique to this
     * dialog.
     */
    public static final String FRAGMENT_TAG = ChoiceDialog.class.getName() + ".FRAGMENT_TAG";

    /**
     * Argument keys. Each *_RES key is checked before its text key by text(), so a resource wins
     * when both are set.
     */
    private static final String ARG_TITLE = "TITLE";
    private static final String ARG_TITLE_RES = "TITLE_RES";
    private static final String ARG_MESSAGE = "MESSAGE";
    private static final String ARG_MESSAGE_RES = "MESSAGE_RES";
    private static final String ARG_TEXT_APPEARANCE = "TEXT_APPEARANCE";
    private static final String ARG_ICONS = "ICONS";
    private static final String ARG_TEXTS = "TEXTS";
    private static final String ARG_TEXT_RES = "TEXT_RES";
    private static final String ARG_IDS = "IDS";
    private static final String ARG_CALLBACK = "CALLBACK";

    public static ChoiceDialogBuilder builder() {
        return new ChoiceDialogBuilder();
    }

    public static ChoiceDialogBuilder newBuilder() {
        return builder();
    }

    public static ChoiceDialogBuilder create() {
        return builder();
    }

    /**
     * Collects the settings in args and the items in four lists. Index i of every list describes
     * the same item, and add is the only writer, so all four lists keep the same length.
     */
    public static class ChoiceDialogBuilder {
        private final Bundle args = new Bundle();
        private final ArrayList<Integer> icons = new ArrayList<>();
        private final ArrayList<String> texts = new ArrayList<>();
        private final ArrayList<Integer> textRes = new ArrayList<>();
        private final ArrayList<Integer> ids = new ArrayList<>();

        public ChoiceDialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public ChoiceDialogBuilder setTitle(@StringRes int title) {
            args.putInt(ARG_TITLE_RES, title);
            return this;
        }

        public ChoiceDialogBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public ChoiceDialogBuilder setMessage(@StringRes int message) {
            args.putInt(ARG_MESSAGE_RES, message);
            return this;
        }

        public ChoiceDialogBuilder setTextAppearance(int style) {
            args.putInt(ARG_TEXT_APPEARANCE, style);
            return this;
        }

        /**
         * Each item keeps either a literal text with res 0, or null text with a resource. An icon
         * of 0 means no icon.
         */
        private ChoiceDialogBuilder add(@DrawableRes int icon, String text, @StringRes int res, int id) {
            icons.add(icon);
            texts.add(text);
            textRes.add(res);
            ids.add(id);
            return this;
        }

        public ChoiceDialogBuilder addItem(@DrawableRes int icon, @StringRes int text, int id) {
            return add(icon, null, text, id);
        }

        public ChoiceDialogBuilder addItem(@StringRes int text, int id) {
            return add(0, null, text, id);
        }

        public ChoiceDialogBuilder addItem(String text, int id) {
            return add(0, text, 0, id);
        }

        public ChoiceDialogBuilder addChoice(@DrawableRes int icon, @StringRes int text, int id) {
            return addItem(icon, text, id);
        }

        public ChoiceDialogBuilder addOption(@StringRes int text, int id) {
            return addItem(text, id);
        }

        /**
         * Stored as a Parcelable so it survives with the arguments. Without one, a click only
         * dismisses the dialog.
         */
        public ChoiceDialogBuilder setCallback(Callback callback) {
            args.putParcelable(ARG_CALLBACK, callback);
            return this;
        }

        /**
         * The lists are written into args only here, together with the earlier settings, before
         * the new fragment receives them.
         */
        public ChoiceDialog show(FragmentManager manager) {
            args.putIntegerArrayList(ARG_ICONS, icons);
            args.putStringArrayList(ARG_TEXTS, texts);
            args.putIntegerArrayList(ARG_TEXT_RES, textRes);
            args.putIntegerArrayList(ARG_IDS, ids);
            ChoiceDialog dialog = new ChoiceDialog();
            dialog.setArguments(args);
            dialog.show(manager, FRAGMENT_TAG);
            return dialog;
        }
    }

    /**
     * A missing resource key reads as 0, so the method falls back to the CharSequence, which is
     * null if neither was set. Example: setTitle(R.string.x) together with setTitle("Hi") shows
     * R.string.x.
     */
    private static CharSequence text(Bundle args, String key, String resKey, android.content.Context context) {
        int res = args.getInt(resKey);
        return res != 0 ? context.getString(res) : args.getCharSequence(key);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        BranchDialogBinding binding = BranchDialogBinding.inflate(LayoutInflater.from(getContext()), null, false);
        CharSequence title = text(args, ARG_TITLE, ARG_TITLE_RES, getContext());
        binding.branchTitle.setText(title);
        // A null or empty title hides its view, so a dialog without a title shows only the message
        // and items.
        binding.branchTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        CharSequence message = text(args, ARG_MESSAGE, ARG_MESSAGE_RES, getContext());
        binding.branchMessage.setText(message);
        binding.branchMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // 0 means no appearance was set. Only the message view is restyled.
        int appearance = args.getInt(ARG_TEXT_APPEARANCE);
        if (appearance != 0) {
            TextViewCompat.setTextAppearance(binding.branchMessage, appearance);
        }

        ArrayList<Integer> icons = args.getIntegerArrayList(ARG_ICONS);
        ArrayList<String> texts = args.getStringArrayList(ARG_TEXTS);
        ArrayList<Integer> textRes = args.getIntegerArrayList(ARG_TEXT_RES);
        ArrayList<Integer> ids = args.getIntegerArrayList(ARG_IDS);
        int padding = ObjectUtils.dpToPx(getContext(), 16);
        // The loop is bounded by ids and indexes the other lists by the same i, relying on the
        // parallel-list rule kept by the builder.
        for (int i = 0; i < ids.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(textRes.get(i) != 0 ? getString(textRes.get(i)) : texts.get(i));
            // A resource id of 0 leaves the left side without a drawable, so text-only items get
            // no gap image.
            item.setCompoundDrawablesWithIntrinsicBounds(icons.get(i), 0, 0, 0);
            item.setCompoundDrawablePadding(padding);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding, padding);
            // The boxed id is kept on the view, and onClick casts it back to Integer.
            item.setTag(ids.get(i));
            item.setOnClickListener(this);
            binding.branchContainer.addView(item);
        }
        // The dialog has no buttons, so the only path to the callback is clicking an item.
        return new AlertDialog.Builder(getContext()).setView(binding.getRoot()).create();
    }

    @Override
    public void onClick(View view) {
        // The callback is read from the arguments rather than a field, so a recreated dialog still
        // has it. Example: an item added with id 3 leads to invoke(activity, 3).
        Callback callback = getArguments().getParcelable(ARG_CALLBACK);
        dismiss();
        if (callback != null) {
            callback.invoke(getActivity(), (Integer) view.getTag());
        }
    }
}
