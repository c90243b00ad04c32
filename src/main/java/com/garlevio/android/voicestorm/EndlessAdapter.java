package com.garlevio.android.voicestorm;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;

/**
 * Notifies a listener when the last or the first position is bound. Subclasses must call
 * super.onBindViewHolder for this to work.
 */
public abstract class EndlessAdapter extends RecyclerView.Adapter {
    private static final String TAG = EndlessAdapter.class.getSimpleName();
    OnLoadMoreListener loadMoreListener;
    int lastBoundPosition = 0;

    public interface OnLoadMoreListener {
        void onLastItemReached();

        void onFirstItemReached();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // lastBoundPosition starts at 0, so a one-item list never reports the last item and
        // reports the first instead. When the list grows, the new last position differs, so the
        // listener fires again.
        if ((position == (getItemCount() - 1)) && (position != lastBoundPosition) && loadMoreListener != null) {
            // The bind func is often being called with the same position multiple times.
            // To try and avoid repeatedly loading the second page, record the last position we reached
            // and don't ask to load more again.
            loadMoreListener.onLastItemReached();
            lastBoundPosition = position;

        } else if (getItemCount() != 0 && position == 0 && loadMoreListener != null) {
            loadMoreListener.onFirstItemReached();
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public abstract int getItemCount();
}
