/*
 * Binds the onboarding screen, which has three page indicator images, a skip button and the view
 * pager, to one variable, the onboarding activity. executeBindings reads the activity's
 * currentPage, an observable int, and registers for its changes in slot 0. It then shows the "on"
 * drawable on the indicator whose index (0, 1 or 2) equals the page and "off" on the others. A
 * later change to that int comes back through onFieldChange, sets dirty bit 0x1 and leads to
 * another pass. Clicks on the skip button go through one shared callback to the activity's
 * onDoneClicked.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.onboarding.OnboardingActivity;

import it.gilvegliach.android.transparenttexttextview.TransparentTextTextView;

/**
 * Implements the generated click listener interface so the callback object created in the
 * constructor can hand clicks back to _internalCallbackOnClick.
 */
public class ActivityOnboardingBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the pager is found by id, in slot 5; slots 0 to 4 come from binding tags, which the
        // constructor clears.
        sViewsWithIds.put(R.id.onboarding_view_pager, 5);
    }

    // views
    @NonNull
    public final ViewPager onboardingPager;
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final ImageView indicatorFirst;
    @NonNull
    private final ImageView indicatorSecond;
    @NonNull
    private final ImageView indicatorThird;
    @NonNull
    public final TransparentTextTextView skipButton;
    // variables
    @Nullable
    private OnboardingActivity activity;
    /**
     * All bits set until the constructor's invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback;

    public ActivityOnboardingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observable slot, local field id 0, which executeBindings uses for the
        // activity's currentPage.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.indicatorFirst = (ImageView) bindings[1];
        this.indicatorFirst.setTag(null);
        this.indicatorSecond = (ImageView) bindings[2];
        this.indicatorSecond.setTag(null);
        this.indicatorThird = (ImageView) bindings[3];
        this.indicatorThird.setTag(null);
        this.onboardingPager = (ViewPager) bindings[5];
        this.skipButton = (TransparentTextTextView) bindings[4];
        this.skipButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 falls inside the 0x7 mask, so the next pass redraws every indicator; it is also
            // the only bit that attaches the click listener.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Sets bit 0x2 so the indicators are recomputed from the new activity's page; setVariable
     * rejects every id, so this setter is the way in.
     */
    public void setActivity(@Nullable OnboardingActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies property listeners with id 3 before the rebind is scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field; a change reported for any other slot returns false.
        switch (localFieldId) {
            case 0: {
                return onChangeActivityPageIndex((ObservableInt) object, fieldId);
            }
        }
        return false;
    }
    private boolean onChangeActivityPageIndex(ObservableInt ActivityPageIndex, int fieldId) {
        switch (fieldId) {
            // any change of the observed page index
            case 0: {
                synchronized (this) {
                        // Bit 0x1 is inside the 0x7 mask, so the next pass re-reads the page and
                        // redraws the indicators; returning true reports this change as one that
                        // needs a rebind.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field declarations
        ObservableInt activityPageIndex = null;
        Drawable indicatorSecondDrawable = null;
        // The field is read once, and that value is used for the whole pass.
        OnboardingActivity activity = this.activity;
        int activityPageIndexGetValue = 0;
        boolean activityPageIndexGetValueEqualsIndicatorThirdIdJavaLangObjectObject = false;
        boolean activityPageIndexGetValueEqualsIndicatorSecondIdJavaLangObjectObject = false;
        boolean activityPageIndexGetValueEqualsBoxingBoxedZeroJavaLangObjectObject = false;
        Drawable indicatorThirdDrawable = null;
        Drawable indicatorFirstDrawable = null;

        if ((dirtyFlags & 0x7L) != 0) {
            if (activity != null) {
                // read activity.currentPage
                activityPageIndex = activity.currentPage;
            }
            // Runs even when activity is null. Registering null drops the listener on a previous
            // activity's page value, and a new object moves the registration to it, so its later
            // changes arrive through onFieldChange.
            updateRegistration(0, activityPageIndex);
            // With no activity, or no page value, the index stays 0 and the first indicator shows
            // as on.
            if (activityPageIndex != null) {
                // read activity.currentPage.get()
                activityPageIndexGetValue = activityPageIndex.get();
            }


            // read 2 == activity.currentPage.get()
            activityPageIndexGetValueEqualsIndicatorThirdIdJavaLangObjectObject = (2) == (activityPageIndexGetValue);
            // read 1 == activity.currentPage.get()
            activityPageIndexGetValueEqualsIndicatorSecondIdJavaLangObjectObject = (1) == (activityPageIndexGetValue);
            // read 0 == activity.currentPage.get()
            activityPageIndexGetValueEqualsBoxingBoxedZeroJavaLangObjectObject = (0) == (activityPageIndexGetValue);
            if ((dirtyFlags & 0x7L)!= 0) {
                dirtyFlags |= ((activityPageIndexGetValueEqualsIndicatorThirdIdJavaLangObjectObject)) ? 0x10L : 0x8L;
            }
            if ((dirtyFlags & 0x7L)!= 0) {
                dirtyFlags |= ((activityPageIndexGetValueEqualsIndicatorSecondIdJavaLangObjectObject)) ? 0x100L : 0x80L;
            }
            if ((dirtyFlags & 0x7L)!= 0) {
                dirtyFlags |= ((activityPageIndexGetValueEqualsBoxingBoxedZeroJavaLangObjectObject)) ? 0x40L : 0x20L;
            }
            // the indicator of the current page is shown as "on"
            indicatorThirdDrawable = ((activityPageIndexGetValueEqualsIndicatorThirdIdJavaLangObjectObject)) ? getDrawableFromResource(this.indicatorThird, R.drawable.ic_onboarding_indicator_on) : getDrawableFromResource(this.indicatorThird, R.drawable.ic_onboarding_indicator_off);
            // Example: with page 1, only the second indicator gets the "on" drawable; a page
            // outside 0 to 2, such as 3, leaves all three "off".
            indicatorSecondDrawable = ((activityPageIndexGetValueEqualsIndicatorSecondIdJavaLangObjectObject)) ? getDrawableFromResource(this.indicatorSecond, R.drawable.ic_onboarding_indicator_on) : getDrawableFromResource(this.indicatorSecond, R.drawable.ic_onboarding_indicator_off);
            indicatorFirstDrawable = ((activityPageIndexGetValueEqualsBoxingBoxedZeroJavaLangObjectObject)) ? getDrawableFromResource(this.indicatorFirst, R.drawable.ic_onboarding_indicator_on) : getDrawableFromResource(this.indicatorFirst, R.drawable.ic_onboarding_indicator_off);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.indicatorFirst, indicatorFirstDrawable);
            ImageViewBindingAdapter.setImageDrawable(this.indicatorSecond, indicatorSecondDrawable);
            ImageViewBindingAdapter.setImageDrawable(this.indicatorThird, indicatorThirdDrawable);
        }
        // Bit 0x4 is set only by invalidateAll, so a change to the page or the activity alone
        // doesn't reattach the listener.
        if ((dirtyFlags & 0x4L) != 0) {

            // The same callback instance, created once in the constructor with source id 1, is
            // attached on every full pass.
            this.skipButton.setOnClickListener(mCallback);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        OnboardingActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // The activity is read once into a local; with no activity set, a click does nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {



            // Neither the source id nor the clicked view is read; every click on the skip button
            // ends here.
            activity.onDoneClicked();
        }
    }
    /* flag mapping
        flag 0 (0x1L): activity.currentPage
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
        flag 3 (0x8L): 2 == activity.currentPage.get()
        flag 4 (0x10L): 2 == activity.currentPage.get()
        flag 5 (0x20L): 0 == activity.currentPage.get()
        flag 6 (0x40L): 0 == activity.currentPage.get()
        flag 7 (0x80L): 1 == activity.currentPage.get()
        flag 8 (0x100L): 1 == activity.currentPage.get()
    flag mapping end*/
    @NonNull
    public static ActivityOnboardingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/activity_onboarding_0".equals(view.getTag())) {
            // A view whose tag isn't the onboarding layout's marker string is rejected with the
            // tag in the message.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityOnboardingBinding(bindingComponent, view);
    }
}
