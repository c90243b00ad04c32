package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The onboarding pages that open before the first log-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Test
    public void pagingPastTheLastPageFinishesWithTheLogInExtras() throws Exception {
        Bundle extras = new Bundle();
        extras.putLong("com.garlevio.android.voicestorm.SphereId", 1);
        Activity screen = LoggedInSession.start(Destination.Onboarding, extras);
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Welcome"));

        ViewPager pager = screen.findViewById(R.id.onboarding_view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        LoggedInSession.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getLongExtra("com.garlevio.android.voicestorm.SphereId", 0));
    }
}
