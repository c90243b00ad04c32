package com.garlevio.android.voicestorm.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Draws an image into a rectangle with rounded corners, scaled to cover it. Without a rectangle
 * the image keeps its size and its corners are rounded by a tenth of its shorter side (the shared
 * getInstance()).
 */
public class RoundedImageOptions implements Transformation {
    private static final RoundedImageOptions INSTANCE = new RoundedImageOptions();

    private RectF rect;
    private float radiusX;
    private float radiusY;

    public static RoundedImageOptions create() {
        return new RoundedImageOptions();
    }

    public static RoundedImageOptions getInstance() {
        return INSTANCE;
    }

    /**
     * The radii are in pixels. A rectangle without a positive size (a layout's wrap_content or
     * match_parent) leaves the image its own size.
     */
    public void setRoundedRect(RectF rect, float radiusX, float radiusY) {
        this.rect = new RectF(rect);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        RectF target;
        float rx;
        float ry;
        if (rect != null) {
            target = rect.isEmpty() ? new RectF(0, 0, source.getWidth(), source.getHeight())
                    : new RectF(0, 0, rect.width(), rect.height());
            rx = radiusX;
            ry = radiusY;
        } else {
            target = new RectF(0, 0, source.getWidth(), source.getHeight());
            rx = ry = Math.min(source.getWidth(), source.getHeight()) / 10f;
        }
        Bitmap result = Bitmap.createBitmap(Math.round(target.width()), Math.round(target.height()), Bitmap.Config.ARGB_8888);

        // Centre-crop: scale so the image covers the target, then centre it.
        float scale = Math.max(target.width() / source.getWidth(), target.height() / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((target.width() - source.getWidth() * scale) / 2, (target.height() - source.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawRoundRect(target, rx, ry, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return rect != null
                ? "rounded(" + rect.width() + "x" + rect.height() + "," + radiusX + "," + radiusY + ")"
                : "rounded";
    }
}
