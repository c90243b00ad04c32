/*
 * Binds one onboarding page to a root background, an icon with a content description, a title, a
 * subtitle and a next button. Each setter sets one dirty bit and requests a rebind, and
 * executeBindings then applies only the values that changed. The click listener is attached only
 * on a full refresh. A click on the button goes through mCallback1 to _internalCallbackOnClick,
 * which reads pageIndex and activity at the moment of the click and calls showNextPage when
 * activity is set.
 */
package com.garlevio.android.voicestorm.databinding;

import android.view.View;

import com.dolby.share.R;

/**
 * Implements the callback listener interface so that clicks routed through mCallback1 arrive at
 * _internalCallbackOnClick in this object.
 */
public class OnboardingPageBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @android.support.annotation.Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    
    @android.support.annotation.Nullable
    private static final android.util.SparseIntArray viewsWithIds = null;
    // views
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout root;
    @android.support.annotation.NonNull
    private final android.widget.TextView nextButton;
    @android.support.annotation.NonNull
    private final android.widget.ImageView icon;
    @android.support.annotation.NonNull
    private final android.widget.TextView titleText;
    @android.support.annotation.NonNull
    private final android.widget.TextView subtitleText;
    // variables
    @android.support.annotation.Nullable
    private int iconResId;
    @android.support.annotation.Nullable
    private CharSequence title;
    /**
     * Read only when the button is clicked; no view shows it.
     */
    @android.support.annotation.Nullable
    private com.garlevio.android.voicestorm.onboarding.OnboardingActivity activity;
    @android.support.annotation.Nullable
    private CharSequence subtitle;
    /**
     * Read only when the button is clicked and then passed to showNextPage.
     */
    @android.support.annotation.Nullable
    private int pageIndex;
    @android.support.annotation.Nullable
    private int backgroundRes;
    @android.support.annotation.Nullable
    private String contentDescription;
    // listeners
    @android.support.annotation.Nullable
    private final android.view.View.OnClickListener mCallback1;

    public OnboardingPageBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 is the root, 1 the next button, 2 the icon, 3 the title and 4 the
        // subtitle.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewsWithIds);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.nextButton = (android.widget.TextView) bindings[1];
        this.nextButton.setTag(null);
        this.icon = (android.widget.ImageView) bindings[2];
        this.icon.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[4];
        this.subtitleText.setTag(null);
        // Links this binding to the root view so it can be found again from the view.
        setRootTag(root);
        // listeners
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        // bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x80 is the full-refresh flag, and every mask in executeBindings includes
                // it.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Bit 0x1 makes the next pass set the icon's image resource.
     */
    public void setIconResId(int IconResId) {
        this.iconResId = IconResId;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    public void setTitle(@android.support.annotation.Nullable CharSequence Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(70);
        super.requestRebind();
    }
    /**
     * Sets bit 0x4, which no mask in executeBindings tests; the click handler reads the new
     * activity directly.
     */
    public void setActivity(@android.support.annotation.Nullable com.garlevio.android.voicestorm.onboarding.OnboardingActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    public void setSubtitle(@android.support.annotation.Nullable CharSequence Subtitle) {
        this.subtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    /**
     * Sets bit 0x10, which no mask tests, so no view changes; the new index takes effect on the
     * next click.
     */
    public void setPageIndex(int PageIndex) {
        this.pageIndex = PageIndex;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    /**
     * Bit 0x20 makes the next pass set the root's background resource.
     */
    public void setBackgroundRes(int BackgroundRes) {
        this.backgroundRes = BackgroundRes;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Bit 0x40 makes the next pass set the icon's content description.
     */
    public void setContentDescription(@android.support.annotation.Nullable String ContentDescription) {
        this.contentDescription = ContentDescription;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so generic variable setting is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and resets the flags together under the lock, so a setter that runs during
            // this pass marks a new rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // iconResId
        int iconResId = this.iconResId;
        // title
        java.lang.CharSequence title = this.title;
        // activity
        com.garlevio.android.voicestorm.onboarding.OnboardingActivity activity = this.activity;
        // subtitle
        java.lang.CharSequence subtitle = this.subtitle;
        // pageIndex
        int pageIndex = this.pageIndex;
        // backgroundRes
        int backgroundRes = this.backgroundRes;
        // contentDescription
        java.lang.String contentDescription = this.contentDescription;

        // Mask 0xa0 matches a backgroundRes change or a full refresh.
        if ((dirtyFlags & 0xa0L) != 0) {

                this.root.setBackgroundResource(backgroundRes);
        }
        // Runs only on a full refresh, because the listener object never changes after
        // construction.
        if ((dirtyFlags & 0x80L) != 0) {

                this.nextButton.setOnClickListener(mCallback1);
        }
        // Mask 0x81 matches an iconResId change or a full refresh.
        if ((dirtyFlags & 0x81L) != 0) {

                this.icon.setImageResource(iconResId);
        }
        // Mask 0xc0 matches a contentDescription change or a full refresh; the SDK check skips the
        // call on API levels below 4.
        if ((dirtyFlags & 0xc0L) != 0) {
                if (getBuildSdkInt() >= 4) {

                        this.icon.setContentDescription(contentDescription);
                }
        }
        // Mask 0x82 matches a title change or a full refresh.
        if ((dirtyFlags & 0x82L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
        // Mask 0x88 matches a subtitle change or a full refresh.
        if ((dirtyFlags & 0x88L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
    }

    // click callback of the next button
    @Override
    public final void _internalCallbackOnClick(int callbackArg_0, android.view.View callbackArg_1) {
        // localize variables for thread safety
        // pageIndex
        int pageIndex = this.pageIndex;
        // activity
        com.garlevio.android.voicestorm.onboarding.OnboardingActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // When no activity is set, the click is ignored.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {




            // Example: after setPageIndex(2), a click calls showNextPage(2) on the activity that
            // is set at that moment.
            activity.showNextPage(pageIndex);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): iconResId
        flag 1 (0x2L): title
        flag 2 (0x4L): activity
        flag 3 (0x8L): subtitle
        flag 4 (0x10L): pageIndex
        flag 5 (0x20L): backgroundRes
        flag 6 (0x40L): contentDescription
        flag 7 (0x80L): null
    flag mapping end*/
    @android.support.annotation.NonNull
    public static OnboardingPageBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static OnboardingPageBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast depends on DataBindingUtil returning this binding type for the onboarding_page
        // layout.
        return (OnboardingPageBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.onboarding_page, root, attachToRoot, bindingComponent);
    }
    public static @android.support.annotation.NonNull OnboardingPageBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // check tag
        Object tag = view.getTag();
        // Rejects any root whose tag is not the expected layout tag, including a null tag.
        if (!"layout/onboarding_page_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        // data binding
        return new OnboardingPageBinding(bindingComponent, view);
    }
}
