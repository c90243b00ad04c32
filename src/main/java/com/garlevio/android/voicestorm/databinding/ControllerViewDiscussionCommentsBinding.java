/*
 * Gives typed access to the discussion comments layout: a comments RecyclerView, a progress bar, a
 * message text view and a second progress bar, all inside a root linear layout. Instances come
 * from inflate, which creates the layout and its binding together, or from bind on an already
 * inflated root that carries the layout tag. No data values are bound, so executeBindings only
 * clears the pending flag that invalidateAll sets in the constructor.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dolby.share.R;

public class ControllerViewDiscussionCommentsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final RecyclerView commentsList;
    private long dirtyFlags = -1;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView messageView;
    @NonNull
    public final ProgressBar upperCommentLoadingBar;
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public static ControllerViewDiscussionCommentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component, which is null unless one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ControllerViewDiscussionCommentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate inflates the layout and creates its binding, which is returned
        // here cast to this type.
        return (ControllerViewDiscussionCommentsBinding) DataBindingUtil.inflate(inflater, R.layout.controller_view_discussion_comments, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ControllerViewDiscussionCommentsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root whose tag is not this layout's tag is rejected with a RuntimeException.
        if ("layout/controller_view_discussion_comments_0".equals(view.getTag())) {
            return new ControllerViewDiscussionCommentsBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Marks a pass as pending; that pass changes no view.
            this.dirtyFlags = 1;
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
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // All four children are found by resource id. Slot 0, the root, is found by its tag, which
        // is then cleared.
        sparseIntArray.put(R.id.progress_bar, 1);
        sparseIntArray.put(R.id.message, 2);
        sparseIntArray.put(R.id.upper_comment_loading_bar, 3);
        sparseIntArray.put(R.id.comments_list, 4);
    }

    public ControllerViewDiscussionCommentsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // There are five slots: the root plus the four id-mapped views.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.commentsList = (RecyclerView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageView = (TextView) bindings[2];
        this.progressBar = (ProgressBar) bindings[1];
        this.upperCommentLoadingBar = (ProgressBar) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
