/*
 * Builds, shows and answers a bottom sheet of text options. Builder collects a title resource,
 * parallel lists of option title resources and ids, and a Parcelable callback. show packs all of
 * these into the fragment arguments and shows a new sheet under TAG. onCreateView reads them back
 * and makes one padded, tappable TextView per option, tagged with its id. onClick reads the
 * callback from the arguments, dismisses the sheet and hands over the tapped id, so no state sits
 * in instance fields.
 */
package com.garlevio.android.voicestorm.customviews;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.databinding.FragmentBottomSheetBinding;
import com.garlevio.android.voicestorm.util.ObjectUtils;

import java.util.ArrayList;

/**
 * A bottom sheet with a title and a list of options. Tapping an option closes the sheet and calls
 * the callback with the id that option was added with. Everything is kept in the arguments, so the
 * sheet survives recreation.
 */
public class OptionsBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * show registers each sheet in the FragmentManager under this tag, which is the class name.
     */
    public static final String TAG = OptionsBottomSheet.class.getName();
    /**
     * The class-name prefix keeps these argument keys apart from any other keys in the same
     * Bundle.
     */
    private static final String ARG_TITLE = "OptionsBottomSheet.title";
    private static final String ARG_ITEM_TITLES = "OptionsBottomSheet.itemTitles";
    private static final String ARG_ITEM_IDS = "OptionsBottomSheet.itemIds";
    private static final String ARG_CALLBACK = "OptionsBottomSheet.callback";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int titleRes;
        /**
         * itemTitles and itemIds are parallel lists: addItem appends to both, so index i of one
         * belongs to index i of the other, and onCreateView relies on their sizes matching.
         */
        private ArrayList<Integer> itemTitles = new ArrayList<>();
        private ArrayList<Integer> itemIds = new ArrayList<>();
        private FragmentCallback callback;

        /**
         * A titleRes left at 0 makes onCreateView hide the title view instead of showing text.
         */
        public Builder setTitle(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /**
         * Ids need not be unique; two options added with the same id report the same value when
         * tapped.
         */
        public Builder addItem(@StringRes int titleRes, int id) {
            itemTitles.add(titleRes);
            itemIds.add(id);
            return this;
        }

        public Builder setCallback(FragmentCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call creates and shows a new sheet from the current builder state; a null callback
         * is stored as well, and then taps only dismiss.
         */
        public void show(FragmentManager fragmentManager) {
            Bundle args = new Bundle();
            args.putInt(ARG_TITLE, titleRes);
            args.putIntegerArrayList(ARG_ITEM_TITLES, itemTitles);
            args.putIntegerArrayList(ARG_ITEM_IDS, itemIds);
            args.putParcelable(ARG_CALLBACK, callback);
            OptionsBottomSheet sheet = new OptionsBottomSheet();
            sheet.setArguments(args);
            sheet.show(fragmentManager, TAG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentBottomSheetBinding binding = FragmentBottomSheetBinding.inflate(inflater, container, false);
        Bundle args = getArguments();
        int titleRes = args.getInt(ARG_TITLE);
        // 0 is never a valid resource id, so it stands for no title having been set.
        if (titleRes != 0) {
            binding.titleView.setText(titleRes);
        } else {
            binding.titleView.setVisibility(View.GONE);
        }
        ArrayList<Integer> itemTitles = args.getIntegerArrayList(ARG_ITEM_TITLES);
        ArrayList<Integer> itemIds = args.getIntegerArrayList(ARG_ITEM_IDS);
        // One padding value from 16 dp via dpToPx, used on all four sides of every option.
        int padding = ObjectUtils.dpToPx(getContext(), 16.0F);
        TypedValue background = new TypedValue();
        // Resolves the theme's selectableItemBackground to a resource id so that every option gets
        // the theme's touch feedback; passing true follows attribute references to the final
        // resource.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        for (int i = 0; i < itemTitles.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(itemTitles.get(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setPadding(padding, padding, padding, padding);
            item.setBackgroundResource(background.resourceId);
            // The option id is boxed into the tag as an Integer; onClick casts it back, so this
            // tag must not be replaced by anything else.
            item.setTag(itemIds.get(i));
            item.setOnClickListener(this);
            binding.optionsContainer.addView(item, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        // The callback is read from the arguments on every click rather than kept in a field, so
        // it is still there after the sheet is recreated.
        FragmentCallback callback = getArguments().getParcelable(ARG_CALLBACK);
        // The manager is read before dismiss, which detaches this sheet from it.
        FragmentManager fragmentManager = getFragmentManager();
        dismiss();
        // With no callback, a tap only closes the sheet.
        if (callback != null) {
            callback.invokeWithManager(fragmentManager, (Integer) view.getTag());
        }
    }
}
