/*
 * Maps the feed item layout's views into typed fields and keeps the included internal-discussion
 * header binding in step with this one. The constructor receives an 18-slot array from
 * mapBindings. The two static tables decide which slot each view fills: views with an id go
 * through sViewsWithIds, and container slot 3 holds an include whose binding lands in slot 6.
 * There are no layout variables. Each pass can widen the more button's touch area and then runs
 * the header's bindings.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.customviews.CreatorView;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.android.voicestorm.customviews.LinkButton;
import com.garlevio.android.voicestorm.customviews.PostView;

public class FeedItemBinding extends ViewDataBinding {

    /**
     * The container in slot 3 holds one included layout, and its binding object goes into slot 6.
     * The table is sized for all 18 slots.
     */
    private static final IncludedLayouts sIncludes;
    /**
     * Lists only the slots found by view id (5 and 7 to 17). Slots 0 to 4 are not listed here, and
     * the constructor clears their tags after mapping them.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new IncludedLayouts(18);
        sIncludes.setIncludes(3, new String[]{"include_internal_discussion_header"}, new int[]{6}, new int[]{R.layout.include_internal_discussion_header});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.note_view, 5);
        sViewsWithIds.put(R.id.post_view, 7);
        sViewsWithIds.put(R.id.post_creator_view, 8);
        sViewsWithIds.put(R.id.post_title_alt, 9);
        sViewsWithIds.put(R.id.documents_view, 10);
        sViewsWithIds.put(R.id.post_permalink_view_count_container, 11);
        sViewsWithIds.put(R.id.post_permalink, 12);
        sViewsWithIds.put(R.id.post_view_count, 13);
        sViewsWithIds.put(R.id.post_lock, 14);
        sViewsWithIds.put(R.id.post_publish_date, 15);
        sViewsWithIds.put(R.id.post_pinned, 16);
        sViewsWithIds.put(R.id.post_view_content_bottom_margin, 17);
    }

    public
    @NonNull
    final DocumentsView documentsView;
    public
    @NonNull
    final FrameLayout rootFrame;
    public
    @NonNull
    final CreatorView creatorView;
    public
    @NonNull
    final LinearLayout headerContainer;
    public
    @NonNull
    final ImageButton lockButton;
    public
    @NonNull
    final LinkButton permalinkLink;
    public
    @NonNull
    final LinearLayout permalinkViewCountContainer;
    public
    @NonNull
    final ImageView pinnedIcon;
    public
    @NonNull
    final TextView publishDate;
    public
    @NonNull
    final TextView titleAlt;
    public
    @NonNull
    final LinearLayout postContainer;
    public
    @NonNull
    final PostView postView;
    public
    @NonNull
    final View contentBottomMargin;
    public
    @NonNull
    final TextView viewCount;

    /**
     * This is the only view field marked Nullable. The constructor assigns it from slot 5 without
     * a null check.
     */
    public
    @Nullable
    final View noteView;

    private
    @Nullable
    final IncludeInternalDiscussionHeaderBinding internalDiscussionHeader;
    private
    @NonNull final LinearLayout contentLayout;
    public
    @NonNull final ImageButton moreButton;
    /**
     * Starts at -1, with every bit set, so the binding counts as pending before the first
     * invalidateAll. Bit 1 is the only bit executeBindings tests.
     */
    private long dirtyFlags = -1L;

    public FeedItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count of 18 must match the IncludedLayouts size and cover the highest slot used, 17.
        Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.documentsView = ((DocumentsView) bindings[10]);
        this.rootFrame = ((FrameLayout) bindings[0]);
        // The views in slots 0 to 4 have their tags cleared once they are mapped. Views found by
        // id keep their tags.
        this.rootFrame.setTag(null);
        this.contentLayout = ((LinearLayout) bindings[3]);
        this.contentLayout.setTag(null);
        this.internalDiscussionHeader = ((IncludeInternalDiscussionHeaderBinding) bindings[6]);
        // Registers the included header binding as contained in this one.
        setContainedBinding(this.internalDiscussionHeader);
        this.moreButton = ((ImageButton) bindings[4]);
        this.moreButton.setTag(null);
        this.noteView = ((View) bindings[5]);
        this.creatorView = ((CreatorView) bindings[8]);
        this.headerContainer = ((LinearLayout) bindings[2]);
        this.headerContainer.setTag(null);
        this.lockButton = ((ImageButton) bindings[14]);
        this.permalinkLink = ((LinkButton) bindings[12]);
        this.permalinkViewCountContainer = ((LinearLayout) bindings[11]);
        this.pinnedIcon = ((ImageView) bindings[16]);
        this.publishDate = ((TextView) bindings[15]);
        this.titleAlt = ((TextView) bindings[9]);
        this.postContainer = ((LinearLayout) bindings[1]);
        this.postContainer.setTag(null);
        this.postView = ((PostView) bindings[7]);
        this.contentBottomMargin = ((View) bindings[17]);
        this.viewCount = ((TextView) bindings[13]);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Marks everything dirty and schedules the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        // The header is invalidated with this binding so that both redraw on the same pass.
        internalDiscussionHeader.invalidateAll();

        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The binding is pending if its own flag is set or if the header still has pending
            // work.
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        if (internalDiscussionHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // There are no layout variables, so every variable id is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        synchronized (this) {
            // The flags are read and cleared under the lock. An invalidateAll that arrives after
            // this point then sets them again for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        if ((dirtyFlags & 1) != 0) {
            // This is the only view work here. It runs only after invalidateAll, because nothing
            // else sets bit 1.
            ViewUtils.expandTouchArea(this.moreButton, 20f);
        }
        // The header's bindings run on every pass, whether or not this binding's own flag was set.
        executeBindingsOn(internalDiscussionHeader);
    }

    @NonNull
    public static FeedItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/item_feed_0" is accepted. Any other tag, including null,
        // throws with the tag in the message.
        if (!"layout/item_feed_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FeedItemBinding(bindingComponent, view);
    }
}
