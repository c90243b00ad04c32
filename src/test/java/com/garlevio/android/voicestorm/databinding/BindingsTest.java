/*
 * Inflates generated binding classes with an AppTheme-wrapped context, sets their variables, calls
 * executePendingBindings and reads the views back. Every read comes after executePendingBindings,
 * because a set call alone does not update the views. rankedAnn supplies a ranked user, while
 * standing and backgroundColor read values from a row. The last test covers both ways
 * DataBindingUtil finds a binding class: by layout id and by the tag an inflated root carries.
 */
package com.garlevio.android.voicestorm.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.TabbedNavActivity;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.garlevio.dsapi.v1.type.DsApiUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layouts inflated through their binding classes and the table in android.databinding.c, and what their views show once bound. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * Layouts are inflated under R.style.AppTheme, so colors and styles resolve as they do in the
     * app.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final LayoutInflater inflater = LayoutInflater.from(context);

    /**
     * Rank 3 and 1500 points are expected back as "#3" and "1500", and the first and last names
     * are expected back joined by one space.
     */
    private static DsApiLeaderboardUser rankedAnn() {
        DsApiLeaderboardUser ranked = new DsApiLeaderboardUser();
        ranked.rank = 3;
        ranked.points = 1500;
        ranked.user = new DsApiUser();
        ranked.user.firstName = "Ann";
        ranked.user.lastName = "Lee";
        return ranked;
    }

    /** The standing text: the row's third view, which has no id (LeaderboardItemBinding's slot 3). */
    private static String standing(LeaderboardItemBinding row) {
        // Reads the child at index 2; the helper breaks if the row's child order changes.
        return ((TextView) ((ViewGroup) row.getRoot()).getChildAt(2)).getText().toString();
    }

    private static int backgroundColor(View view) {
        // Throws ClassCastException unless the background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void leaderboardRowShowsRankPointsAndStanding() {
        // With only a user set, the row shows the full name as its standing, hides name_view and
        // takes the app_bg color.
        LeaderboardItemBinding row = LeaderboardItemBinding.inflate(inflater, null, false);
        row.setUser(rankedAnn());
        row.executePendingBindings();
        assertEquals("#3", row.rankView.getText().toString());
        assertEquals("1500", row.pointsView.getText().toString());
        assertEquals("Ann Lee", standing(row));
        assertEquals(View.GONE, row.getRoot().findViewById(R.id.name_view).getVisibility());
        assertEquals(ContextCompat.getColor(context, R.color.app_bg), backgroundColor(row.getRoot()));

        // Setting a user name switches the standing to the my-standing string and shows name_view.
        // The test also expects the value passed to setPoints back as the root's background color.
        row.setUserName("Ann");
        row.setPoints(0xFF112233);
        row.executePendingBindings();
        assertEquals(context.getString(R.string.leaderboard_my_standing), standing(row));
        assertEquals(View.VISIBLE, row.getRoot().findViewById(R.id.name_view).getVisibility());
        assertEquals(0xFF112233, backgroundColor(row.getRoot()));

        // A null user hides the whole row rather than showing empty fields.
        row.setUser(null);
        row.executePendingBindings();
        assertEquals(View.GONE, row.getRoot().getVisibility());
    }

    @Test
    public void leaderboardScreenBindsItsIncludedRow() {
        // The included row is reached through the leaderboardItem field, and the screen's user and
        // search query flow into it. With a query set, the row shows the my-standing text and
        // app_bg_outer, not the name and app_bg from the row test.
        FragmentLeaderboardBinding screen = FragmentLeaderboardBinding.inflate(inflater, null, false);
        screen.setUser(rankedAnn());
        screen.setSearchQuery("Ann");
        screen.executePendingBindings();
        LeaderboardItemBinding row = screen.leaderboardItem;
        assertSame(row.getRoot(), screen.getRoot().findViewById(R.id.leaderboard_item));
        assertEquals("#3", row.rankView.getText().toString());
        assertEquals(context.getString(R.string.leaderboard_my_standing),
                standing(row));
        assertEquals(ContextCompat.getColor(context, R.color.app_bg_outer), backgroundColor(row.getRoot()));
    }

    @Test
    public void dataBindingUtilFindsBindingsByLayoutIdAndByRootTag() {
        // DataBindingUtil.inflate picks the binding class from the layout id alone.
        ViewDataBinding byId = DataBindingUtil.inflate(inflater, R.layout.item_nav_menu_view, null, false);
        assertTrue(byId instanceof ItemNavMenuViewBinding);
        ItemNavMenuViewBinding tab = (ItemNavMenuViewBinding) byId;
        TabbedNavActivity.NavItem item = new TabbedNavActivity.NavItem(null, null, "Feed");
        tab.setItem(item);
        tab.executePendingBindings();
        // Binding stores the item itself as the root's tag and puts its title into the icon's
        // content description.
        assertSame(item, tab.getRoot().getTag());
        assertEquals("Feed", tab.iconImage.getContentDescription());
        assertEquals(View.GONE, tab.titleText.getVisibility());
        // badgeText is observable. Setting "3" and rebinding shows the badge text, and setting ""
        // hides it again.
        item.badgeText.set("3");
        tab.executePendingBindings();
        assertEquals("3", tab.titleText.getText().toString());
        assertEquals(View.VISIBLE, tab.titleText.getVisibility());
        item.badgeText.set("");
        tab.executePendingBindings();
        assertEquals(View.GONE, tab.titleText.getVisibility());

        // Plain inflation leaves the tag layout/…_0 on the root. DataBindingUtil.bind uses that
        // tag to choose the binding class, and getBinding afterwards returns the same instance.
        View comment = inflater.inflate(R.layout.item_internal_discussion_comment, null, false);
        assertEquals("layout/item_internal_discussion_comment_0", comment.getTag());
        ViewDataBinding byTag = DataBindingUtil.bind(comment);
        assertTrue(byTag instanceof ItemInternalDiscussionCommentBinding);
        assertSame(byTag, DataBindingUtil.getBinding(comment));
    }
}
