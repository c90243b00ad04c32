/*
 * onMeasure and onLayout walk the children with the same wrap rule, so children land where the
 * measured size expects them. onMeasure adds up row heights and keeps the widest row, and onLayout
 * repeats the walk to place each child. GONE children are skipped in both passes and take no
 * space. The layout-params overrides make every child carry MarginLayoutParams, which both passes
 * cast to.
 */
package com.garlevio.android.voicestorm.customlayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit the
 * width. Children keep their own size and margins, and a spacing of 4dp separates them.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Gap in pixels between neighbours in a row and between rows: 4dp rounded, e.g. 8px at density
     * 2.0.
     */
    private int spacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width never wraps; otherwise the usable width excludes horizontal
        // padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
            : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full parent spec with nothing counted as used,
            // not against the space left in the current row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 test keeps the first child of a row from wrapping, so a child wider than
            // maxWidth gets a row of its own and is not placed on an empty row.
            if (x > 0 && x + childWidth > maxWidth) {
                // Wrap: the finished row adds its height and the spacing below it.
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += childWidth;
            // The width is recorded before the spacing is added, so trailing spacing never counts.
            // Example: maxWidth 100, spacing 8, three children 40 wide: x goes 40, then 48+40=88
            // (usedWidth 88), then 96+40 exceeds 100 and wraps, giving two rows and width 88.
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // The last row is added without spacing below it.
        height += rowHeight;
        // resolveSize caps each total at an AT_MOST size and uses an EXACTLY size as given.
        setMeasuredDimension(
            resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
            resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Usable width comes from the bounds this view was given, minus padding, like the width
        // used in onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same wrap test as in onMeasure; if the two differ, children end up outside the
            // measured height.
            if (x > 0 && x + childWidth > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            // Margins shift the child's position, but the child keeps its measured size.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // A child added with other params fails this check, and ViewGroup converts them through
        // generateLayoutParams(ViewGroup.LayoutParams), so the MarginLayoutParams casts hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params wrap their content and have zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
