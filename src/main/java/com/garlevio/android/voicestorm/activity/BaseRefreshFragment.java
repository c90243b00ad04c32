/*
 * Builds its whole view tree in code. A root frame holds the swipe layout, which wraps the content
 * frame, then the status column on top of it, then any floating buttons added later. Content is
 * swapped only through setContentView, which the other content setters call. All the status
 * setters go through showProgress. showError tries the host's API error handling before it falls
 * back to the status area.
 */
package com.garlevio.android.voicestorm.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.dsapi.v1.DsApiError;

/**
 * Base for list and detail screens: the subclass's content sits in a pull-to-refresh frame, with
 * a status area (progress bar, message, loading image) over it and floating buttons in the
 * bottom corner. A pull calls onRefresh; showing a status without progress ends the refresh.
 * onShown runs each time the fragment becomes visible.
 */
public abstract class BaseRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private FrameLayout rootView;
    private FrameLayout contentFrame;
    protected SwipeRefreshLayout refreshLayout;
    private View statusView;
    private ProgressBar statusProgress;
    private TextView statusText;
    private ImageView statusImage;
    /**
     * Drawable resource id for the loading image; 0, the default, means no image.
     */
    private int loadingDrawable;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The value the base returns is not used; this fragment's view is always the root frame
        // built below.
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = inflater.getContext();
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentFrame = new FrameLayout(context);
        refreshLayout = new SwipeRefreshLayout(context);
        // The content frame is the swipe layout's only child, and every content view is later
        // placed inside that frame.
        refreshLayout.addView(contentFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The content's own list decides whether a pull starts a refresh.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // The frame itself never scrolls, so the check looks at its visible children; a
                // nested list that is scrolled down blocks the pull until it is back at the top.
                return canScrollUp(contentFrame);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        rootView.addView(refreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout status = new LinearLayout(context);
        status.setOrientation(LinearLayout.VERTICAL);
        status.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(context, 16);
        status.setPadding(padding, padding, padding, padding);
        statusImage = new ImageView(context);
        statusImage.setVisibility(View.GONE);
        status.addView(statusImage);
        statusProgress = new ProgressBar(context);
        statusProgress.setVisibility(View.GONE);
        status.addView(statusProgress);
        statusText = new TextView(context);
        statusText.setGravity(Gravity.CENTER_HORIZONTAL);
        statusText.setVisibility(View.GONE);
        status.addView(statusText);
        // The status column starts hidden, and only showProgress makes it visible.
        status.setVisibility(View.GONE);
        statusView = status;
        // It is added after the swipe layout, so it is drawn over the content, centred, with its
        // height wrapped to its children.
        rootView.addView(status, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return rootView;
    }

    /**
     * Subclasses reload here; this only ends the pull.
     */
    @Override
    public void onRefresh() {
        // Ends the spinner right away; an override that reloads can keep it running and end it
        // later through showProgress(..., false).
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onBecameVisible() {
        super.onBecameVisible();
        onShown();
    }

    protected void onShown() {
    }

    /**
     * Returns true when this view, or any visible descendant at any depth, can scroll up
     * (direction -1). Gone and invisible children are skipped, so a hidden list that is scrolled
     * down cannot block the pull.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int dp(Context context, int value) {
        // For example, 16 dp at density 2.625 is 42.0, which rounds to 42 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public void setContentView(View content) {
        // Only one content view is kept; setting a new one drops the old one.
        contentFrame.removeAllViews();
        contentFrame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        setContentView(content);
    }

    public void setupViews(View content) {
        setContentView(content);
    }

    public View setContentLayout(@LayoutRes int layoutResId) {
        // The frame is passed as parent only so the layout's attributes are resolved;
        // setContentView then replaces its params with match-parent.
        View content = LayoutInflater.from(rootView.getContext()).inflate(layoutResId, contentFrame, false);
        setContentView(content);
        return content;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns the whole root, the same view as getRootView and getContainerView, not the content
     * frame.
     */
    public View getContentView() {
        return rootView;
    }

    public View getContainerView() {
        return rootView;
    }

    public View findView(int id) {
        // Searches the whole tree, so the status views and floating buttons are found as well as
        // the content.
        return rootView.findViewById(id);
    }

    /**
     * The image shown above the progress bar while loading.
     */
    public void setLoadingDrawable(@DrawableRes int drawableResId) {
        loadingDrawable = drawableResId;
    }

    /**
     * A message, a progress bar or both; neither hides the status area. Without progress, a
     * running pull-to-refresh ends.
     */
    public void showProgress(String message, boolean showProgress) {
        // Before onCreateView has run there are no status views, and the call does nothing.
        if (statusView == null) {
            return;
        }
        boolean hasMessage = !TextUtils.isEmpty(message);
        // The text is set even when empty, so an earlier message is cleared when the area is
        // reused.
        statusText.setText(message);
        statusText.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
        statusProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        // The loading image shows only while progress is on and a drawable was set; otherwise it
        // is hidden.
        if (showProgress && loadingDrawable != 0) {
            statusImage.setImageResource(loadingDrawable);
            statusImage.setVisibility(View.VISIBLE);
        } else {
            statusImage.setVisibility(View.GONE);
        }
        // The area is hidden only when both are off, e.g. showProgress(null, false) hides it and
        // also ends a running refresh.
        statusView.setVisibility(hasMessage || showProgress ? View.VISIBLE : View.GONE);
        if (!showProgress) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void showStatus(String message, boolean showProgress) {
        showProgress(message, showProgress);
    }

    public void showStatusMessage(String message, boolean showProgress) {
        showProgress(message, showProgress);
    }

    public void setStatus(String message, boolean showProgress) {
        showProgress(message, showProgress);
    }

    public void showMessage(String message, boolean showProgress) {
        showProgress(message, showProgress);
    }

    /**
     * Lets the host handle the errors first; otherwise their message (or the given default) is
     * shown in the status area.
     */
    public boolean showError(boolean ignoreAuthError, String defaultMsg, Callback authCallback, DsApiError... errors) {
        boolean handled = handleApiError(ignoreAuthError, defaultMsg, authCallback, errors);
        if (!handled) {
            // The message comes from the errors, with defaultMsg as fallback. Because progress is
            // false here, a running pull-to-refresh ends too.
            showProgress(ErrorMessages.buildMessageWithDefault(getContext(), defaultMsg, errors), false);
        }
        return handled;
    }

    public FragmentCallback callback(String targetMethodName) {
        return createCallback(targetMethodName);
    }

    public void addFloatingView(FloatingActionButton button) {
        // Each button goes to the bottom-end corner with 16 dp margins. It is added to the root
        // after the status column, so it is drawn above it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = dp(rootView.getContext(), 16);
        params.setMargins(margin, margin, margin, margin);
        rootView.addView(button, params);
    }

    public void addFloatingActionButton(FloatingActionButton button) {
        addFloatingView(button);
    }
}
