/*
 * Placeholder row for an empty comment list: a styled TextView whose text depends on whether the
 * user may comment.
 */
package com.garlevio.android.voicestorm.discussions;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.util.ObjectUtils;

class EmptyCommentViewHolder
    extends RecyclerView.ViewHolder {

    private TextView textView;
    private CommentRepliesAdapter adapter;

    public EmptyCommentViewHolder(CommentRepliesAdapter adapter, TextView itemView) {
        super(itemView);
        textView = itemView;
        this.adapter = adapter;
        // 12sp grey text with 20dp left and 18dp top padding, and no right or bottom padding.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.secondary_gray));
        int padding = ObjectUtils.dpToPx(itemView.getContext(), 20);
        int topPad = ObjectUtils.dpToPx(itemView.getContext(), 18);
        textView.setPadding(padding, topPad, 0, 0);
    }

    public void bind() {
        // The resource is read at bind time, so changes from setEmptyTextRes apply to later binds.
        // A value of 0 or less uses the default text.
        String text = adapter.getContext().getString(CommentPermissions.canComment() ?
            (adapter.emptyTextRes > 0 ? adapter.emptyTextRes : R.string.empty_comment_list_text) :
            R.string.empty_comment_list_text_cannot_comment);
        textView.setText(text);
    }
}
