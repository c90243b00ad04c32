/*
 * Checks that a newsletter notification opens the newsletter page. A member started through the
 * launcher picks the Notifications tab and taps the row with the formatted newsletter title. This
 * lands on NewsletterActivity, whose WebView must be handed the newsletter's HTML. The server runs
 * once for the class.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.NewsletterActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A newsletter that the community sent its members. */
@RunWith(RobolectricTestRunner.class)
public class NewsletterJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void newsletterOpensFromTheNotificationsTab() throws Exception {
        LoggedInSession.as("dan@southwind.example");
        HomeActivity home = LoggedInSession.next(LoggedInSession.launcher());
        // Tab 1 is the notifications tab, and the click goes to the parent of its custom view,
        // which is the view that takes the tab's clicks.
        LoggedInSession.tap((View) home.getTabLayout().getTabAt(1).getCustomView().getParent());
        // The row title is the string resource filled in with the member's display name, so it
        // matches whatever wording the resource has.
        String title = home.getString(R.string.notification_broadcast_newsletter_user_title, "Dan Drake");
        LoggedInSession.waitForTexts(home, title);
        LoggedInSession.tap(LoggedInSession.row(LoggedInSession.findText(home, title)));

        Activity newsletter = LoggedInSession.next(home);
        assertEquals(NewsletterActivity.class, newsletter.getClass());
        // The WebView may not exist yet, or may not have loaded anything. The condition therefore
        // stays false until the view is found and its last loadDataWithBaseURL call holds the
        // newsletter text.
        LoggedInSession.await(() -> {
            WebView page = (WebView) LoggedInSession.find(newsletter.getWindow().getDecorView(), WebView.class::isInstance);
            return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null
                    && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Southwind spring newsletter");
        });
    }
}
