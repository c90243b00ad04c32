/*
 * Shows images from file URIs through ImageLoader and Picasso, then polls until the ImageView
 * changes. The test runs under a plain Application, so the only Picasso setup comes from
 * initPicasso in setUp. dropPicasso removes that instance after each test, which lets the next
 * setUp create a new one. The view starts INVISIBLE, so either outcome, VISIBLE or GONE, must come
 * from the loader.
 */
package com.garlevio.android.voicestorm.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.garlevio.android.voicestorm.LoggedInSession;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** A post's image from a local file reaches its ImageView through ImageLoader and Picasso. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private Application app;
    private ImageView view;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, because dropPicasso clears the instance this creates.
        ImageLoader.from(app).initPicasso();
        view = new ImageView(app);
        // INVISIBLE is neither of the two states the tests wait for, so reaching either one proves
        // the loader changed it.
        view.setVisibility(View.INVISIBLE);
    }

    @After
    public void dropPicasso() throws Exception {
        // The app sets Picasso's singleton once a process; each test here starts one.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        // The field is cleared before shutdown so that the next initPicasso can install a fresh
        // instance; this relies on setUp having created one.
        singleton.set(null, null);
        picasso.shutdown();
    }

    @Test
    public void localImageIsShown() throws Exception {
        // A 3×2 red PNG in a temp file. The size and the pixel at (1, 1) are checked after
        // loading, so the image must arrive at its original size.
        Bitmap red = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = File.createTempFile("post", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // show returns true right away, but the drawable arrives later, so the test polls for it.
        assertTrue(ImageLoader.from(app).show(view, null, image(Uri.fromFile(file).toString())));
        LoggedInSession.await(() -> view.getDrawable() != null);

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(1, 1));
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void missingImageHidesTheView() throws Exception {
        // This file is never written, so the load fails and the loader is expected to set the view
        // to GONE.
        File missing = new File(app.getCacheDir(), "missing.png");

        ImageLoader.from(app).show(view, null, image(Uri.fromFile(missing).toString()));
        LoggedInSession.await(() -> view.getVisibility() == View.GONE);
    }

    private static DsApiImageInfo image(String url) {
        DsApiImageInfo image = new DsApiImageInfo();
        image.url = url;
        image.mimeType = "image/png";
        return image;
    }
}
