package com.garlevio.android.voicestorm.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to the largest centred circle, for avatars. It holds no state, so one instance
 * serves every request.
 */
public class CircleTransform implements Transformation {
    private static final CircleTransform INSTANCE = new CircleTransform();

    public static CircleTransform get() {
        return INSTANCE;
    }

    public static CircleTransform getInstance() {
        return INSTANCE;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);

        if (squared != source) {
            squared.recycle();
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
