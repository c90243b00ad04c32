package com.garlevio.android.voicestorm;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

import java.util.List;

/**
 * A drop-down in the toolbar that picks one of a list (a leaderboard, a feed). Its labels come
 * from a LabelProvider. With stable ids, each item's id is the provider's id for it, else its
 * position.
 */
public class LeaderboardSpinnerAdapter<T> extends BaseAdapter {
    private static final String SPINNER_TAG = LeaderboardSpinnerAdapter.class.getName() + ".SPINNER";

    public interface LabelProvider<T> {
        CharSequence getLabel(T item);

        default long getId(T item) {
            return 0;
        }
    }

    private final Context context;
    private final List<T> items;
    private final boolean stableIds;
    private final LabelProvider<T> labels;

    public LeaderboardSpinnerAdapter(Context context, List<T> items, boolean stableIds, LabelProvider<T> labels) {
        this.context = context;
        this.items = items;
        this.stableIds = stableIds;
        this.labels = labels;
    }

    /**
     * The toolbar's drop-down, null when it has none.
     */
    public static Spinner findSpinner(BaseToolbarActivity activity) {
        Toolbar toolbar = activity.getToolbar();
        return toolbar != null ? (Spinner) toolbar.findViewWithTag(SPINNER_TAG) : null;
    }

    /**
     * The toolbar's drop-down, added first when it has none; null without a toolbar.
     */
    public static Spinner createSpinner(BaseToolbarActivity activity) {
        Toolbar toolbar = activity.getToolbar();
        if (toolbar == null) {
            return null;
        }
        Spinner spinner = findSpinner(activity);
        if (spinner == null) {
            spinner = new AppCompatSpinner(activity.getSupportActionBar() != null
                    ? activity.getSupportActionBar().getThemedContext() : activity);
            spinner.setTag(SPINNER_TAG);
            // in a frame of its own: a screen hides and shows the drop-down through its parent
            FrameLayout frame = new FrameLayout(toolbar.getContext());
            frame.addView(spinner);
            toolbar.addView(frame, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return spinner;
    }

    public static void detachFromToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            View spinner = toolbar.findViewWithTag(SPINNER_TAG);
            if (spinner != null) {
                toolbar.removeView((View) spinner.getParent());
            }
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return stableIds ? labels.getId(getItem(position)) : position;
    }

    @Override
    public boolean hasStableIds() {
        return stableIds;
    }

    private View bindLabel(Context themed, int layout, int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(themed).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(labels.getLabel(getItem(position)));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindLabel(context, android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // in the theme of the drop-down's list (the picker's popup theme), not the app bar's
        return bindLabel(parent.getContext(), android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }
}
