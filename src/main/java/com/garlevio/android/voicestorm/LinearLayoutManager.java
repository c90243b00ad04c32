package com.garlevio.android.voicestorm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * A list layout that can lay out a fixed amount of extra space beyond the visible area
 * (setExtraLayoutSpace, in pixels), so that rows just off screen are ready before they scroll in.
 * Without it, the space is the platform's default.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
    private int extraLayoutSpace = -1;

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace >= 0 ? extraLayoutSpace : super.getExtraLayoutSpace(state);
    }
}
