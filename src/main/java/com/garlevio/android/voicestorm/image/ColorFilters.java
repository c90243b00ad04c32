/*
 * Builds Picasso transformations that repaint a bitmap in one solid colour while keeping its
 * alpha, returning a new ARGB_8888 copy and recycling the input.
 */
package com.garlevio.android.voicestorm.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

/**
 * Tints images: every visible pixel takes the colour, transparency is kept (used for
 * placeholders).
 */
public class ColorFilters {
    public static Transformation forColor(final int color) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // SRC_IN keeps the source's alpha and replaces its colour, so a half-transparent
                // pixel becomes the tint at half opacity.
                paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                new Canvas(result).drawBitmap(source, 0, 0, paint);
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                // The key differs per colour so Picasso caches each tint apart; 0xFF0000FF gives
                // tint(ff0000ff).
                return "tint(" + Integer.toHexString(color) + ")";
            }
        };
    }
}
