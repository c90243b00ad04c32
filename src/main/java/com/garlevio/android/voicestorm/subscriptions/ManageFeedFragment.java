/*
 * Lets the user choose which categories and child categories to follow, then sends the choice to
 * the server. Creating the view loads categories through SubscriptionTaskFragment. The result
 * lands in onGetCategories, which stores the categories in DataStore before building the list
 * adapter that reads them back. Check states live in two static fields shared by every instance:
 * the list of selected ids and a flag that turns true on the first toggle. The done action weighs
 * those against DataStore's subscription-required setting to choose between showing an error,
 * sending the ids, or just closing; a successful send closes the activity.
 */
package com.garlevio.android.voicestorm.subscriptions;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseApiFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.databinding.FragmentManageFeedSubscriptionsBinding;
import com.garlevio.android.voicestorm.databinding.ItemSubCategoryBinding;
import com.garlevio.android.voicestorm.databinding.ParentCategoryBinding;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;

import java.util.ArrayList;
import java.util.List;

public class ManageFeedFragment extends BaseApiFragment {
    public static final String FRAGMENT_TAG = ManageFeedFragment.class.getName() + ".FRAGMENT_TAG";
    private FragmentManageFeedSubscriptionsBinding binding;
    /**
     * Ids of every checked parent and child category, kept free of duplicates by updateSelection.
     * Being static, it outlives the fragment and is shared by all instances, so the adapter
     * constructor reconciles it with the server's flags.
     */
    private static List<Long> selectedCategoryIds = new ArrayList<>();
    /**
     * Set true by the first toggle click and reset only after a successful save; it decides
     * whether the done action sends anything.
     */
    private static boolean subscriptionChanged = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the done item from menu_done is added and reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_done, menu);
        getMenuHelper().updateMenuState();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            // The session's user id, despite the local name, is what goes to putCategories as its
            // first argument.
            long selectedCategoryId = DsApiSession.getInstance().getUserId();
            // Cases, traced: required and empty gives a toast and the screen stays open; required,
            // non-empty and changed sends; not required and changed sends, even an empty list.
            // Required, non-empty but unchanged fails both send branches and the toast branch, so
            // it stores false and closes, as does any other unchanged case.
            if (DataStore.isSubscriptionRequired() && selectedCategoryIds.size() != 0 && subscriptionChanged) {
                SubscriptionTaskFragment.obtain(getFragmentManager()).putCategories(createCallback("onPutCategories"), selectedCategoryId, selectedCategoryIds);
            } else if (DataStore.isSubscriptionRequired() && selectedCategoryIds.size() == 0) {
                Toast.makeText(getContext(), R.string.error_subscription_required, Toast.LENGTH_SHORT).show();
            } else if (subscriptionChanged) {
                SubscriptionTaskFragment.obtain(getFragmentManager()).putCategories(createCallback("onPutCategories"), selectedCategoryId, selectedCategoryIds);
            } else {
                DataStore.setSubscriptionChanged(subscriptionChanged);
                getActivity().finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the list is built. The drawables are changed without a mutate() call, so the
        // new stroke and fill apply to the state Android shares among drawables loaded from the
        // same resource.
        applyStrokeColors();
        binding = FragmentManageFeedSubscriptionsBinding.inflate(inflater, container, false);
        // The load is asynchronous; the list stays empty until onGetCategories sets an adapter.
        fetchCategories();
        return binding.getRoot();
    }

    @CallbackKeep
    private void fetchCategories() {
        // The callback refers to onGetCategories by name as a string, so the two must stay in
        // step.
        SubscriptionTaskFragment.obtain(getFragmentManager()).loadCategories(createCallback("onGetCategories"));
    }

    @CallbackKeep
    private void onGetCategories(DsApiResponse<DsApiCategories> resp) {
        if (ApiResponses.isSuccessful(resp)) {
            // The layout manager and adapter are set only on success, so a failed load leaves the
            // list with neither.
            binding.subscriptionsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
            // DataStore must be filled before the adapter is created, because the adapter's
            // constructor reads the categories back from it.
            DataStore.setCategories(resp.result.categories);
            DataStore.setSubscriptionRequired(resp.result.requireSubscriptionSelection);
            binding.subscriptionsList.setAdapter(new CategoryAdapter());
        } else {
            // Retry goes through fetchCategories, which starts the whole load again.
            handleApiErrors(true, null, createCallback("fetchCategories"), resp.error);
        }
    }

    @CallbackKeep
    public void onPutCategories(DsApiResponse<DsApiCategories> resp) {
        if (ApiResponses.isSuccessful(resp)) {
            Toast.makeText(getContext(), R.string.success_subscription_updated, Toast.LENGTH_SHORT).show();
            // Records true here, since within this screen a send is made only after a change; the
            // flag is then cleared so a later visit starts unchanged.
            DataStore.setSubscriptionChanged(subscriptionChanged);
            // Starts a reload of the categories even though the activity is finished right after.
            fetchCategories();
            subscriptionChanged = false;
            getActivity().finish();
        } else {
            // On a failed save, the error handler is given fetchCategories, not the save, as its
            // retry.
            handleApiErrors(true, null, createCallback("fetchCategories"), resp.error);
        }
    }


    /**
     * The casts need ic_subscribed and ic_subscribe to be layer lists whose named layers are
     * gradient shapes. The subscribed layer gets a 2dp primary-color outline and the subscribe
     * layer a primary-color fill.
     */
    public void applyStrokeColors() {
        LayerDrawable subscribed = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_subscribed);
        GradientDrawable gradientSubscribed = (GradientDrawable) subscribed.findDrawableByLayerId(R.id.subscribed);
        gradientSubscribed.setStroke(ObjectUtils.dpToPx(getContext(), 2), VoiceStormApp.getPrimaryColor());

        LayerDrawable subscribe = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_subscribe);
        GradientDrawable gradientSubscribe = (GradientDrawable) subscribe.findDrawableByLayerId(R.id.subscribe);
        gradientSubscribe.setColor(VoiceStormApp.getPrimaryColor());
    }

    class CategoryAdapter extends RecyclerView.Adapter {
        /**
         * The list DataStore returned. Only top-level categories become rows; children are drawn
         * inside their parent's row.
         */
        private List<DsApiCategory> categories;
        /**
         * Minimum width in pixels for every check label. The first view holder computes it, and
         * all later holders reuse it.
         */
        private int itemCheckboxWidth;

        public CategoryAdapter() {
            // Seeds the shared selection from the server's isSubscribed flags for each parent and
            // child, adding subscribed ids and removing unsubscribed ones; ids of categories not
            // in this list stay as they were.
            this.categories = DataStore.getCategories();
            if (categories != null) {
                for (DsApiCategory c : categories) {
                    updateSelection(c, c.isSubscribed);
                    if (c.childCategories != null) {
                        for (DsApiCategory cc : c.childCategories) {
                            updateSelection(cc, cc.isSubscribed);
                        }
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ParentCategoryBinding itemBinding = ParentCategoryBinding.inflate(LayoutInflater.from(getContext()), parent, false);
            CategoryViewHolder holder = new CategoryViewHolder(itemBinding);
            return holder;
        }

        /**
         * Keeps the list free of duplicates. Example: with [5], selecting 5 leaves [5], selecting
         * 7 gives [5, 7], and deselecting 9 changes nothing. The id boxes to Long, so remove
         * matches by value rather than by index.
         */
        public void updateSelection(DsApiCategory category, boolean selected) {
            boolean inBinding = (selectedCategoryIds.contains(category.id));
            if (selected) {
                if (!inBinding) {
                    selectedCategoryIds.add(category.id);
                }
            } else {
                if (inBinding) {
                    selectedCategoryIds.remove(category.id);
                }
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder catHolder = (CategoryViewHolder) holder;
            DsApiCategory category = categories.get(position);
            // A null entry leaves the holder showing whatever it was bound to before.
            if (category != null) {
                catHolder.bind(category);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            private ParentCategoryBinding binding;
            /**
             * childViewHolders and childCategories are parallel lists that bind fills in the same
             * order, so an index found in childCategories picks the matching binding.
             */
            private List<ItemSubCategoryBinding> childViewHolders;
            private List<DsApiCategory> childCategories;

            public CategoryViewHolder(ParentCategoryBinding binding) {
                super(binding.getRoot());
                this.binding = binding;

                // Only the first holder measures, and the result is stored on the adapter, not the
                // holder.
                if (itemCheckboxWidth <= 0) {
                    TextView textView = binding.subscriptionCheck;
                    itemCheckboxWidth = measureStateWidth(textView);
                    itemCheckboxWidth += 48;// widest state label plus extra horizontal room
                }
            }

            public void bind(final DsApiCategory category) {
                // Selection comes from the shared id list, not from the category's own
                // isSubscribed flag, so toggles made earlier survive rebinding.
                boolean selected = (selectedCategoryIds.contains(category.id));

                // Forced categories get a disabled check and show the third state label; their
                // checked state is left as it is.
                binding.subscriptionCheck.setEnabled(!category.isForced);
                binding.subscriptionCheck.setMinWidth(itemCheckboxWidth);
                binding.setCategory(category);
                binding.setSelected(selected);
                binding.setSelectedColor(VoiceStormApp.getPrimaryColor());
                binding.categoryName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCategoryClick(v, category);
                    }
                });

                if (category.isForced) {
                    binding.subscriptionCheck.setText(getResources().getStringArray(R.array.subscription_state)[2]);
                } else if (selected) {
                    binding.subscriptionCheck.setChecked(true);
                    binding.subscriptionCheck.setText(getSubscriptionStateLabel(true));
                } else {
                    binding.subscriptionCheck.setChecked(false);
                    binding.subscriptionCheck.setText(getSubscriptionStateLabel(false));
                }
                // Marks the screen changed before toggling, so even a toggle that ends back at the
                // starting state counts as a change for the done action.
                binding.subscriptionCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!subscriptionChanged) {
                            subscriptionChanged = true;
                        }
                        onSubscriptionStateToggled((CheckedTextView) v, category);
                    }
                });

                // Child rows are rebuilt on every bind because holders are recycled between
                // parents; each inflate call attaches its new row to this layout.
                binding.subCategoryLayout.removeAllViews();
                childViewHolders = new ArrayList<>(category.childCategories != null ? category.childCategories.size() : 0);
                childCategories = new ArrayList<>();
                if (category.childCategories != null) {
                    for (final DsApiCategory child : category.childCategories) {
                        boolean selectedChild = (selectedCategoryIds.contains(child.id));
                        ItemSubCategoryBinding childBinding = ItemSubCategoryBinding.inflate(LayoutInflater.from(getContext()), binding.subCategoryLayout, true);
                        childBinding.subscriptionCheck.setEnabled(!child.isForced);
                        childBinding.subscriptionCheck.setMinWidth(itemCheckboxWidth);
                        childBinding.setCategory(child);
                        childBinding.setSelected(selectedChild);
                        childBinding.subCategoryName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onCategoryClick(v, child);
                            }
                        });
                        childBinding.setSelectedColor(VoiceStormApp.getPrimaryColor());
                        if (child.isForced) {
                            childBinding.subscriptionCheck.setText(getResources().getStringArray(R.array.subscription_state)[2]);
                        } else if (selectedChild) {
                            childBinding.subscriptionCheck.setChecked(true);
                            childBinding.subscriptionCheck.setText(getSubscriptionStateLabel(true));
                        } else {
                            childBinding.subscriptionCheck.setChecked(false);
                            childBinding.subscriptionCheck.setText(getSubscriptionStateLabel(false));
                        }

                        childBinding.subscriptionCheck.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!subscriptionChanged) {
                                    subscriptionChanged = true;
                                }
                                onSubscriptionStateToggled((CheckedTextView) v, child);
                            }
                        });

                        childCategories.add(child);
                        childViewHolders.add(childBinding);
                    }
                }
            }


            /**
             * Toggles a description under the clicked name and does nothing when the category has
             * no description. The clicked view's id tells a child row from the parent row.
             */
            private void onCategoryClick(View v, DsApiCategory category) {
                final int viewId = v.getId();
                switch (viewId) {
                    case R.id.sub_category_name:
                        // The child's binding is found through the category's position in
                        // childCategories.
                        int index = SubscriptionTaskFragment.obtain(getFragmentManager()).indexOfCategory(childCategories, category.id);
                        ItemSubCategoryBinding holder = childViewHolders.get(index);
                        if (category.description != null) {
                            holder.subCategoryDescription.setText(category.description);
                            if (holder.subCategoryDescription.getVisibility() == View.GONE) {
                                holder.subCategoryDescription.setVisibility(View.VISIBLE);
                            } else {
                                holder.subCategoryDescription.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case R.id.parent_category_name:
                        if (category.description != null) {
                            binding.parentCategoryDescription.setText(category.description);
                            if (binding.parentCategoryDescription.getVisibility() == View.GONE) {
                                binding.parentCategoryDescription.setVisibility(View.VISIBLE);
                            } else {
                                binding.parentCategoryDescription.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }

            private String getSubscriptionStateLabel(boolean selected) {
                // Index 0 is the subscribed label and 1 the unsubscribed one; index 2, used for
                // forced rows, is never returned here.
                int index = selected ? 0 : 1;
                return getResources().getStringArray(R.array.subscription_state)[index];
            }

            private void onSubscriptionStateToggled(CheckedTextView view, DsApiCategory category) {
                Log.d("CategoryViewHolder", "updateSubscriptionState: \"" + view.getText() + "\": " + view);
                // toggle flips the view's checked state first, and the code below works from the
                // new value.
                view.toggle();
                boolean checked = view.isChecked();
                final int viewId = view.getId();

                switch (viewId) {
                    // Parent toggled: the new state goes to every non-forced child row, but
                    // updateSelection runs for forced children too, so their ids follow the parent
                    // in the list sent to the server.
                    case R.id.subscription_state_parent:
                        binding.subscriptionCheck.setChecked(checked);
                        binding.subscriptionCheck.setText(getSubscriptionStateLabel(checked));
                        binding.setSelected(checked);
                        if (category.childCategories != null) {
                            // childViewHolders uses the same positions as
                            // category.childCategories, since bind built them in that order.
                            for (int i = 0; i < category.childCategories.size(); i++) {
                                ItemSubCategoryBinding holder = childViewHolders.get(i);
                                DsApiCategory child = holder.getCategory();
                                if (!child.isForced) {
                                    holder.subscriptionCheck.setChecked(checked);
                                    holder.subscriptionCheck.setText(getSubscriptionStateLabel(checked));
                                    holder.setSelected(checked);
                                }
                                updateSelection(child, checked);
                            }
                        }
                        break;
                    // Child toggled: unchecking a child also unchecks a checked parent and drops
                    // the parent's id, while checking a child leaves the parent as it is. Example:
                    // with parent 3 and children 4 and 5 all selected, unchecking 5 leaves only 4
                    // selected.
                    case R.id.subscription_state_sub:
                        int index = SubscriptionTaskFragment.obtain(getFragmentManager()).indexOfCategory(childCategories, category.id);
                        ItemSubCategoryBinding holder = childViewHolders.get(index);
                        holder.subscriptionCheck.setChecked(checked);
                        holder.subscriptionCheck.setText(getSubscriptionStateLabel(checked));
                        holder.setSelected(checked);
                        if (!checked) {
                            if (binding.subscriptionCheck.isChecked()) {
                                binding.subscriptionCheck.setChecked(false);
                                binding.subscriptionCheck.setText(getSubscriptionStateLabel(false));
                                binding.setSelected(false);
                                // Looks up the parent by the child's parent id among top-level
                                // categories only.
                                DsApiCategory parent = SubscriptionTaskFragment.obtain(getFragmentManager()).findCategory(categories, category.parentCategoryId);
                                if (parent != null) {
                                    updateSelection(parent, false);
                                }
                            }
                        }
                        break;
                }
                // Runs in every case, storing the toggled category's own state after any parent or
                // child updates.
                updateSelection(category, checked);
            }

            /**
             * Returns the width in pixels of the widest state label drawn with this view's paint,
             * rounded to the nearest pixel, or 0 when there is no paint.
             */
            private int measureStateWidth(TextView tv) {
                TextPaint paint = tv.getPaint();
                if (paint != null) {
                    float maxWidth = 0;
                    for (String state : getResources().getStringArray(R.array.subscription_state)) {
                        float w = paint.measureText(state);
                        Log.d("CategoryViewHolder", "calcWidths: \"" + state + "\" width: " + w);
                        if (maxWidth < w) {
                            maxWidth = w;
                        }
                    }
                    return Math.round(maxWidth);
                }
                return 0;
            }
        }
    }
}
