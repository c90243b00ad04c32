/*
 * Builds a comment row in code inside the binding's commentLayout and keeps it in step with one
 * DsApiDiscussionComment. The constructor clears the layout and adds the author line, the text, a
 * row of actions and a separate replies line, all clicking back into this object. bind stores the
 * comment and the parent flag, fills the text and owner-only buttons, then calls updateLikes and
 * updateReplies; these two can also be called alone after a like or reply count changes, but only
 * after bind. The static formatters turn "@[User:id:name]" mentions into "@name", bold for reading
 * or as a MentionSpan for editing.
 */
package com.garlevio.android.voicestorm.discussions;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.databinding.ItemInternalDiscussionCommentBinding;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one comment (author, text, likes and replies) inside the comment layout of its binding and
 * reports its buttons to a CommentViewListener. Each button carries the binding's view holder as
 * its tag when clicked, so a list adapter can tell which row it came from.
 */
public class CommentView implements View.OnClickListener {

    /**
     * Each method receives the clicked view, whose tag onClick has just set to the binding's view
     * holder.
     */
    public interface CommentViewListener {
        void onEditClick(@NonNull View v);

        void onDeleteClick(@NonNull View v);

        void onLikeClick(@NonNull View v);

        void onLikesCountClick(@NonNull View v);

        void onReplyClick(@NonNull View v);

        void onMoreClick(@NonNull View v);
    }

    /**
     * A mention in a comment's text with entities: @[User:id:name].
     */
    private static final Pattern MENTION = Pattern.compile("@\\[User:(\\d+):([^\\]]*)\\]");

    private final Context context;
    private final ItemInternalDiscussionCommentBinding binding;
    private final TextView authorText;
    private final TextView commentText;
    private final TextView likeButton;
    private final TextView likesCountButton;
    private final TextView replyButton;
    private final TextView moreButton;
    private final TextView editButton;
    private final TextView deleteButton;
    /**
     * While null, onClick ignores every click.
     */
    private CommentViewListener listener;
    private DsApiDiscussionComment comment;
    /**
     * True for the parent comment at the top of a reply list; updateReplies then always hides the
     * replies line.
     */
    private boolean isParent;

    public CommentView(Context context, ItemInternalDiscussionCommentBinding binding) {
        this.context = context;
        this.binding = binding;
        LinearLayout layout = binding.commentLayout;
        layout.setOrientation(LinearLayout.VERTICAL);
        // Views already in the layout are dropped, so a second CommentView on the same binding
        // rebuilds the row rather than adding a second copy.
        layout.removeAllViews();
        authorText = new TextView(context);
        authorText.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(authorText);
        commentText = new TextView(context);
        layout.addView(commentText);
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(actions);
        likeButton = addAction(actions);
        likesCountButton = addAction(actions);
        replyButton = addAction(actions);
        replyButton.setText(R.string.comment_reply_submit);
        editButton = addAction(actions);
        editButton.setText(R.string.comment_edit);
        deleteButton = addAction(actions);
        deleteButton.setText(R.string.comment_delete);
        // Added to the outer layout, not the action row, so it sits on its own line below the
        // actions.
        moreButton = new TextView(context);
        moreButton.setOnClickListener(this);
        layout.addView(moreButton);
    }

    private TextView addAction(LinearLayout actions) {
        TextView action = new TextView(context);
        // 8dp in pixels; at density 2.0 this is 16px above and below and 32px to the right, with
        // no left padding so the first action lines up with the text.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        action.setPadding(0, padding, padding * 2, padding);
        action.setOnClickListener(this);
        actions.addView(action);
        return action;
    }

    public ItemInternalDiscussionCommentBinding getBinding() {
        return binding;
    }

    public void setListener(CommentViewListener listener) {
        this.listener = listener;
    }

    /**
     * A null comment (not loaded yet) shows nothing, a deleted one is gone. The parent comment of a reply list has no
     * "more replies" row.
     */
    public void bind(DsApiDiscussionComment comment, boolean isParent) {
        this.comment = comment;
        this.isParent = isParent;
        // Any status other than Visible counts as deleted.
        boolean deleted = comment != null && comment.getVisibilityStatus() != DsApiEnums.CommentVisibilityStatus.Visible;
        // GONE removes a deleted row from the layout, while INVISIBLE keeps the space of a comment
        // that is still loading.
        binding.commentLayout.setVisibility(deleted ? View.GONE : comment != null ? View.VISIBLE : View.INVISIBLE);
        if (comment == null || deleted) {
            return;
        }
        authorText.setText(comment.creatorInfo != null ? comment.creatorInfo.displayName : null);
        // The text with entities wins when it is non-empty; a null or empty value falls back to
        // the plain commentText. Mentions take the text view's current color.
        commentText.setText(!TextUtils.isEmpty(comment.commentTextWithEntities)
                ? formatCommentText(comment.commentTextWithEntities, commentText.getCurrentTextColor())
                : comment.commentText);
        // With no creator info the comment is never treated as the user's own, so edit and delete
        // stay hidden.
        boolean own = comment.creatorInfo != null && comment.creatorInfo.userId == DsApiSession.getInstance().getUserId();
        editButton.setVisibility(own ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(own ? View.VISIBLE : View.GONE);
        updateLikes();
        updateReplies();
    }

    public void updateLikes() {
        if (comment == null) {
            return;
        }
        likeButton.setText(comment.isLikedByUser ? R.string.comment_unlike : R.string.comment_like);
        // The count, cast to int, picks the plural form and is also the format argument, so 1 like
        // and 3 likes use different strings.
        likesCountButton.setText(context.getResources().getQuantityString(R.plurals.internal_discussions_likes_count,
                (int) comment.numberOfLikes, comment.numberOfLikes));
    }

    public void updateReplies() {
        if (comment == null) {
            return;
        }
        // A count of zero or below also hides the line.
        if (isParent || comment.numberOfReplies <= 0) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setText(context.getResources().getQuantityString(R.plurals.comment_replies_count,
                    (int) comment.numberOfReplies, comment.numberOfReplies));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before a comment is bound, or while it is null, are dropped.
        if (listener == null || comment == null) {
            return;
        }
        // Set before dispatch so the listener can read getTag(); it replaces any earlier tag on
        // the view.
        v.setTag(binding.getViewHolder());
        if (v == likeButton) {
            listener.onLikeClick(v);
        } else if (v == likesCountButton) {
            listener.onLikesCountClick(v);
        } else if (v == replyButton) {
            listener.onReplyClick(v);
        } else if (v == editButton) {
            listener.onEditClick(v);
        } else if (v == deleteButton) {
            listener.onDeleteClick(v);
        } else if (v == moreButton) {
            listener.onMoreClick(v);
        }
    }

    /**
     * Text with entities for reading: each mention becomes "@name" in bold, in the given color.
     */
    public static CharSequence formatCommentText(String textWithEntities, Integer color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (textWithEntities == null) {
            return builder;
        }
        Matcher matcher = MENTION.matcher(textWithEntities);
        int plainStart = 0;
        // Copies the plain text before each match, then the mention; for "Hi @[User:42:Ann]!" this
        // appends "Hi ", then "@Ann" at 3..7 in bold, then after the loop "!", giving "Hi @Ann!".
        // An empty name gives a lone "@".
        while (matcher.find()) {
            builder.append(textWithEntities, plainStart, matcher.start());
            int start = builder.length();
            builder.append('@').append(matcher.group(2));
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With a null color the mention keeps the surrounding text color and is only bolded.
            if (color != null) {
                builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            plainStart = matcher.end();
        }
        // Appends whatever follows the last mention; with no mention at all the whole string is
        // copied unchanged.
        builder.append(textWithEntities, plainStart, textWithEntities.length());
        return builder;
    }

    /**
     * Text with entities for editing: each mention becomes "@name" held by a mention span, so the
     * comment editor turns it back into the same entity.
     */
    public static CharSequence formatEntities(String textWithEntities, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (textWithEntities == null) {
            return builder;
        }
        // One config is shared by every mention span built for this text.
        MentionSpanConfig config = new MentionSpanConfig.Builder().setMentionTextColor(color).build();
        Matcher matcher = MENTION.matcher(textWithEntities);
        int plainStart = 0;
        while (matcher.find()) {
            builder.append(textWithEntities, plainStart, matcher.start());
            int start = builder.length();
            builder.append('@').append(matcher.group(2));
            // Group 1 holds digits only, so parseLong fails only on a digit run too long for a
            // long, which throws NumberFormatException out of this method.
            builder.setSpan(new MentionSpan(new MyMention(Long.parseLong(matcher.group(1)), matcher.group(2)), config),
                    start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            plainStart = matcher.end();
        }
        builder.append(textWithEntities, plainStart, textWithEntities.length());
        return builder;
    }
}
