/*
 * Binds one division row: the name text, the root view's tag, and a checkbox whose checked,
 * enabled and visibility states come from three nullable Boolean inputs. Each setter stores its
 * value, ORs in its own dirty bit and requests a rebind. executeBindings snapshots the bits,
 * records which branch each Boolean took, and recomputes only the outputs whose input bits are
 * dirty. invalidateAll sets bit 16, which every output mask includes.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.type.DsApiDivision;

public class ItemDivisionBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit meanings: 1 is selected, 2 is division, 4 is disabled, 8 is enabled, and 16 is a full
     * invalidation. Bits 32/64 and 128/256 are set only inside executeBindings, to record the
     * enabled and disabled branches. The initial -1 sets every bit.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;

    @NonNull
    private final TextView nameView;

    @NonNull
    private final CheckBox checkBox;

    @Nullable
    private Boolean selected;

    @Nullable
    private DsApiDivision division;

    @Nullable
    private Boolean disabled;

    @Nullable
    private Boolean enabled;

    public ItemDivisionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.root = ((LinearLayout) bindings[0]);
        this.root.setTag(null);
        this.nameView = ((TextView) bindings[1]);
        this.nameView.setTag(null);
        this.checkBox = ((CheckBox) bindings[2]);
        this.checkBox.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 16. Every output test below (18, 20, 21, 25) includes it, so all four
            // outputs refresh.
            this.dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (dirtyFlags != 0L);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // All variable ids are rejected, so callers must use the typed setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        return false;
    }

    public void setSelected(@Nullable Boolean selected) {
        this.selected = selected;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(36);
        // selected feeds masks 21 and 25. A change to it updates the checkbox's enabled state and
        // visibility, but not its checked state.
        super.requestRebind();
    }

    public void setDivision(@Nullable DsApiDivision division) {
        this.division = division;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Nullable
    public DsApiDivision getDivision() {
        return division;
    }

    public void setDisabled(@Nullable Boolean disabled) {
        this.disabled = disabled;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    public void setEnabled(@Nullable Boolean enabled) {
        this.enabled = enabled;
        synchronized (this) {
            dirtyFlags |= 8L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String divisionName = null;
        boolean selectedJavaLangBooleanFalseJavaLangBooleanTrue = false;
        Boolean selected = this.selected;
        DsApiDivision division = this.division;
        Boolean disabled = this.disabled;
        Boolean enabled = this.enabled;
        boolean disabledBoolean = false;
        boolean enabledBoolean = false;
        boolean selectedJavaLangBooleanFalseEnabledJavaLangBooleanFalseJavaLangBooleanTrueDisabledGetBoolean = false;
        boolean disabledGetBoolean = false;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // The bits are snapshotted and cleared under the lock, so a setter called during the
            // pass still leaves a bit for the next one.
            this.dirtyFlags = 0;
        }
        // Mask 18 means division or full invalidation. A null division leaves the name null.
        if ((dirtyFlags & 18) != 0) {
            if (division != null) {
                divisionName = division.name;
            }
        }
        if ((dirtyFlags & 21) != 0) {
            // A null disabled value unboxes to false. This raw value is what the checkbox shows as
            // checked.
            disabledGetBoolean = DynamicUtil.safeUnbox(disabled);
            if ((dirtyFlags & 21) != 0) {
                if (!disabledGetBoolean) {
                    // 256 records "not disabled" and 128 records "disabled". Only 256 is tested
                    // later, to decide whether selected is read.
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }


            // read disabled.getBoolean() ? false : true
            disabledBoolean = (disabledGetBoolean) ? false : true;
        }
        if ((dirtyFlags & 25) != 0) {
            enabledBoolean = DynamicUtil.safeUnbox(enabled);
            if ((dirtyFlags & 25) != 0) {
                if (enabledBoolean) {
                    // 64 or 32 records which way enabled went. The 320 test below passes on 64 or
                    // 256, but only 256 leads to reading selected.
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
        }
        if ((dirtyFlags & 320) != 0) {

            // selected is inverted only when disabled is false. Otherwise the value stays false.
            if ((dirtyFlags & 256) != 0) {
                // read selected.getBoolean() ? false : true
                selectedJavaLangBooleanFalseJavaLangBooleanTrue = !DynamicUtil.safeUnbox(selected);
            }
        }
        if ((dirtyFlags & 25) != 0) {

            // read enabled.getBoolean() ? selected : false
            selectedJavaLangBooleanFalseEnabledJavaLangBooleanFalseJavaLangBooleanTrueDisabledGetBoolean = DynamicUtil.safeUnbox((enabledBoolean) ? selected : false);
        }
        if ((dirtyFlags & 21) != 0) {

            // read disabled.getBoolean() ? false : true ? selected.getBoolean() ? false : true : false
            disabledBoolean = DynamicUtil.safeUnbox((disabledBoolean) ? selectedJavaLangBooleanFalseJavaLangBooleanTrue : false);
        }
        if ((dirtyFlags & 18) != 0) {

            // The root view's tag holds the division object, the same object getDivision returns.
            this.root.setTag(division);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, divisionName);
        }
        if ((dirtyFlags & 20) != 0) {

            // The checked state mirrors disabled directly and refreshes only on bit 4 or bit 16.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, disabledGetBoolean);
        }
        if ((dirtyFlags & 25) != 0) {

            this.checkBox.setEnabled(selectedJavaLangBooleanFalseEnabledJavaLangBooleanFalseJavaLangBooleanTrueDisabledGetBoolean);
        }
        if ((dirtyFlags & 21) != 0) {

            // Receives the derived flag. With disabled false and selected false it gets true, and
            // with disabled true it gets false.
            com.garlevio.android.voicestorm.ViewUtils.setInvisible(this.checkBox, disabledBoolean);
        }
    }

    @NonNull
    public static ItemDivisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDivisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates the item_division layout through DataBindingUtil and casts the resulting
        // binding.
        return (ItemDivisionBinding) DataBindingUtil.inflate(inflater, R.layout.item_division, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemDivisionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root whose tag is not "layout/item_division_0" throws, and the message includes the
        // tag.
        if (!"layout/item_division_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDivisionBinding(bindingComponent, view);
    }
}
