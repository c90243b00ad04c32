/*
 * Each factory stores either a string resource id or a char sequence in the arguments.
 * onCreateView then builds a centred, padded TextView in code from them. A nonzero resource id
 * wins over the text. The arguments are required, and both factories always set them.
 */
package com.garlevio.android.voicestorm.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one message in place of a screen's content, for example an error or an empty result.
 */
public class MessageFragment extends Fragment {
    private static final String MESSAGE_KEY = MessageFragment.class.getName() + ".MESSAGE";
    private static final String MESSAGE_RES_KEY = MessageFragment.class.getName() + ".MESSAGE_RES";

    public static MessageFragment newInstance(CharSequence message) {
        Bundle args = new Bundle();
        args.putCharSequence(MESSAGE_KEY, message);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageFragment newInstance(@StringRes int messageResId) {
        Bundle args = new Bundle();
        args.putInt(MESSAGE_RES_KEY, messageResId);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView messageView = new TextView(inflater.getContext());
        // 16 dp in pixels, e.g. 32 at density 2.0.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setGravity(Gravity.CENTER);
        Bundle args = getArguments();
        // getInt gives 0 when the key is absent, so 0 means no resource. For example,
        // newInstance("No posts") stores no id, reads 0 here, and shows "No posts".
        int messageResId = args.getInt(MESSAGE_RES_KEY);
        messageView.setText(messageResId != 0 ? getText(messageResId) : args.getCharSequence(MESSAGE_KEY));
        return messageView;
    }
}
