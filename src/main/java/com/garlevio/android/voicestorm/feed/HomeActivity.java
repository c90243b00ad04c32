package com.garlevio.android.voicestorm.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.activity.TabbedNavActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment;
import com.garlevio.android.voicestorm.messaging.MessageActivity;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: tabs for the feed, the notifications and, for members who may list broadcasts,
 * the manager's broadcasts. It also owns the feed's search box and the query typed into it.
 */
public class HomeActivity extends TabbedNavActivity {
    private static final String SAVED_SEARCH_QUERY = "com.garlevio.android.voicestorm.SearchQuery";

    /**
     * Told when a search is submitted, and when the search box closes so the feed loads again.
     */
    public interface SearchListener {
        void onSearchStart(String query);

        void onRetry();
    }

    private String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString(SAVED_SEARCH_QUERY);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_SEARCH_QUERY, searchQuery);
    }

    @Override
    protected List<NavItem> createNavItems() {
        List<NavItem> items = new ArrayList<>();
        items.add(new NavItem(FeedFragment.class, ContextCompat.getDrawable(this, android.R.drawable.ic_menu_agenda),
                getString(R.string.home_tab_feed)));
        items.add(new NavItem(NotificationFragment.class, ContextCompat.getDrawable(this, android.R.drawable.ic_popup_reminder),
                getString(R.string.fragment_title_notification_list)));
        DsApiUser user = DsApiSession.getInstance().getUser();
        if (user != null && user.permissions != null && user.permissions.listBroadcast) {
            items.add(new NavItem(ManagerBroadcastFragment.class, ContextCompat.getDrawable(this, android.R.drawable.ic_menu_send),
                    getString(R.string.title_activity_manager_broadcast)));
        }
        return items;
    }

    /**
     * The way to the screens that the tabs don't hold: one overflow menu, each item titled with its
     * screen's title. Items for what the community turned off are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        DsApiCommunityInfo community = DsApiConfig.getInstance().getCommunityInfo();
        if (community != null) {
            menu.findItem(R.id.menu_home_messages).setVisible(community.enableMessaging);
            menu.findItem(R.id.menu_home_invite).setVisible(community.enableNewMemberInvitations);
            menu.findItem(R.id.menu_home_language).setVisible(community.showUserLanguageSelection);
            menu.findItem(R.id.menu_home_divisions).setVisible(community.enableDivisons);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_home_messages) {
            startActivity(new Intent(this, MessageActivity.class));
            return true;
        }
        Destination destination = id == R.id.menu_home_profile ? Destination.Profile
                : id == R.id.menu_home_leaderboards ? Destination.AllLeaderboards
                : id == R.id.menu_home_submitted ? Destination.SubmittedPost
                : id == R.id.menu_home_notification_settings ? Destination.NotificationSettings
                : id == R.id.menu_home_invite ? Destination.InviteContacts
                : id == R.id.menu_home_language ? Destination.Language
                : id == R.id.menu_home_divisions ? Destination.Divisions
                : id == R.id.menu_home_about ? Destination.About
                : id == R.id.menu_home_logout ? Destination.Logout
                : null;
        if (destination == null) {
            return super.onOptionsItemSelected(item);
        }
        ActivityNavigator.launch(this, destination);
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_name;
    }

    /**
     * The query of the search in progress, or null; only a HomeActivity has one.
     */
    public static String getSearchQuery(BaseToolbarActivity activity) {
        return activity instanceof HomeActivity ? ((HomeActivity) activity).searchQuery : null;
    }

    /**
     * Wires the menu's search item to the listener. A search still in progress (after the screen
     * was recreated) is shown open with its query.
     */
    public void attachSearch(final MenuItem searchItem, final SearchListener listener) {
        if (searchItem == null) {
            return;
        }
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView == null) {
            searchView = new SearchView(getSupportActionBar().getThemedContext());
            searchItem.setActionView(searchView);
        }
        final String pendingQuery = searchQuery;
        if (pendingQuery != null) {
            searchItem.expandActionView();
            searchView.setQuery(pendingQuery, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                listener.onSearchStart(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                boolean wasSearching = searchQuery != null;
                searchQuery = null;
                if (wasSearching) {
                    listener.onRetry();
                }
                return true;
            }
        });
    }
}
