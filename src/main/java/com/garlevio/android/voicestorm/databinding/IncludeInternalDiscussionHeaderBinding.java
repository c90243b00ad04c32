/*
 * Binds the discussion-header layout, whose root is a DiscussionHeaderView, and exposes its
 * metrics texts, borders, action containers, the like and share check boxes and an options button.
 * The constructor maps fifteen view slots, keeps typed references and calls invalidateAll, which
 * sets the single dirty bit and schedules a rebind. The next executeBindings passes the options
 * button and both check boxes to ViewUtils.expandTouchArea. Later passes repeat that only after
 * another invalidateAll, because no other method here sets that bit.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.customviews.DiscussionHeaderView;
import com.garlevio.android.voicestorm.customviews.DsApiCheckBox;

public class IncludeInternalDiscussionHeaderBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final LinearLayout actionIconsContainer;
    @NonNull
    public final View bottomBorder;
    @NonNull
    public final TextView commentCountText;
    @NonNull
    public final LinearLayout commentButtonContainer;
    private long dirtyFlags = -1L;
    @NonNull
    public final TextView firstToCommentText;
    @NonNull
    public final DiscussionHeaderView headerView;
    @NonNull
    public final DsApiCheckBox likeCheckBox;
    @NonNull
    public final LinearLayout likeCheckBoxContainer;
    @NonNull
    public final TextView likeCountText;
    @NonNull
    public final LinearLayout metricsLayout;
    @NonNull
    public final ImageButton optionsButton;
    @NonNull
    public final DsApiCheckBox shareCheckBox;
    @NonNull
    public final LinearLayout shareCheckBoxContainer;
    @NonNull
    public final TextView shareCountText;
    @NonNull
    public final View topBorder;

    static {
        // Views found by id take slots 4 to 14. Slots 1 to 3 (like box, options button, share box)
        // and root slot 0 are found through their binding tags instead, which is why only those
        // four get their tags cleared in the constructor.
        sViewsWithIds.put(R.id.discussion_header_metrics_top_border, 4);
        sViewsWithIds.put(R.id.discussion_header_metrics, 5);
        sViewsWithIds.put(R.id.like_count_text, 6);
        sViewsWithIds.put(R.id.comment_count_text, 7);
        sViewsWithIds.put(R.id.share_count_text, 8);
        sViewsWithIds.put(R.id.first_to_comment, 9);
        sViewsWithIds.put(R.id.discussion_header_metrics_bottom_border, 10);
        sViewsWithIds.put(R.id.discussion_view_action_icons_container, 11);
        sViewsWithIds.put(R.id.discussion_view_like_check_box_container, 12);
        sViewsWithIds.put(R.id.discussion_view_comment_button_container, 13);
        sViewsWithIds.put(R.id.discussion_view_share_check_box_container, 14);
    }

    public IncludeInternalDiscussionHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        // The array holds one entry for each slot from 0 to 14, and each cast below must match the
        // type of the view placed in that slot.
        Object[] bindings = mapBindings(bindingComponent, view, 15, sIncludes, sViewsWithIds);
        this.commentCountText = (TextView) bindings[7];
        this.metricsLayout = (LinearLayout) bindings[5];
        this.bottomBorder = (View) bindings[10];
        this.topBorder = (View) bindings[4];
        this.actionIconsContainer = (LinearLayout) bindings[11];
        this.optionsButton = (ImageButton) bindings[2];
        // Clearing the binding tag leaves the view's tag free once the view has been mapped; the
        // same is done for the other tag-found views.
        this.optionsButton.setTag(null);
        this.commentButtonContainer = (LinearLayout) bindings[13];
        this.likeCheckBox = (DsApiCheckBox) bindings[1];
        this.likeCheckBox.setTag(null);
        this.likeCheckBoxContainer = (LinearLayout) bindings[12];
        this.shareCheckBox = (DsApiCheckBox) bindings[3];
        this.shareCheckBox.setTag(null);
        this.shareCheckBoxContainer = (LinearLayout) bindings[14];
        this.firstToCommentText = (TextView) bindings[9];
        this.likeCountText = (TextView) bindings[6];
        this.headerView = (DiscussionHeaderView) bindings[0];
        this.headerView.setTag(null);
        this.shareCountText = (TextView) bindings[8];
        // setRootTag stores this binding on the root view so that the library can find the binding
        // from the view.
        setRootTag(view);
        // Must come after every field is assigned, because the rebind it schedules reads
        // optionsButton and both check boxes.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Bit 1 is set only by invalidateAll, so this block runs on the first pass after
        // construction and after each later invalidateAll, not on every rebind.
        if ((dirtyFlags & 1L) != 0L) {
            // All three controls get the same 40.0F argument; the options button is passed cast to
            // View.
            ViewUtils.expandTouchArea((View) optionsButton, 40.0F);
            ViewUtils.expandTouchArea(likeCheckBox, 40.0F);
            ViewUtils.expandTouchArea(shareCheckBox, 40.0F);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting the flags to 1 rather than OR-ing them is enough here, because 1 is the only
            // bit that executeBindings tests.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables, so every variable id is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static IncludeInternalDiscussionHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag; any other tag, including null, throws a
        // RuntimeException that names the tag found.
        if ("layout/include_internal_discussion_header_0".equals(view.getTag())) {
            return new IncludeInternalDiscussionHeaderBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
