/*
 * Gathers static helpers that screens call directly to show toasts, bind and tint text and icons,
 * build row backgrounds and item animators, and adjust layout rules, visibility and sizes of
 * views. Nothing is stored between calls except one constant shade. The tint helpers mutate and
 * wrap each drawable before tinting, so other users of the same drawable resource keep their
 * colours. Several getters are plain aliases: the three background getters all delegate to
 * getItemBackground.
 */
package com.garlevio.android.voicestorm.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dolby.share.R;

/**
 * Helpers for showing messages and small view chores: toasts, text binding, tints, backgrounds.
 */
public class MessageUtils {
    /**
     * Black at alpha 0x1F, 31 of 255 or about 12% opaque, laid over pressed and activated rows.
     */
    private static final int PRESSED_COLOR = 0x1F000000;

    /**
     * A null context or an empty message shows nothing, so callers need not check either one
     * first.
     */
    public static void showMessage(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void bindText(TextView view, CharSequence text) {
        // The text is set before the visibility check, so a hidden view still holds the latest
        // value and shows it once made visible.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static void setBodyText(TextView view, String text) {
        // The text is normalized before parsing, so null or blank input parses to empty text and
        // bindText hides the view.
        bindText(view, ObjectUtils.fromHtml(ObjectUtils.normalizeText(text)));
    }

    @SuppressWarnings("deprecation")
    public static void setTextAppearance(TextView view, int styleRes) {
        TextViewCompat.setTextAppearance(view, styleRes);
    }

    public static void applyTint(ImageView view, @ColorInt int color) {
        // SRC_IN keeps the image's own alpha and replaces every visible colour with the given one.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void tintMenu(Menu menu, @ColorInt int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate comes first so the tint stays on this item's icon, and setIcon then hands
                // the wrapped drawable back to the item; items without an icon are skipped.
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, color);
                item.setIcon(icon);
            }
        }
    }

    public static void tintToolbar(Toolbar toolbar, Integer color) {
        // A null colour leaves the whole toolbar untouched, so callers can pass an optional theme
        // colour unchecked.
        if (color == null) {
            return;
        }
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation = DrawableCompat.wrap(navigation.mutate());
            DrawableCompat.setTint(navigation, color);
            toolbar.setNavigationIcon(navigation);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow = DrawableCompat.wrap(overflow.mutate());
            DrawableCompat.setTint(overflow, color);
            toolbar.setOverflowIcon(overflow);
        }
        // Menu icons are tinted too, so action items match the title and navigation icon.
        tintMenu(toolbar.getMenu(), color);
    }

    /**
     * The colour of links: the theme's accent colour.
     */
    @ColorInt
    public static int resolveTextColor(View view) {
        TypedValue value = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true)) {
            // A literal colour in the theme is read straight from data; otherwise the value is
            // taken as a colour resource and looked up through resourceId.
            return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                    ? value.data : ContextCompat.getColor(view.getContext(), value.resourceId);
        }
        // Used when the theme does not define colorAccent at all.
        return ContextCompat.getColor(view.getContext(), R.color.primary);
    }

    /**
     * A background for tappable rows: transparent, shaded while pressed. Each call gives a new
     * drawable, since one drawable can't back two views.
     */
    public static Drawable getItemBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PRESSED_COLOR));
        background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(PRESSED_COLOR));
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // everything, so it must come last or pressed rows would never be shaded.
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return background;
    }

    public static Drawable getItemRootAttribute() {
        return getItemBackground();
    }

    public static Drawable getBackground() {
        return getItemBackground();
    }

    public static Drawable getBackgroundDrawable() {
        return getItemBackground();
    }

    public static RecyclerView.ItemAnimator createItemAnimator() {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Changed rows are redrawn in place instead of cross-fading.
        animator.setSupportsChangeAnimations(false);
        return animator;
    }

    public static void beginTransition(ViewGroup container) {
        // Layout changes made to the container's children after this call are animated instead of
        // applied at once.
        TransitionManager.beginDelayedTransition(container);
    }

    public static void copyRules(RelativeLayout.LayoutParams from, RelativeLayout.LayoutParams to) {
        int[] rules = from.getRules();
        // Every verb is copied, including zero entries, so any rule the source lacks is also
        // removed from the target.
        for (int verb = 0; verb < rules.length; verb++) {
            to.addRule(verb, rules[verb]);
        }
    }

    /**
     * True when at least one child is visible.
     */
    public static boolean hasContent(ViewGroup group) {
        // A group with no children gives false; INVISIBLE and GONE children both count as hidden.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides every message view (id "message") under the group.
     */
    public static void hideMessages(ViewGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A matching view is hidden without searching its own children; any other group is
            // searched recursively.
            if (child.getId() == R.id.message) {
                child.setVisibility(View.GONE);
            } else if (child instanceof ViewGroup) {
                hideMessages((ViewGroup) child);
            }
        }
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            // Null entries are skipped, so optional views can be passed without checks.
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the view the current size of the reference view.
     */
    public static void matchSize(View reference, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Reads the reference's laid-out size, which is 0 by 0 before its first layout; the view
        // must already have layout params to change.
        params.width = reference.getWidth();
        params.height = reference.getHeight();
        view.setLayoutParams(params);
    }
}
