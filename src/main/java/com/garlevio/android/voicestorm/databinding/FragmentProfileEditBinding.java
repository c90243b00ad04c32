/*
 * Binds a profile-editing form to three inputs: an image URL, a user record and an edit fragment
 * acting as presenter. Each setter stores its value, sets its own dirty bit and asks for a rebind;
 * executeBindings takes and clears the bits and writes only the affected views. The presenter
 * supplies four reusable adapters: image click, root click, save click, and one text-change
 * adapter shared by both name fields. The user fills the two name fields, and the URL drives the
 * profile image load. invalidateAll sets 0x8, which every mask in executeBindings includes, so
 * construction leads to one complete pass.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customviews.AccentColorButton;
import com.garlevio.dsapi.v1.type.DsApiUser;

public class FragmentProfileEditBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The loading indicator has an id but no expression; it is mapped into slot 6.
        sViewsWithIds.put(R.id.fragment_profile_edit_loading, 6);
    }

    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    private final FrameLayout rootContainer;
    @NonNull
    public final EditText firstNameEdit;
    /**
     * Target of all four adapters; nothing else in the bindings reads it.
     */
    @Nullable
    private com.garlevio.android.voicestorm.profile.EditProfileFragment presenter;
    @NonNull
    public final ImageView profileImage;
    @Nullable
    private DsApiUser user;
    @NonNull
    public final FrameLayout imageContainer;
    @NonNull
    public final EditText lastNameEdit;
    @NonNull
    public final AccentColorButton saveButton;
    /**
     * Used only to load profileImage; changing it touches no other view.
     */
    @Nullable
    private String imageUrl;
    /**
     * Created on first need in executeBindings and then reused; each pass only repoints them at
     * the current presenter.
     */
    private ImageClickListener imageClickListener;
    private EditClickListener editClickListener;
    private SaveClickListener saveClickListener;
    private TextChangeListener textChangeListener;
    // bit 0: imageUrl changed, bit 1: presenter changed, bit 2: user changed, bit 3: full rebind
    private long dirtyFlags = -1;

    public FragmentProfileEditBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots: 0 to 5 are the tagged views below, and 6 is the id-only progress bar, whose
        // tag is left as is.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.loadingProgress = (ProgressBar) bindings[6];
        this.rootContainer = (FrameLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.firstNameEdit = (EditText) bindings[3];
        this.firstNameEdit.setTag(null);
        this.profileImage = (ImageView) bindings[2];
        this.profileImage.setTag(null);
        this.imageContainer = (FrameLayout) bindings[1];
        this.imageContainer.setTag(null);
        this.lastNameEdit = (EditText) bindings[4];
        this.lastNameEdit.setTag(null);
        this.saveButton = (AccentColorButton) bindings[5];
        this.saveButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with 0x8. The masks 0xa, 0xc and 0x9 in executeBindings all
            // contain it, so listeners, names and the image are all rewritten.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Bit 0x1 matches only mask 0x9, so a new URL reloads the image and leaves listeners and text
     * fields untouched.
     */
    public void setImageUrl(@Nullable String ImageUrl) {
        this.imageUrl = ImageUrl;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }

    /**
     * Bit 0x2 matches only mask 0xa: the click listeners and text watchers are re-set; name text
     * and the image are left alone.
     */
    public void setPresenter(@Nullable com.garlevio.android.voicestorm.profile.EditProfileFragment Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    /**
     * Bit 0x4 matches only mask 0xc, so only the two name fields are rewritten.
     */
    public void setUser(@Nullable DsApiUser User) {
        this.user = User;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(72);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copy-and-clear under the lock, so a setter that runs during this pass marks the field
        // again for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String imageUrl = this.imageUrl;
        com.garlevio.android.voicestorm.profile.EditProfileFragment presenter = this.presenter;
        String firstNameJavaLangObjectNullUserFirstNameJavaLangObjectNull = null;
        ImageClickListener presenterImageClickListener = null;
        String userFirstNameJavaLangObjectNull = null;
        EditClickListener presenterEditClickListener = null;
        SaveClickListener presenterSaveClickListener = null;
        TextChangeListener presenterTextChangeListener = null;
        com.garlevio.dsapi.v1.type.DsApiUser user = this.user;

        // With a null presenter all four values stay null, so the root, image container and save
        // button lose their click listeners and both name fields lose their text watcher.
        if ((dirtyFlags & 0xaL) != 0 && presenter != null) {

                if (imageClickListener == null) {
                    imageClickListener = new ImageClickListener();
                }
                presenterImageClickListener = imageClickListener.withPresenter(presenter);

                if (editClickListener == null) {
                    editClickListener = new EditClickListener();
                }
                presenterEditClickListener = editClickListener.withPresenter(presenter);

                if (saveClickListener == null) {
                    saveClickListener = new SaveClickListener();
                }
                presenterSaveClickListener = saveClickListener.withPresenter(presenter);

                if (textChangeListener == null) {
                    textChangeListener = new TextChangeListener();
                }
                presenterTextChangeListener = textChangeListener.withPresenter(presenter);
        }
        if ((dirtyFlags & 0xcL) != 0) {

                // A null user leaves both names null, and setText below then writes null into both
                // fields.
                if (user != null) {
                    // read user.firstName
                    userFirstNameJavaLangObjectNull = user.firstName;
                    // read user.lastName
                    firstNameJavaLangObjectNullUserFirstNameJavaLangObjectNull = user.lastName;
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // A click on the root container goes to the presenter's onCancelClicked, through
            // EditClickListener.
            this.rootContainer.setOnClickListener(presenterEditClickListener);
            // The same TextChangeListener instance is passed for both name fields, so the
            // presenter's onTextChanged gets the text and positions but no reference to which
            // field changed.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstNameEdit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, presenterTextChangeListener, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, (android.databinding.InverseBindingListener) null);
            this.imageContainer.setOnClickListener(presenterImageClickListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.lastNameEdit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, presenterTextChangeListener, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, (android.databinding.InverseBindingListener) null);
            this.saveButton.setOnClickListener(presenterSaveClickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.firstNameEdit, userFirstNameJavaLangObjectNull);
            // The local with the first-name-style name holds user.lastName, so lastNameEdit does
            // get the last name.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.lastNameEdit, firstNameJavaLangObjectNullUserFirstNameJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // Runs for URL changes and full rebinds. A null URL is still passed on, leaving its
            // handling to ViewUtils.loadImage.
            com.garlevio.android.voicestorm.ViewUtils.loadImage(this.profileImage, imageUrl, null, null, 0, null);
        }
    }

    @NonNull
    public static FragmentProfileEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates fragment_profile_edit and casts the resulting binding.
        return (FragmentProfileEditBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_profile_edit, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfileEditBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Fails with a RuntimeException unless the root's tag is "layout/fragment_profile_edit_0";
        // a null tag fails too.
        if (!"layout/fragment_profile_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProfileEditBinding(bindingComponent, view);
    }
    /**
     * Each adapter class follows the same pattern: withPresenter stores the fragment and returns
     * null for a null one, so no listener is installed that would call into a missing presenter.
     */
    public static class ImageClickListener implements android.view.View.OnClickListener{
        private com.garlevio.android.voicestorm.profile.EditProfileFragment value;
        public ImageClickListener withPresenter(com.garlevio.android.voicestorm.profile.EditProfileFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onImageClick(arg0);
        }
    }
    public static class EditClickListener implements android.view.View.OnClickListener{
        private com.garlevio.android.voicestorm.profile.EditProfileFragment value;
        public EditClickListener withPresenter(com.garlevio.android.voicestorm.profile.EditProfileFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCancelClicked(arg0);
        }
    }
    public static class SaveClickListener implements android.view.View.OnClickListener{
        private com.garlevio.android.voicestorm.profile.EditProfileFragment value;
        public SaveClickListener withPresenter(com.garlevio.android.voicestorm.profile.EditProfileFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSaveClicked(arg0);
        }
    }
    /**
     * Adapts the data-binding text-changed callback to the presenter, passing the text, start,
     * before and count values through unchanged.
     */
    public static class TextChangeListener implements android.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private com.garlevio.android.voicestorm.profile.EditProfileFragment value;
        public TextChangeListener withPresenter(com.garlevio.android.voicestorm.profile.EditProfileFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence arg0, int arg1, int arg2, int arg3) {
            this.value.onTextChanged(arg0, arg1, arg2, arg3);
        }
    }
}
