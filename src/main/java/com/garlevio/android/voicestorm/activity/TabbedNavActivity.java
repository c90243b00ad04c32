package com.garlevio.android.voicestorm.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.databinding.ItemNavMenuViewBinding;
import com.garlevio.android.voicestorm.notification.NotificationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen whose toolbar tabs each hold one fragment in the container. Switching tabs hides the
 * other fragments instead of removing them, so each keeps its state. The intent extra
 * BUNDLE_NAVIGATE_TO_FRAG (a fragment class name) picks the tab to open. A notifications tab shows
 * the unread count as its badge.
 */
public abstract class TabbedNavActivity extends BaseToolbarActivity implements TabLayout.OnTabSelectedListener,
        DataStore.NotificationListener {
    public static final String NAVIGATE_TO_FRAG_KEY = "BUNDLE_NAVIGATE_TO_FRAG";

    /**
     * One tab: its fragment, the icon and label it shows, and a badge (the tab's binding tints the
     * icon with badgeCount as a colour; text is shown beside it).
     */
    public static class NavItem {
        public final Class<? extends Fragment> fragmentClass;
        public final Drawable icon;
        public final CharSequence label;
        public final ObservableField<Integer> badgeCount = new ObservableField<>(0);
        public final ObservableField<String> badgeText = new ObservableField<>();

        public NavItem(Class<? extends Fragment> fragmentClass, Drawable icon, CharSequence label) {
            this.fragmentClass = fragmentClass;
            this.icon = icon;
            this.label = label;
        }
    }

    private final List<NavItem> navItems = new ArrayList<>();

    /**
     * The tabs, in order; the first one opens when the intent names none.
     */
    protected abstract List<NavItem> createNavItems();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getLifecycleHelper().shouldClearSavedState() && savedInstanceState != null) {
            // the process was restarted: its tabs' fragments are not restored without a session
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // The tabs' fragments need a session.
        if (getLifecycleHelper().redirectIfSessionInvalid()) {
            return;
        }
        TabLayout tabs = getTabLayout();
        tabs.setVisibility(View.VISIBLE);
        navItems.addAll(createNavItems());
        for (NavItem item : navItems) {
            ItemNavMenuViewBinding itemBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_nav_menu_view, tabs, false);
            item.badgeCount.set(getToolbarWidgetColor());
            itemBinding.setItem(item);
            tabs.addTab(tabs.newTab().setCustomView(itemBinding.getRoot()).setTag(item).setContentDescription(item.label), false);
        }
        tabs.addOnTabSelectedListener(this);
        DataStore.registerListener(this);
        selectTab(getIntent().getStringExtra(NAVIGATE_TO_FRAG_KEY));
    }

    @Override
    protected void onDestroy() {
        DataStore.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onNotificationChanged(DataStore.NotificationsResult result, int topic) {
        for (NavItem item : navItems) {
            if (item.fragmentClass == NotificationFragment.class) {
                item.badgeText.set(result.count > 0 ? String.valueOf(result.count) : null);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(intent.getStringExtra(NAVIGATE_TO_FRAG_KEY));
    }

    /**
     * Selects the tab holding the named fragment class, or the current (else first) tab when the
     * name is null or unknown.
     */
    protected void selectTab(String fragmentClassName) {
        TabLayout tabs = getTabLayout();
        TabLayout.Tab target = null;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (((NavItem) tab.getTag()).fragmentClass.getName().equals(fragmentClassName)) {
                target = tab;
            }
        }
        if (target == null) {
            int current = tabs.getSelectedTabPosition();
            target = tabs.getTabAt(current >= 0 ? current : 0);
        }
        if (target == null) {
            return;
        }
        if (target.isSelected()) {
            showFragment((NavItem) target.getTag());
        } else {
            target.select();
        }
    }

    private void showFragment(NavItem selected) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (NavItem item : navItems) {
            String tag = item.fragmentClass.getName();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (item == selected) {
                if (fragment == null) {
                    fragment = Fragment.instantiate(this, tag, getIntent().getExtras());
                    transaction.add(R.id.container, fragment, tag);
                } else {
                    transaction.show(fragment);
                }
                fragment.setUserVisibleHint(true);
            } else if (fragment != null) {
                fragment.setUserVisibleHint(false);
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        supportInvalidateOptionsMenu();
    }

    public void addTabListener(TabLayout.OnTabSelectedListener listener) {
        getTabLayout().addOnTabSelectedListener(listener);
    }

    public void removeTabListener(TabLayout.OnTabSelectedListener listener) {
        getTabLayout().removeOnTabSelectedListener(listener);
    }

    public static boolean tabHoldsClass(TabLayout.Tab tab, Fragment fragment) {
        return tab != null && tab.getTag() instanceof NavItem && ((NavItem) tab.getTag()).fragmentClass == fragment.getClass();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showFragment((NavItem) tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
