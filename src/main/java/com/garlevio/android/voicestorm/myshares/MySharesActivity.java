/*
 * Hosts the user's shares screen. On a fresh start the activity adds a SharesTabsFragment to the
 * container. That fragment builds a ViewPager with two pages, a shared list and a scheduled list,
 * and connects the host's TabLayout to it. The launching intent's BUNDLE_OPEN_TAB_POS extra
 * chooses the first tab to show and defaults to 0. The up button launches the Home destination
 * directly instead of returning to the screen below.
 */
package com.garlevio.android.voicestorm.myshares;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

public class MySharesActivity
        extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup stops when the helper reports an invalid session and redirects, so no fragment or
        // toolbar work is done for a screen that is leaving.
        if (getLifecycleHelper().redirectIfSessionInvalid())
            return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only a fresh start adds the fragment. After recreation the fragment manager restores it
        // under its tag, and adding it again would stack a second copy.
        if (null == savedInstanceState)
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new SharesTabsFragment(), SharesTabsFragment.TAB_FRAGMENT_TAG)
                    .commit();
        tintToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up always goes explicitly to Home, whatever screen launched this one.
                ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.Home);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_shares;
    }

    public static class SharesTabsFragment extends BaseFragment {
        public static final String TAB_FRAGMENT_TAG = SharesTabsFragment.class.getName() + ".FRAGMENT_TAG";

        private ViewPager pager;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The pager is built in code, so it is given a fixed id here.
            // FragmentStatePagerAdapter places page fragments in the container whose id is the
            // pager's, so the pager needs one.
            pager = new ViewPager(getContext());
            pager.setId(R.id.my_shares_viewpager);

            // The adapter must be set before setupWithViewPager, which reads the page count and
            // titles to create the tabs. The getTabAt call below depends on those tabs.
            setupPages(pager);
            TabLayout tabs = hostActivity.getTabLayout();
            tabs.setVisibility(View.VISIBLE);
            tabs.setupWithViewPager(pager);
            tabs.setTabTextColors(getHostActivity().getToolbarWidgetColorStateList());
            tabs.setSelectedTabIndicatorColor(VoiceStormApp.getPrimaryColor());
            // Valid values are 0 for the shared page and 1 for the scheduled page, following the
            // order in setupPages.
            tabs.getTabAt(getActivity().getIntent().getIntExtra("BUNDLE_OPEN_TAB_POS", 0)).select();
            return pager;
        }

        /**
         * The order of the addPage calls fixes the tab positions: the first call is position 0 and
         * the second is position 1.
         */
        void setupPages(ViewPager pager) {
            TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager());
            adapter.addPage(new SharesScheduledFragment(), R.string.share_shared);
            adapter.addPage(new ScheduledSharesFragment(), R.string.share_scheduled);
            pager.setAdapter(adapter);
        }

        /**
         * Holds fragments and title resource ids in two parallel lists filled only by addPage, so
         * index i in one list always matches index i in the other.
         */
        private class TabPagerAdapter extends FragmentStatePagerAdapter {
            private final List<Fragment> fragments = new ArrayList<>();
            private final List<Integer> titleResIds = new ArrayList<>();

            public TabPagerAdapter(FragmentManager fragmentManager) {
                super(fragmentManager);
            }

            public void addPage(Fragment fragment, @StringRes int titleResId) {
                fragments.add(fragment);
                titleResIds.add(titleResId);
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the instance created in setupPages rather than building a new one for
                // each position.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The title id is resolved through the enclosing fragment's getString, so this
                // needs that fragment to be attached.
                return getString(titleResIds.get(position));
            }
        }
    }
}
