/*
 * Binds the post-snippet layout, whose root is a PostSnippetView holding a title text, an image
 * and a description text found by id. The constructor maps four slots, keeps typed references to
 * them and schedules one rebind. There are no variables and executeBindings only clears the flags,
 * so content is set by callers through the public fields.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customviews.PostSnippetView;

public class IncludePostSnippetViewBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final TextView descriptionText;
    private long dirtyFlags = -1L;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final PostSnippetView snippetView;
    @NonNull
    public final TextView titleText;

    static {
        // Slots 1 to 3 follow the order title, image, description; slot 0 is the root, so
        // mapBindings is given a count of 4.
        sViewsWithIds.put(R.id.post_snippet_title, 1);
        sViewsWithIds.put(R.id.post_snippet_image, 2);
        sViewsWithIds.put(R.id.post_snippet_description, 3);
    }

    public IncludePostSnippetViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        Object[] bindings = mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds);
        // Each index here must match the slot given to that id in the static block, or the cast
        // will fail or pick the wrong view.
        this.descriptionText = (TextView) bindings[3];
        this.imageView = (ImageView) bindings[2];
        this.titleText = (TextView) bindings[1];
        this.snippetView = (PostSnippetView) bindings[0];
        // Only the root is found by its binding tag, so only its tag is cleared before setRootTag
        // stores this binding on it.
        this.snippetView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings report true until executeBindings zeroes
            // the flags.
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
        // No variable ids exist for this layout, so every call is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static IncludePostSnippetViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag; any other tag, including null, throws a
        // RuntimeException that names the tag found.
        if ("layout/include_post_snippet_view_0".equals(view.getTag())) {
            return new IncludePostSnippetViewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
