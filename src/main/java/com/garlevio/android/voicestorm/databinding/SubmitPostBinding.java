/*
 * Connects the submit-post layout to a SubmitPostFragment view model. It finds the layout's views
 * once, then watches three observables taken from that model: the inProgress flag, the category
 * state and the tag state. Their values become view visibility and listeners. Each change (a new
 * view model, a property change on an observable, or invalidateAll) sets a bit in mDirtyFlags and
 * asks for a rebind. executeBindings later takes and clears those bits and updates only the views
 * whose masks they touch. Inside executeBindings, bits from 0x1000 upward never come from
 * mDirtyFlags; they are set locally to record which side of a condition was taken, so later steps
 * read only the model values they need.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.ObservableBoolean;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.customlayouts.FlowLayout;
import com.garlevio.android.voicestorm.customviews.AccentColorButton;
import com.garlevio.android.voicestorm.customviews.ExoPlayerView;
import com.garlevio.android.voicestorm.customviews.ForegroundImageView;
import com.garlevio.android.voicestorm.customviews.MaxHeightFrameLayout;
import com.garlevio.android.voicestorm.submit.SubmitPostFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class SubmitPostBinding extends android.databinding.ViewDataBinding {

    /**
     * Null, so mapBindings has no included layouts to resolve.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps resource ids to slots 11 to 24 of the bindings array built in the constructor. Slots 0
     * to 10 are filled from view tags instead, which is why only those views get setTag(null).
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.submit_post_media_container, 11);
        sViewsWithIds.put(R.id.submit_post_viewpager_container, 12);
        sViewsWithIds.put(R.id.submit_post_viewpager, 13);
        sViewsWithIds.put(R.id.submit_post_viewpagerindicator, 14);
        sViewsWithIds.put(R.id.submit_post_image, 15);
        sViewsWithIds.put(R.id.submit_post_video, 16);
        sViewsWithIds.put(R.id.submit_post_title_container, 17);
        sViewsWithIds.put(R.id.submit_post_title, 18);
        sViewsWithIds.put(R.id.submit_post_description_container, 19);
        sViewsWithIds.put(R.id.submit_post_description, 20);
        sViewsWithIds.put(R.id.submit_post_byline_container, 21);
        sViewsWithIds.put(R.id.submit_post_provider, 22);
        sViewsWithIds.put(R.id.submit_post_byline, 23);
        sViewsWithIds.put(R.id.submit_post_broadcast_after_publish, 24);
    }

    // views
    @NonNull
    public final AccentColorButton attachButton;
    @NonNull
    public final AccentColorButton cancelButton;
    @NonNull
    private final LinearLayout bylineContainer;
    @NonNull
    private final TextView errorText;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final SwitchCompat broadcastSwitch;
    @NonNull
    public final TextView byline;
    @NonNull
    public final LinearLayout bylineLayout;
    @NonNull
    public final FlowLayout flowLayout;
    @NonNull
    public final TextView description;
    @NonNull
    public final FrameLayout descriptionContainer;
    @NonNull
    public final EditText titleInput;
    @NonNull
    public final ForegroundImageView image;
    @NonNull
    public final MaxHeightFrameLayout mediaContainer;
    @NonNull
    public final EditText descriptionInput;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final ImageView provider;
    @NonNull
    public final FlowLayout tagLayout;
    @NonNull
    public final TextView title;
    @NonNull
    public final FrameLayout titleContainer;
    @NonNull
    public final EditText bylineInput;
    @NonNull
    public final ExoPlayerView video;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    public final LinearLayout viewPagerContainer;
    @NonNull
    public final CirclePageIndicator pageIndicator;
    // variables
    @Nullable
    private SubmitPostFragment viewModel;
    // listeners
    private SubmitPostEditorActionListener activityEditorActionListener;
    /**
     * Created on first need in executeBindings and reused on every later bind, each time
     * re-pointed at the current view model by withViewModel; the editor action listener above
     * works the same way.
     */
    private SubmitPostClickListener activityClickListener;
    /**
     * Pending change bits: 0x1 inProgress, 0x2 category state object, 0x4 tag state object, 0x8
     * view model, 0x10 to 0x400 single properties of the two states, 0x800 invalidateAll. Starts
     * as -1, but the constructor's invalidateAll replaces it with 0x800.
     */
    private long mDirtyFlags = -1L;

    public SubmitPostBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observables this binding can register, used as local field ids 0
        // to 2 in onFieldChange and updateRegistration.
        super(bindingComponent, root, 3);
        // Finds the 25 views of the layout in one pass, each at its slot index; every cast below
        // depends on those indexes matching the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.attachButton = (AccentColorButton) bindings[9];
        this.attachButton.setTag(null);
        this.cancelButton = (AccentColorButton) bindings[8];
        this.cancelButton.setTag(null);
        this.bylineContainer = (LinearLayout) bindings[1];
        this.bylineContainer.setTag(null);
        this.errorText = (TextView) bindings[5];
        this.errorText.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.broadcastSwitch = (SwitchCompat) bindings[24];
        this.byline = (TextView) bindings[23];
        this.bylineLayout = (LinearLayout) bindings[21];
        this.flowLayout = (FlowLayout) bindings[7];
        this.flowLayout.setTag(null);
        this.description = (TextView) bindings[20];
        this.descriptionContainer = (FrameLayout) bindings[19];
        this.titleInput = (EditText) bindings[3];
        this.titleInput.setTag(null);
        this.image = (ForegroundImageView) bindings[15];
        this.mediaContainer = (MaxHeightFrameLayout) bindings[11];
        this.descriptionInput = (EditText) bindings[4];
        this.descriptionInput.setTag(null);
        this.progress = (ProgressBar) bindings[10];
        this.progress.setTag(null);
        this.provider = (ImageView) bindings[22];
        this.tagLayout = (FlowLayout) bindings[6];
        this.tagLayout.setTag(null);
        this.title = (TextView) bindings[18];
        this.titleContainer = (FrameLayout) bindings[17];
        this.bylineInput = (EditText) bindings[2];
        this.bylineInput.setTag(null);
        this.video = (ExoPlayerView) bindings[16];
        this.viewPager = (ViewPager) bindings[13];
        this.viewPagerContainer = (LinearLayout) bindings[12];
        this.pageIndicator = (CirclePageIndicator) bindings[14];
        setRootTag(root);
        // Schedules the first bind, which writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the flags; 0x800 alone is enough because every mask tested
            // in executeBindings contains it.
            mDirtyFlags = 0x800L;
        }

        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit still set is a change executeBindings has not yet applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks bit 0x8, which lies in every view mask, so listeners, visibilities and all three
     * observable registrations are recomputed; property id 30 is announced to this binding's
     * listeners before the rebind is requested.
     */
    public void setViewModel(@Nullable SubmitPostFragment ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the updateRegistration calls in executeBindings: 0 is inProgress,
        // 1 the category state, 2 the tag state. Returning true tells the base class a rebind is
        // needed; other ids return false.
        switch (localFieldId) {
            case 0:
                return onChangeBusy((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeMediaState((SubmitPostFragment.CategoryState) object, fieldId);
            case 2:
                return onChangeVideoState((SubmitPostFragment.TagState) object, fieldId);
        }
        return false;
    }

    // field id 0 marks a change of the whole observable
    private boolean onChangeBusy(ObservableBoolean Busy, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field id 0 stands for the whole object; three single property ids each set their own bit, so
     * only views fed by that property are refreshed. Example: property 25 sets 0x20, which lies in
     * masks 0x86b, 0x82a and 0xbbe, so the attach button, category list and error text are
     * recomputed.
     */
    private boolean onChangeMediaState(SubmitPostFragment.CategoryState MediaState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 61) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 25) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 19) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same scheme for the tag state, with one more property id. Example: property 19 sets 0x400,
     * which among the view masks only 0xc0d holds, so only the cancel button is recomputed.
     */
    private boolean onChangeVideoState(SubmitPostFragment.TagState VideoState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 61) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 25) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        } else if (fieldId == 19) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long bindingFlags = 0;
        // Takes the pending bits and clears them under the lock. A change arriving during this
        // pass then sets fresh bits and triggers another bind instead of being lost.
        synchronized (this) {
            bindingFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults only matter for views whose masks matched, since each view at the end is
        // written under the same mask that computed its value.
        int cancelButtonVisibility = 0;
        boolean categoryListVisible = false;
        // reused as the error text visibility at the end
        boolean categoryHidden = false;
        boolean tagAvailable = false;
        boolean categoryFull = false;
        boolean tagFull = false;
        boolean tagReady = false;
        ObservableBoolean busy = null;
        SubmitPostFragment viewModel = this.viewModel;
        int attachButtonVisibility = 0;
        SubmitPostEditorActionListener editorActionListener = null;
        SubmitPostFragment.CategoryState mediaState = null;
        SubmitPostClickListener clickListener = null;
        SubmitPostFragment.TagState videoState = null;
        boolean contentVisible = false;
        boolean tagListVisible = false;
        boolean busyGet = false;
        boolean tagHidden = false;

        // 0xfff covers every bit mDirtyFlags can hold.
        if ((bindingFlags & 0xfffL) != 0) {
            // Busy is read on a view model change, busy change or invalidation; registering it as
            // field 0 is what routes later toggles to onChangeBusy.
            if ((bindingFlags & 0x809L) != 0) {
                if (viewModel != null) {
                    busy = viewModel.inProgress;
                }
                updateRegistration(0, busy);
                if (busy != null) {
                    busyGet = busy.get();
                }
                if ((bindingFlags & 0x101000L) != 0) {
                    if (busyGet) {
                        bindingFlags |= 0x2000000L;
                    } else {
                        bindingFlags |= 0x1000000L;
                    }
                }
                contentVisible = !busyGet;
            }

            // With a null view model both listeners stay null, and that null is what gets passed
            // to the buttons and inputs at the end.
            if ((bindingFlags & 0x808L) != 0 && viewModel != null) {
                if (this.activityEditorActionListener == null) {
                    this.activityEditorActionListener = new SubmitPostEditorActionListener();
                }
                editorActionListener = this.activityEditorActionListener.withViewModel(viewModel);
                if (this.activityClickListener == null) {
                    this.activityClickListener = new SubmitPostClickListener();
                }
                clickListener = this.activityClickListener.withViewModel(viewModel);
            }

            // Registering the category state as field 1 routes its property changes to
            // onChangeMediaState.
            if ((bindingFlags & 0x86bL) != 0) {
                if (viewModel != null) {
                    mediaState = viewModel.getCategoryState();
                }
                updateRegistration(1, mediaState);
                if ((bindingFlags & 0x82aL) != 0) {
                    if (mediaState != null) {
                        categoryHidden = mediaState.hasNoCategories();
                    }
                    categoryListVisible = !categoryHidden;
                }
                if (mediaState != null) {
                    categoryFull = mediaState.isDisabled();
                }
                // Records the categoryFull branch: 0x8000000 when disabled, 0x4000000 when not;
                // only the second needs hasNoCategories read again below.
                if ((bindingFlags & 0x86bL) != 0) {
                    if (categoryFull) {
                        bindingFlags |= 0x8000000L;
                    } else {
                        bindingFlags |= 0x4000000L;
                    }
                }
            }

            if ((bindingFlags & 0xfbfL) != 0) {
                if (viewModel != null) {
                    videoState = viewModel.getTagState();
                }
                updateRegistration(2, videoState);
                // tagAvailable picks 0x800000 or 0x400000, which decides below whether isRequired
                // is read at all.
                if ((bindingFlags & 0xbbeL) != 0) {
                    if (videoState != null) {
                        tagAvailable = videoState.hasAvailableTags();
                    }
                    if ((bindingFlags & 0xbbeL) != 0) {
                        if (tagAvailable) {
                            bindingFlags |= 0x800000L;
                        } else {
                            bindingFlags |= 0x400000L;
                        }
                    }
                }
                // tagFull picks 0x2000 (disabled) or 0x1000 (enabled); only the enabled case needs
                // busy for the cancel button.
                if ((bindingFlags & 0xc0dL) != 0) {
                    if (videoState != null) {
                        tagFull = videoState.isDisabled();
                    }
                    if ((bindingFlags & 0xc0dL) != 0) {
                        if (tagFull) {
                            bindingFlags |= 0x2000L;
                        } else {
                            bindingFlags |= 0x1000L;
                        }
                    }
                }
                // The tag list is shown only when the selection is not empty.
                if ((bindingFlags & 0xa0cL) != 0) {
                    if (videoState != null) {
                        tagHidden = videoState.isSelectionEmpty();
                    }
                    tagListVisible = !tagHidden;
                }
            }
        }

        // First step of the error text chain: isRequired is read only when tags are available.
        if ((bindingFlags & 0x800000L) != 0 && videoState != null) {
            tagReady = videoState.isRequired();
        }

        int busyVisibility = 0;
        // Busy is read again because the first busy block may have been skipped. If only the tag
        // state bit 0x4 is dirty, 0x809 misses and busyGet is still false, so without this read
        // the cancel button would show while busy.
        if ((bindingFlags & 0x1000L) != 0) {
            if (viewModel != null) {
                busy = viewModel.inProgress;
            }
            updateRegistration(0, busy);
            if (busy != null) {
                busyGet = busy.get();
            }
            if ((bindingFlags & 0x101000L) != 0) {
                if (busyGet) {
                    bindingFlags |= 0x2000000L;
                } else {
                    bindingFlags |= 0x1000000L;
                }
            }
            busyVisibility = busyGet ? View.GONE : View.VISIBLE;
        }

        // Reached only when the category is not disabled, so hasNoCategories is read only when
        // categoryFull alone does not settle attachButtonHidden.
        if ((bindingFlags & 0x4000000L) != 0) {
            if (viewModel != null) {
                mediaState = viewModel.getCategoryState();
            }
            updateRegistration(1, mediaState);
            if (mediaState != null) {
                categoryHidden = mediaState.hasNoCategories();
            }
        }

        if ((bindingFlags & 0xc0dL) != 0) {
            // Cancel button is GONE when tags are disabled; otherwise it follows busy. Example:
            // tagFull false and inProgress true give busyVisibility GONE, so the button hides.
            cancelButtonVisibility = tagFull ? View.GONE : busyVisibility;
        }

        // tagReady becomes tagAvailable && isRequired; 0x8000 marks true so the selection is
        // checked next.
        if ((bindingFlags & 0xbbeL) != 0) {
            if (!tagAvailable) {
                tagReady = false;
            }
            if ((bindingFlags & 0xbbeL) != 0) {
                if (tagReady) {
                    bindingFlags |= 0x8000L;
                } else {
                    bindingFlags |= 0x4000L;
                }
            }
        } else {
            tagReady = false;
        }

        boolean attachButtonHidden = false;
        if ((bindingFlags & 0x86bL) != 0) {
            // Attach button hides when categories are disabled or there are none. This must run
            // before the chain below overwrites categoryHidden with the error text value; run
            // later, it would read the error result instead.
            attachButtonHidden = categoryFull || categoryHidden;
            if ((bindingFlags & 0x86bL) != 0) {
                if (attachButtonHidden) {
                    bindingFlags |= 0x200000L;
                } else {
                    bindingFlags |= 0x100000L;
                }
            }
        }

        // Second step: the selection is checked only when tags are available and required.
        if ((bindingFlags & 0x8000L) != 0 && videoState != null) {
            tagHidden = videoState.isSelectionEmpty();
        }

        // Busy is read again for the attach button, in case neither earlier busy read ran for this
        // set of bits.
        if ((bindingFlags & 0x100000L) != 0) {
            if (viewModel != null) {
                busy = viewModel.inProgress;
            }
            updateRegistration(0, busy);
            if (busy != null) {
                busyGet = busy.get();
            }
            if ((bindingFlags & 0x101000L) != 0) {
                if (busyGet) {
                    bindingFlags |= 0x2000000L;
                } else {
                    bindingFlags |= 0x1000000L;
                }
            }
            busyVisibility = busyGet ? View.GONE : View.VISIBLE;
        }

        // tagHidden now holds tagReady && isSelectionEmpty; 0x80000 marks true.
        if ((bindingFlags & 0xbbeL) != 0) {
            if (!tagReady) {
                tagHidden = false;
            }
            if ((bindingFlags & 0xbbeL) != 0) {
                if (tagHidden) {
                    bindingFlags |= 0x80000L;
                } else {
                    bindingFlags |= 0x40000L;
                }
            }
        } else {
            tagHidden = false;
        }

        if ((bindingFlags & 0x86bL) != 0) {
            // Attach button is GONE when hidden, else it follows busy like the cancel button.
            attachButtonVisibility = attachButtonHidden ? View.GONE : busyVisibility;
        }

        boolean categoryReady = false;
        // Third step: the category's isRequired is read only when required tags have no selection.
        // The state is fetched again because the 0x86b block is skipped when only bits outside it
        // are dirty; with just 0x10 dirty, mediaState would still be null here.
        if ((bindingFlags & 0x80000L) != 0) {
            if (viewModel != null) {
                mediaState = viewModel.getCategoryState();
            }
            updateRegistration(1, mediaState);
            if (mediaState != null) {
                categoryReady = mediaState.isRequired();
            }
        }

        // categoryReady becomes tagHidden && the category's isRequired; 0x20000 marks true.
        if ((bindingFlags & 0xbbeL) != 0) {
            if (!tagHidden) {
                categoryReady = false;
            }
            if ((bindingFlags & 0xbbeL) != 0) {
                if (categoryReady) {
                    bindingFlags |= 0x20000L;
                } else {
                    bindingFlags |= 0x10000L;
                }
            }
        } else {
            categoryReady = false;
        }

        // Fourth step: hasNoCategories is read only when every earlier step held.
        if ((bindingFlags & 0x20000L) != 0) {
            if (viewModel != null) {
                mediaState = viewModel.getCategoryState();
            }
            updateRegistration(1, mediaState);
            if (mediaState != null) {
                categoryHidden = mediaState.hasNoCategories();
            }
        }

        // Final error flag: tags available and required with an empty selection, and the category
        // required with no categories. Example: if hasAvailableTags is false, every later step is
        // skipped and the error text is hidden.
        if ((bindingFlags & 0xbbeL) != 0) {
            if (!categoryReady) {
                categoryHidden = false;
            }
        } else {
            categoryHidden = false;
        }

        // batch finished
        if ((bindingFlags & 0x808L) != 0) {
            // Both buttons share one click listener, and the three inputs share one editor action
            // listener.
            this.attachButton.setOnClickListener(clickListener);
            this.cancelButton.setOnClickListener(clickListener);
            ViewUtils.setEditorActionListener(this.titleInput, editorActionListener);
            ViewUtils.setEditorActionListener(this.descriptionInput, editorActionListener);
            ViewUtils.setEditorActionListener(this.bylineInput, editorActionListener);
        }
        if ((bindingFlags & 0x86bL) != 0) {
            this.attachButton.setVisibility(attachButtonVisibility);
        }
        if ((bindingFlags & 0xc0dL) != 0) {
            this.cancelButton.setVisibility(cancelButtonVisibility);
        }
        if ((bindingFlags & 0x809L) != 0) {
            // The byline container and progress bar take opposite values of inProgress.
            ViewUtils.setVisible(this.bylineContainer, contentVisible);
            ViewUtils.setVisible(this.progress, busyGet);
        }
        if ((bindingFlags & 0xbbeL) != 0) {
            ViewUtils.setVisible(this.errorText, categoryHidden);
        }
        if ((bindingFlags & 0x82aL) != 0) {
            // Category list visibility comes from the value saved before categoryHidden was
            // reused.
            ViewUtils.setVisible(this.flowLayout, categoryListVisible);
        }
        if ((bindingFlags & 0xa0cL) != 0) {
            ViewUtils.setVisible(this.tagLayout, tagListVisible);
        }
    }

    @NonNull
    public static SubmitPostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SubmitPostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (SubmitPostBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_submit_post, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SubmitPostBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root view's tag must be this layout's tag; otherwise a RuntimeException reports the
        // tag found.
        if (!"layout/fragment_submit_post_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubmitPostBinding(bindingComponent, view);
    }

    // listener class
    public static class SubmitPostEditorActionListener implements TextView.OnEditorActionListener {

        private SubmitPostFragment viewModel;

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns the view model's result; for a TextView, true means the action was handled.
            return viewModel.onEditorAction(v, actionId, event);
        }

        /**
         * Re-points the shared instance and returns it, or returns null for a null model, so no
         * listener is attached.
         */
        public SubmitPostEditorActionListener withViewModel(SubmitPostFragment ViewModel) {
            this.viewModel = ViewModel;
            return (ViewModel == null) ? null : this;
        }
    }

    // listener class
    public static class SubmitPostClickListener implements View.OnClickListener {

        private SubmitPostFragment viewModel;

        @Override
        public void onClick(View view) {
            // Both the attach and cancel buttons reach here, each passing the clicked view.
            viewModel.onAddButtonClicked(view);
        }

        public SubmitPostClickListener withViewModel(SubmitPostFragment ViewModel) {
            this.viewModel = ViewModel;
            // Null for a null model, so the buttons receive no listener.
            return (ViewModel == null) ? null : this;
        }
    }
}
