/*
 * Walks a fresh install through the onboarding pager to the log-in screen. For each page the test
 * finds the title inside the page the pager shows and taps that page's next control. After the
 * last page, control returns to the launching activity, which then starts LoginActivity. A second
 * firstLaunch must go straight to the log-in.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.android.voicestorm.onboarding.OnboardingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The onboarding pages that open before the first log-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void freshInstallPagesThroughOnboardingToTheLogIn() throws Exception {
        // firstLaunch starts the launcher as on a new install, and the activity it starts next is
        // onboarding.
        Activity main = LoggedInSession.firstLaunch();
        Activity onboarding = LoggedInSession.next(main);
        assertEquals(OnboardingActivity.class, onboarding.getClass());
        ViewPager pager = onboarding.findViewById(R.id.onboarding_view_pager);
        for (String title : new String[]{"Welcome", "Share", "Get started"}) {
            // Pages beside the shown one keep their own views, so the title and the next control
            // are searched within the shown page only, not the whole window.
            LoggedInSession.await(() -> shownPage(pager) != null && LoggedInSession.findText(shownPage(pager), title) != null);
            LoggedInSession.tap(LoggedInSession.findText(shownPage(pager), onboarding.getString(R.string.onboarding_next)));
        }
        // After the last page, the onboarding screen returns to the launcher activity, and the
        // activity that one starts next is the log-in.
        LoggedInSession.returnTo(main, onboarding);
        assertEquals(LoginActivity.class, LoggedInSession.next(main).getClass());

        // started again, it goes straight to the log-in
        assertEquals(LoginActivity.class, LoggedInSession.next(LoggedInSession.firstLaunch()).getClass());
    }

    /** The page the pager shows; it keeps the others beside it. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, one pager width apart, so page n starts at n times the
            // width; with a width of 480 and current item 2, the shown page has a left edge of
            // 960. When no child matches, for example before layout, null is returned and the
            // caller's await tries again.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
