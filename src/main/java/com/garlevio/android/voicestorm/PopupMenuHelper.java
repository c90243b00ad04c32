/*
 * Builds a modal ListPopupWindow menu whose size is worked out in advance from the measured item
 * text. Callers chain addItem, setAnchorView and setListener on a PopupMenuBuilder and call build
 * last. Each addItem measures its text with a TextPaint taken from the theme's medium text
 * appearance, and adds to a widest-text value and a summed height that build turns into the window
 * size. build hands the entry list to a MenuItemAdapter. The adapter renders each entry as a new
 * row view, and on a click it toggles check rows, posts the window's dismissal and forwards the
 * entry to the listener.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.util.TypedAttributes;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuHelper {

    public static PopupMenuBuilder createBuilder(Context context) {
        return new PopupMenuBuilder(context);
    }

    /**
     * Scans only the toolbar's direct children and returns the first ActionMenuView, or null when
     * the toolbar has none.
     */
    public static View findActionMenuView(Toolbar toolbar) {
        View actionMenuView = null;
        final int childCount = toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = toolbar.getChildAt(i);
            if (child instanceof ActionMenuView) {
                actionMenuView = child;
                break;
            }
        }
        return actionMenuView;
    }

    /**
     * Receives the entry's id and text, the row view that was clicked, and the row position. For
     * check and radio rows, that view has already been toggled.
     */
    public interface MenuItemClickListener {
        void onItemSelected(int id, String text, View actionView, int position);
    }

    /**
     * Collects entries and their measurements. addItem calls must come before build, because build
     * reads maxTextWidth and totalHeight at that moment and passes this same list object to the
     * adapter.
     */
    public static class PopupMenuBuilder {
        private Context context;
        private List<MenuEntry> items;
        private View anchorView;
        private MenuItemClickListener listener;
        private TextPaint textPaint;
        /**
         * Widest measured item text in pixels, including any extra width. It stays 0 when
         * textPaint could not be set up.
         */
        private float maxTextWidth;
        private int horizontalPadding;
        private int verticalPadding;
        /**
         * Pixel height of one row: the font height plus vertical padding above and below, plus one
         * pixel. It stays 0 if the text appearance is unavailable.
         */
        private int lineHeight;
        /**
         * Sum of lineHeight over the measured items, used directly as the popup height.
         */
        private int totalHeight;

        public PopupMenuBuilder(Context context) {
            this.context = context;
            this.items = new ArrayList<MenuEntry>();
            this.anchorView = null;
            // Paddings are converted from dp once here. The same pixel values size the popup in
            // build and pad the rows in the adapter, so the measured width matches the rendered
            // rows.
            this.horizontalPadding = ObjectUtils.dpToPx(context, 16.0F);
            this.verticalPadding = ObjectUtils.dpToPx(context, 8.0F);

            // determine line height by text size
            final TypedAttributes typedAttributes = new TypedAttributes(this.context, android.R.attr.textAppearanceMedium,
                    android.R.attr.textSize, android.R.attr.textStyle);
            // When the theme attributes cannot be resolved, textPaint stays null and measureItem
            // does nothing. The popup then gets a width of both paddings plus 4 and a height of 0.
            if (typedAttributes.isAvailable()) {
                final int textSize = typedAttributes.array.getDimensionPixelSize(typedAttributes.indexOf(android.R.attr.textSize), -1);
                final int textStyle = typedAttributes.array.getInt(typedAttributes.indexOf(android.R.attr.textStyle), -1);
                // Recycled right after both values are copied into locals; the array is not read
                // again.
                typedAttributes.recycle();

                this.textPaint = new TextPaint();
                this.textPaint.setTextSize(textSize);
                this.textPaint.setTypeface(Typeface.defaultFromStyle(textStyle));

                this.maxTextWidth = 0;

                final Paint.FontMetrics fm = new Paint.FontMetrics();
                this.textPaint.getFontMetrics(fm);
                // Example: fm.top -19.2 and fm.bottom 4.9 give a span of 24.1, rounded to 24. With
                // verticalPadding 16 px (8 dp at density 2), the line height is 24 + 16 + 16 + 1 =
                // 57.
                this.lineHeight = Math.round(fm.bottom - fm.top) + this.verticalPadding + this.verticalPadding + 1;
            }
            this.totalHeight = 0;
        }

        public PopupMenuBuilder addItem(int id, String text) {
            // Each entry added here is a plain text row. It is measured at once, so build needs no
            // second pass over the list.
            items.add(new MenuEntry(MenuEntry.TYPE_TEXT, id, text, false));
            measureItem(text);
            return this;
        }

        /**
         * The resource string is resolved through the builder's context and then handled like any
         * other text item.
         */
        public PopupMenuBuilder addItem(int id, @StringRes int textId) {
            return addItem(id, context.getString(textId));
        }

        private void measureItem(String text) {
            measureItem(text, 0);
        }

        /**
         * extraWidth is in dp and is converted before it is added, leaving room for content beside
         * the text. With a null textPaint neither width nor height grows, so the item is still
         * listed but adds nothing to the window size.
         */
        private void measureItem(String text, float extraWidth) {
            if (textPaint != null) {
                final float textWidth = textPaint.measureText(text) + ObjectUtils.dpToPx(context, extraWidth);
                if (maxTextWidth < textWidth) {
                    maxTextWidth = textWidth;
                }
                totalHeight += lineHeight;
            }
        }

        public PopupMenuBuilder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public PopupMenuBuilder setListener(MenuItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ListPopupWindow build() {
            final ListPopupWindow results = new ListPopupWindow(context);

            results.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            int tx = 0;
            int ty = 0;

            if (anchorView != null) {
                results.setAnchorView(anchorView);
                tx = anchorView.getWidth();
                ty = anchorView.getHeight();
            }
            results.setModal(true);
            // The width adds padding on both sides, matching the padding getView sets on the list,
            // plus 4 px to the rounded widest text. Example: padding 32 px and maxTextWidth 200.4
            // give 32 + 200 + 32 + 4 = 268.
            final int w = horizontalPadding + Math.round(maxTextWidth) + horizontalPadding + 4;
            results.setWidth(w);
            results.setHeight(totalHeight);
            // A horizontal offset of anchor width minus popup width lines up the popup's right
            // edge with the anchor's right edge; for example, an anchor of 48 px and a popup of
            // 268 px give -220. The negative vertical offset lifts the popup by the anchor's
            // height, so it starts level with the anchor's top instead of below it.
            results.setHorizontalOffset(tx - w);
            results.setVerticalOffset(0 - ty);

            // The adapter gets the popup itself so it can dismiss it after a click. The adapter is
            // also registered as the item-click listener.
            final MenuItemAdapter adapter = new MenuItemAdapter(context, items, horizontalPadding, verticalPadding, listener, results);
            results.setAdapter(adapter);
            results.setOnItemClickListener(adapter);

            return results;
        }

        /**
         * One menu row. type selects which view getView creates, id becomes both the view id and
         * the adapter item id, and checked is the starting state for check and radio rows.
         */
        private static class MenuEntry {
            static final int TYPE_TEXT = 1;
            static final int TYPE_CHECKBOX = 2;
            static final int TYPE_RADIOBUTTON = 3;
            static final int TYPE_DIVIDER = 4;

            private int type;
            private int id;
            private String text;
            private boolean checked;

            MenuEntry(int type, int id, String text, boolean checked) {
                this.type = type;
                this.id = id;
                this.text = text;
                this.checked = checked;
            }
        }
    }

    private static class MenuItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, ListAdapter {
        private Context context;
        private List<PopupMenuBuilder.MenuEntry> items;
        private int horizontalPadding;
        private int verticalPadding;
        private MenuItemClickListener itemClickListener;
        private ListPopupWindow popupWindow;

        public MenuItemAdapter(Context context, List<PopupMenuBuilder.MenuEntry> items, int horizontalPadding, int verticalPadding,
                               MenuItemClickListener itemClickListener, ListPopupWindow popupWindow) {
            super();

            this.context = context;
            this.items = items;
            this.horizontalPadding = horizontalPadding;
            this.verticalPadding = verticalPadding;
            this.itemClickListener = itemClickListener;
            this.popupWindow = popupWindow;
        }

        @Override
        public int getViewTypeCount() {
            // Entry types run from 1 to 4 and are returned directly as view types, so the count
            // has to be larger than 4.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            return getMenuItem(position).type;
        }

        @Override
        public boolean hasStableIds() {
            // Item ids are the caller-given entry ids rather than positions.
            return true;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        public PopupMenuBuilder.MenuEntry getMenuItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getMenuItem(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new view on every call without using convertView. It returns null for a
            // type outside the four handled cases.
            View results = null;
            // Applied to the list itself each time a row is requested. This is the horizontal
            // padding that build already counts twice in the popup width.
            parent.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            final PopupMenuBuilder.MenuEntry entry = getMenuItem(position);
            switch (entry.type) {
                case PopupMenuBuilder.MenuEntry.TYPE_DIVIDER:
                    results = createDivider();
                    break;

                case PopupMenuBuilder.MenuEntry.TYPE_CHECKBOX:
                    results = createCheckBox(entry.id, entry.text, entry.checked);
                    break;

                case PopupMenuBuilder.MenuEntry.TYPE_RADIOBUTTON:
                    results = createRadioButton(entry.id, entry.text, entry.checked);
                    break;

                case PopupMenuBuilder.MenuEntry.TYPE_TEXT:
                    results = createTextItem(entry.id, entry.text);
                    break;
            }
            return results;
        }

        private View createDivider() {
            final View view = new View(context);
            view.setBackgroundResource(R.drawable.bg_line);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));
            return view;
        }

        private View createCheckBox(int id, String text, boolean checked) {
            final CheckBox view = new CheckBox(context);
            view.setId(id);
            view.setText(text);
            view.setChecked(checked);
            // Not clickable or focusable, so the touch reaches the list's item click; onItemClick
            // then toggles the state itself.
            view.setClickable(false);
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            styleItemView(view);
            return view;
        }

        private View createRadioButton(int id, String text, boolean checked) {
            final RadioButton view = new RadioButton(context);
            view.setId(id);
            view.setText(text);
            view.setChecked(checked);
            view.setClickable(false);
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            styleItemView(view);
            return view;
        }

        private View createTextItem(int id, String text) {
            final TextView view = new TextView(context);
            view.setId(id);
            view.setText(text);
            styleItemView(view);
            return view;
        }

        /**
         * Resolves the selectable-item background from the context's theme for press feedback, and
         * recycles the TypedArray afterwards. The vertical padding set here is the same padding
         * counted in lineHeight, and single-line ellipsized text keeps each row one line tall.
         */
        private void styleItemView(TextView view) {
            final int[] attrs = new int[] {R.attr.selectableItemBackground};
            final TypedArray ta = context.obtainStyledAttributes(attrs);
            ViewCompat.setBackground(view, ta.getDrawable(0));
            ta.recycle();

            view.setPadding(0, verticalPadding, 0, verticalPadding);
            view.setMaxLines(1);
            view.setEllipsize(TextUtils.TruncateAt.END);
            MessageUtils.setTextAppearance(view, android.R.style.TextAppearance_Medium);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Check and radio rows are toggled here because they ignore clicks themselves. A radio
            // row flips only itself; the other rows are not grouped with it.
            if (view instanceof CompoundButton) {
                boolean checked = !((CompoundButton)view).isChecked();
                ((CompoundButton)view).setChecked(checked);
            }
            // Dismissal is posted to the list's handler, so it runs after this click handling
            // returns. The listener below is therefore called while the popup is still showing.
            final Handler handler = parent.getHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            });

            // The listener is optional; the popup closes even when none is set.
            if (itemClickListener != null) {
                final PopupMenuBuilder.MenuEntry entry = getMenuItem(position);
                itemClickListener.onItemSelected(entry.id, entry.text, view, position);
            }
        }
    }


}
