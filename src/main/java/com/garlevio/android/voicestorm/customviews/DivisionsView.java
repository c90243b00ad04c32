package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.garlevio.android.voicestorm.databinding.ItemDivisionBinding;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists divisions with a check mark for each chosen one. Out of edit mode it shows the saved
 * choice (the user's divisions, or the last committed selection); in edit mode a tap on a row
 * changes the selection, and leaving edit mode without a commit drops those changes.
 */
public class DivisionsView extends LinearLayout implements View.OnClickListener {

    public interface DivisionSelectionListener {
        void onSelectionUpdated(boolean valid, String warnReason);
    }

    private final List<DsApiDivision> divisions = new ArrayList<>();
    private final List<ItemDivisionBinding> rows = new ArrayList<>();
    private Set<Long> savedIds = new HashSet<>();
    /**
     * The selection being edited, or null while it is the saved one.
     */
    private Set<Long> selectedIds;
    private boolean editMode = true;
    private boolean allowMultiple = true;
    private boolean selectionRequired = true;
    private DivisionSelectionListener listener;

    public DivisionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static boolean isValid(DsApiDivisions divisions) {
        return divisions != null && !ObjectUtils.isEmpty(divisions.divisions);
    }

    public void setOnSelectionChangedListener(DivisionSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Divisions to choose from for a broadcast: all of them, several at a time, at least one.
     */
    public void setDivisions(List<DsApiDivision> divisions) {
        editMode = true;
        allowMultiple = true;
        selectionRequired = true;
        setRows(divisions);
    }

    /**
     * The community's divisions for the user's own choice. Divisions hidden from members are left
     * out, and the community's settings decide whether several or none may be chosen.
     */
    public void setDivisions(DsApiDivisions divisions) {
        List<DsApiDivision> visible = new ArrayList<>();
        if (isValid(divisions)) {
            for (DsApiDivision division : divisions.divisions) {
                if (!division.memberHidden) {
                    visible.add(division);
                }
            }
            allowMultiple = divisions.allowMultipleDivisions;
            selectionRequired = divisions.requireUserDivisionSelection;
        }
        setRows(visible);
    }

    /**
     * The user's divisions become the saved choice.
     */
    public void setUser(DsApiUser user) {
        savedIds = new HashSet<>();
        if (user != null && user.divisionIds != null) {
            savedIds.addAll(user.divisionIds);
        }
        bindRows();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selectedIds = null;
        }
        bindRows();
    }

    /**
     * A null set drops the edited selection, so the saved one shows again.
     */
    public void setSelectedDivisions(Set<DsApiDivision> selected) {
        if (selected == null) {
            selectedIds = null;
        } else {
            selectedIds = new HashSet<>();
            for (DsApiDivision division : selected) {
                selectedIds.add(division.divisionId);
            }
        }
        bindRows();
    }

    /**
     * The edited selection becomes the saved one.
     */
    public void commitSelection() {
        savedIds = new HashSet<>(currentIds());
        selectedIds = null;
    }

    public Collection<DsApiDivision> getSelectedDivisions() {
        return getOrderedSelectedDivisions();
    }

    /**
     * The chosen divisions in the order they are listed.
     */
    public List<DsApiDivision> getOrderedSelectedDivisions() {
        List<DsApiDivision> selected = new ArrayList<>();
        Set<Long> ids = currentIds();
        for (DsApiDivision division : divisions) {
            if (ids.contains(division.divisionId)) {
                selected.add(division);
            }
        }
        return selected;
    }

    private Set<Long> currentIds() {
        return selectedIds != null ? selectedIds : savedIds;
    }

    private void setRows(List<DsApiDivision> newDivisions) {
        divisions.clear();
        if (newDivisions != null) {
            divisions.addAll(newDivisions);
        }
        removeAllViews();
        rows.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (DsApiDivision division : divisions) {
            ItemDivisionBinding row = ItemDivisionBinding.inflate(inflater, this, false);
            row.setDivision(division);
            View root = row.getRoot();
            root.setOnClickListener(this);
            CompoundButton checkBox = findCheckBox(root);
            if (checkBox != null) {
                // The check box follows the selection; its own taps count as taps on the row.
                checkBox.setOnClickListener(this);
            }
            addView(root);
            rows.add(row);
        }
        bindRows();
    }

    private static CompoundButton findCheckBox(View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CompoundButton found = findCheckBox(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * ItemDivisionBinding checks the box from "disabled", enables it from "enabled" and
     * "selected" together, and hides it when neither "disabled" nor "selected" is set. So
     * "disabled" carries whether the division is chosen, "selected" the edit mode, and every row
     * is enabled: out of edit mode only the chosen rows show a (disabled) check.
     */
    private void bindRows() {
        Set<Long> ids = currentIds();
        for (ItemDivisionBinding row : rows) {
            row.setDisabled(ids.contains(row.getDivision().divisionId));
            row.setSelected(editMode);
            row.setEnabled(true);
            row.executePendingBindings();
        }
    }

    @Override
    public void onClick(View view) {
        if (!editMode) {
            return;
        }
        View root = view;
        while (root.getParent() != this) {
            root = (View) root.getParent();
        }
        DsApiDivision division = rows.get(indexOfChild(root)).getDivision();
        Set<Long> ids = new HashSet<>(currentIds());
        if (ids.contains(division.divisionId)) {
            ids.remove(division.divisionId);
        } else {
            if (!allowMultiple) {
                ids.clear();
            }
            ids.add(division.divisionId);
        }
        selectedIds = ids;
        bindRows();
        if (listener != null) {
            listener.onSelectionUpdated(!selectionRequired || !ids.isEmpty(), null);
        }
    }
}
