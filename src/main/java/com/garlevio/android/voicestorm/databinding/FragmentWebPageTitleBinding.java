/*
 * Binds the web-page fragment layout: a LinearLayout root holding a horizontal ProgressBar, a
 * ProgressLayout and a WebView, each found by id. The constructor maps the views, keeps typed
 * references to them and asks for a first rebind. executeBindings only clears the pending flags,
 * so callers drive the child views directly through the public fields. setProgress keeps its value
 * in a private field and asks for no rebind.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customlayouts.ProgressLayout;

public class FragmentWebPageTitleBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long dirtyFlags = -1L;
    @Nullable
    private Integer progress;
    @NonNull
    public final ProgressLayout progressLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final WebView webView;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Ids take slots 1 to 3 in the order progress bar, progress layout, web view; slot 0 is
        // the root, which is why mapBindings is given a count of 4.
        sparseIntArray.put(R.id.progress_bar_horizontal, 1);
        sViewsWithIds.put(R.id.login_web_progress, 2);
        sViewsWithIds.put(R.id.login_web_view, 3);
    }

    public FragmentWebPageTitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        Object[] bindings = mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds);
        // The casts below rely on the slot order set up in the static block; if an id is moved to
        // another slot, the matching index here must move with it.
        this.progressLayout = (ProgressLayout) bindings[2];
        this.webView = (WebView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the root's layout tag comes before setRootTag, which stores this binding on the
        // root view for later lookup.
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[1];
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
            // Here the value 2 marks a full rebind, and hasPendingBindings reports true until
            // executeBindings zeroes it.
            this.dirtyFlags = 2L;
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
        // No variable ids are declared for this layout, so every call returns false and stores
        // nothing.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setProgress(@Nullable Integer num) {
        // Stores the value only; no dirty bit is set and no rebind is requested, so this call
        // alone changes nothing on screen.
        this.progress = num;
    }

    @NonNull
    public static FragmentWebPageTitleBinding bind(@NonNull View view) {
        // Delegates with the library's default DataBindingComponent, which is null unless one was
        // set as the default.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentWebPageTitleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag; any other tag, including null, throws a
        // RuntimeException that names the tag found.
        if ("layout/fragment_web_page_title_0".equals(view.getTag())) {
            return new FragmentWebPageTitleBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
