/*
 * Shows a broadcast's recipient statistics as tabs backed by a ViewPager. onCreate builds an empty
 * pager and tab strip, then takes the broadcast details from DataStore or fetches them through
 * BroadcastComposeTaskFragment, whose callback saves them and rereads the stored copy. applyLocale
 * fills the shared tabs list once details exist, and both the adapter and the TabLayout read
 * positions from that list. Tab selection and page selection each drive the other so the two stay
 * aligned.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.broadcast.recipients.AcknowledgedRecipientsFragment;
import com.garlevio.android.voicestorm.broadcast.recipients.AllRecipientsFragment;
import com.garlevio.android.voicestorm.broadcast.recipients.BroadcastViewersFragment;
import com.garlevio.android.voicestorm.broadcast.recipients.SharedPostRecipientsFragment;
import com.garlevio.android.voicestorm.broadcast.recipients.ViewedPostRecipientsFragment;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;

import java.util.ArrayList;
import java.util.List;

public class ManagerBroadcastReportStatsActivity extends BaseToolbarActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
	/**
	 * Index in this list equals both the tab position and the pager position, because tabs and
	 * pages are built from it in the same order.
	 */
	List<TabItem> tabs;
	TabItem recipientsTab, viewedTab, acknowledgedTab, viewedPostTab, sharedPostTab;
	private TabLayout tabLayout;
	TabPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private long broadcastId;
	private DsApiBroadcastDetails details;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				ActivityNavigator.launch((Context) this, ActivityNavigator.Destination.ManagerBroadcastReport,
						BundleBuilder.create().put("com.garlevio.android.voicestorm.BroadcastId", getIntent().getLongExtra("com.garlevio.android.voicestorm.BroadcastId", 0L)).build());
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getLifecycleHelper().redirectIfSessionInvalid()) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentVisibility(View.VISIBLE);

			tabs = new ArrayList<>();

			tabLayout = getTabLayout();
			tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

			viewPager = new ViewPager(getContext());
			viewPager.setId(R.id.navigation_activity_viewpager);
			binding.container.addView(viewPager);

			pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
			viewPager.addOnPageChangeListener(this);
			viewPager.setAdapter(pagerAdapter);

			// Defaults to 0 when the extra is missing; that value is still used for the store
			// lookup and the fetch.
			broadcastId = getIntent().getLongExtra("com.garlevio.android.voicestorm.BroadcastId", 0L);
			details = DataStore.getBroadcastDetails(broadcastId);
			if (details != null) {
				applyLocale();
			} else {
				// Until details arrive the list is empty, so the adapter reports zero pages and
				// the tab strip has no tabs.
				fetchDetails();
			}
			tintToolbar();
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.title_activity_manager_broadcast_analytics;
	}

	@CallbackKeep
	private void fetchDetails() {
		BroadcastComposeTaskFragment.obtain(getSupportFragmentManager())
				.getManagerBroadcast(broadcastId, createCallback("onBroadcastDetails"));
	}

	@CallbackKeep
	private void onBroadcastDetails(DsApiResponse<DsApiBroadcastDetails> apiResponse) {
		if (ApiResponses.isSuccessful(apiResponse)) {
			DataStore.saveBroadcastDetails(broadcastId, apiResponse.result);
			details = DataStore.getBroadcastDetails(broadcastId);
			applyLocale();
		} else {
			handleApiErrors(false, "", createCallback("fetchDetails"), apiResponse.error);
		}
	}


	/**
	 * Recipients and Viewed tabs are always added, Acknowledged only when a read confirmation was
	 * requested, and one post tab chosen by whether the first post is sharable. For example, a
	 * confirmation request plus a sharable first post gives four tabs: Recipients, Viewed,
	 * Acknowledged, Shared post.
	 */
	private void applyLocale() {

		recipientsTab = new TabItem(AllRecipientsFragment.newInstance(getIntent().getExtras()), getString(R.string.manager_broadcast_report_recipients));
		tabs.add(recipientsTab);

		// details.recipients.total is read here without a null check, so this method must run only
		// after details is set.
		viewedTab = new TabItem(BroadcastViewersFragment.newInstance(getIntent().getExtras(), details.recipients.total), getString(R.string.manager_broadcast_report_viewed));
		tabs.add(viewedTab);
		if (details != null && details.readConfirmationRequested) {
			acknowledgedTab = new TabItem(AcknowledgedRecipientsFragment.newInstance(getIntent().getExtras(), details.recipients.total),
					getString(R.string.manager_broadcast_report_acknowledged));
			tabs.add(acknowledgedTab);
		}

		if (details.posts != null && !details.posts.isEmpty()) {
			if (details.posts.get(0).sharable) {
				sharedPostTab = new TabItem(SharedPostRecipientsFragment.newInstance(getIntent().getExtras(), details.recipients.total),
						getString(R.string.manager_broadcast_report_shared_post));
				tabs.add(sharedPostTab);
			} else {
				viewedPostTab = new TabItem(ViewedPostRecipientsFragment.newInstance(getIntent().getExtras(), details.recipients.total),
						getString(R.string.manager_broadcast_report_viewed_post));
				tabs.add(viewedPostTab);
			}

		}

		// Each tab uses the item's own label view, which lets setHighlighted restyle the tab text
		// later.
		for (TabItem item : tabs) {
			tabLayout.addTab(tabLayout.newTab().setCustomView(item.label));
		}
		// The adapter is notified after the list is filled so the pager picks up the new page
		// count.
		pagerAdapter.notifyDataSetChanged();
		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.addOnTabSelectedListener(this);
		tabLayout.setSelectedTabIndicatorColor(VoiceStormApp.getPrimaryColor());
		// The first tab is bolded by hand, since the selected listener is attached after the tabs
		// are added.
		tabs.get(0).setHighlighted(true);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Moves the pager and bolds the label; onTabUnselected unbolds the previous one.
		viewPager.setCurrentItem(tab.getPosition());
		tabs.get(tab.getPosition()).setHighlighted(true);
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		tabs.get(tab.getPosition()).setHighlighted(false);
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		onTabSelected(tab);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab strip in step when the user swipes pages.
		tabLayout.getTabAt(position).select();
	}

	@Override
	public void onPageScrollStateChanged(int state) { }

	/**
	 * Serves the fragment instances stored in tabs, so the page count follows the list size.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return tabs.get(position).fragment;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}
	}

	/**
	 * Pairs a page fragment with a centered black TextView used as its tab; the text size comes
	 * from a dimension resource applied in pixels.
	 */
	private class TabItem {
		Fragment fragment;
		TextView label;

		TabItem(Fragment fragment, String title) {
			this.fragment = fragment;
			label = new TextView(getContext());
			label.setGravity(Gravity.CENTER);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_title_text_size));
			label.setTextColor(Color.BLACK);
			label.setText(title);
		}

		void setHighlighted(boolean isHighlighted) {
			label.setTypeface(null, isHighlighted ? Typeface.BOLD : Typeface.NORMAL);
		}
	}
}
