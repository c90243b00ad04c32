/*
 * Reserves a gap of spacing pixels above the first list item and below each item, then paints
 * those gaps in a solid colour over the list. The nested TopSpacingItemDecoration keeps the
 * painting but gives the first item its own top gap size.
 */
package com.garlevio.android.voicestorm;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    @ColorInt private int color;

    public SpacingItemDecoration(int spacing, @ColorInt int color) {
        this.spacing = spacing;
        this.color = color;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView reuses outRect across calls, so it is cleared before offsets are set.
        outRect.setEmpty();
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        // Can be -1 for a holder that is pending or being removed. Such a view gets no top gap but
        // still gets a bottom gap, because -1 is below the item count.
        int index = viewHolder.getAdapterPosition();
        if (index == 0) {
            outRect.top = spacing;
        }
        // Holds for every bound position, so every item, including the last, gets a bottom gap.
        if (index < parent.getAdapter().getItemCount()) {
            outRect.bottom = spacing;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This is the child's index among attached views, not its adapter position. The top
            // band is drawn above whichever item is first on screen, even after scrolling.
            int position = i;

            if (position == 0) {
                int topgap = child.getTop() + params.topMargin;
                // The band ends at the child's top edge plus its top margin and extends spacing
                // pixels upward.
                canvas.drawRect(left, topgap - spacing, right, topgap, paint);
            }

            int bottomgap = child.getBottom() + params.bottomMargin;
            canvas.drawRect(left, bottomgap, right, bottomgap + spacing, paint);
        }
    }

    public static class TopSpacingItemDecoration extends SpacingItemDecoration {
        int topSpacing;

        public TopSpacingItemDecoration(int topSpacing, int spacing, @ColorInt int color) {
            super(spacing, color);
            this.topSpacing = topSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Replaces only the top offset for adapter position 0. onDrawOver still paints a band
            // spacing pixels tall.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topSpacing;
            }
        }
    }
}
