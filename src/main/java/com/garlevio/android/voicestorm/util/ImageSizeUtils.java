package com.garlevio.android.voicestorm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Sample sizes for decoding big images small, and rotation of JPEG bytes.
 */
public class ImageSizeUtils {
    /**
     * The largest power of two that keeps both sides at or above the requested ones: 4000x3000
     * asked for 500x375 gives 8.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Sample size that brings the longer side down to maxSide at most (a power of two).
     */
    public static int computeSampleSize(int width, int height, int maxSide, int minSide) {
        int sampleSize = 1;
        int longer = Math.max(width, height);
        if (maxSide > 0) {
            while (longer / sampleSize > maxSide) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public static Bitmap decodeStream(InputStream in, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeStream(in, null, options);
    }

    /**
     * Turns the image clockwise by the angle and encodes it again as JPEG; bytes that don't decode
     * come back unchanged.
     */
    public static byte[] rotateImage(byte[] bytes, int rotation) {
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (source == null) {
            return bytes;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (rotated != source) {
            rotated.recycle();
        }
        source.recycle();
        return out.toByteArray();
    }
}
