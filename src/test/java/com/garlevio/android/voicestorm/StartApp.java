package com.garlevio.android.voicestorm;

import static com.garlevio.android.voicestorm.LoggedInSession.firstLaunch;
import static com.garlevio.android.voicestorm.LoggedInSession.logIn;
import static com.garlevio.android.voicestorm.LoggedInSession.next;
import static com.garlevio.android.voicestorm.LoggedInSession.returnTo;
import static com.garlevio.android.voicestorm.LoggedInSession.waitForTexts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.onboarding.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as its launcher does, under Robolectric, against the stand-in server: prints the
 * texts of the screen it reaches and saves a picture of it as screen.png in the build folder
 * (target/). A fresh install reaches the onboarding pages; with -Demail=... -Dpassword=... it skips
 * them, logs in and reaches the home feed. Not a test (surefire's default patterns skip it):
 * mvn -B test -Dtest=StartApp -Demail=bob@northwind.example -Dpassword=bob-pass
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        LoggedInSession.startServer();
        try {
            Activity main = firstLaunch();
            Activity screen = next(main);
            String email = System.getProperty("email");
            if (email != null && screen instanceof OnboardingActivity) {
                // skips the onboarding pages to the log-in screen
                LoggedInSession.tap(LoggedInSession.findText(screen, screen.getString(R.string.onboarding_skip)));
                returnTo(main, screen);
                screen = next(main);
            }
            if (email != null) {
                if (logIn((FragmentActivity) screen, email, System.getProperty("password", "")) != null) {
                    // the log-in screen starts the launcher's activity again, and that one goes home
                    screen = next(next(screen));
                } else {
                    System.out.println("The log-in page refused the password of " + email);
                }
            }
            List<String> texts = waitForTexts(screen);
            System.out.println("Screen " + screen.getClass().getSimpleName() + " shows:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
            View root = screen.getWindow().getDecorView().getRootView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            String file = System.getProperty("build.dir", "target") + "/screen.png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file);
        } finally {
            LoggedInSession.stopServer();
        }
    }
}
