/*
 * Holds the views of a composite notification row: two tagged layouts, the outer root and the
 * content layout, plus sixteen views found by id. It has no variables and observes nothing. The
 * single flag set by invalidateAll lets executeBindings apply the MessageUtils background once
 * after construction, on the inner content layout rather than the root.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.util.MessageUtils;

public class ItemNotificationCompositeBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 2 through 17, leaving slots 0 and 1 for the tagged root and content layout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.notification_type, 2);
        sViewsWithIds.put(R.id.notification_top_section, 3);
        sViewsWithIds.put(R.id.notification_creator_image, 4);
        sViewsWithIds.put(R.id.notification_priority_icon, 5);
        sViewsWithIds.put(R.id.notification_creator_name, 6);
        sViewsWithIds.put(R.id.notification_unread_indicator, 7);
        sViewsWithIds.put(R.id.notification_created_date, 8);
        sViewsWithIds.put(R.id.notification_creator_text, 9);
        sViewsWithIds.put(R.id.notification_divider, 10);
        sViewsWithIds.put(R.id.notification_context_title, 11);
        sViewsWithIds.put(R.id.notification_context_text, 12);
        sViewsWithIds.put(R.id.attached_document, 13);
        sViewsWithIds.put(R.id.notification_action_text, 14);
        sViewsWithIds.put(R.id.notification_snippet_view, 15);
        sViewsWithIds.put(R.id.notification_snippet_image, 16);
        sViewsWithIds.put(R.id.notification_snippet_text, 17);
    }

    private long mDirtyFlags = -1L;
    @NonNull
    public final TextView attachedDocument;
    @NonNull
    public final LinearLayout contentLayout;
    /**
     * Unlike the other views this one is private; callers reach the root through getRoot().
     */
    @NonNull
    private final LinearLayout mRootLayout;
    @NonNull
    public final TextView actionText;
    @NonNull
    public final TextView contextText;
    @NonNull
    public final TextView contextTitle;
    @NonNull
    public final TextView createdDate;
    @NonNull
    public final ImageView creatorImage;
    @NonNull
    public final TextView creatorName;
    @NonNull
    public final TextView creatorText;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView priorityIcon;
    @NonNull
    public final ImageView snippetImage;
    @NonNull
    public final TextView snippetText;
    @NonNull
    public final LinearLayout snippetView;
    @NonNull
    public final RelativeLayout topSection;
    @NonNull
    public final TextView typeText;
    @NonNull
    public final ImageView unreadIndicator;

    public ItemNotificationCompositeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {

        // The 0 means no observable slots; the constructor ends with invalidateAll, so a first
        // bind is queued.
        super(bindingComponent, root, 0);
        // 18 slots cover the highest index, 17.
        Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.attachedDocument = (TextView) bindings[13];
        this.contentLayout = (LinearLayout) bindings[1];
        // Only the two tagged layouts have their tags cleared; the id-mapped views keep theirs.
        this.contentLayout.setTag(null);
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.actionText = (TextView) bindings[14];
        this.contextText = (TextView) bindings[12];
        this.contextTitle = (TextView) bindings[11];
        this.createdDate = (TextView) bindings[8];
        this.creatorImage = (ImageView) bindings[4];
        this.creatorName = (TextView) bindings[6];
        this.creatorText = (TextView) bindings[9];
        this.divider = (View) bindings[10];
        this.priorityIcon = (ImageView) bindings[5];
        this.snippetImage = (ImageView) bindings[16];
        this.snippetText = (TextView) bindings[17];
        this.snippetView = (LinearLayout) bindings[15];
        this.topSection = (RelativeLayout) bindings[3];
        this.typeText = (TextView) bindings[2];
        this.unreadIndicator = (ImageView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replacing the initial -1 with 1 loses nothing, since 1 is the only flag
            // executeBindings tests.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing under the lock keeps a concurrent invalidateAll from being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 1L) != 0) {
            // The background goes on contentLayout, so the outer root keeps whatever background
            // its layout gives it.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.contentLayout, MessageUtils.getItemRootAttribute());
        }
    }

    @NonNull
    public static ItemNotificationCompositeBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {

        // The root must carry this exact tag; any other view, or one with a null tag, throws
        // before any view is mapped.
        if (!"layout/item_notification_composite_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new ItemNotificationCompositeBinding(bindingComponent, root);
    }
}
