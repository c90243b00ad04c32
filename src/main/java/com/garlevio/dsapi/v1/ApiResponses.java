package com.garlevio.dsapi.v1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers around API responses: success checks, logging, and picking from what they return.
 */
public class ApiResponses {

    public static boolean isSuccessful(DsApiResponse<?> response) {
        return response != null && response.success;
    }

    public static void logResponse(String tag, String call, DsApiResponse<?> response) {
        if (isSuccessful(response)) {
            Log.d(tag, call + ": success");
        } else {
            logError(tag, call, response);
        }
    }

    /**
     * Logs only a failed response, with its error and exception.
     */
    public static void logError(String tag, String call, DsApiResponse<?> response) {
        if (response == null) {
            Log.w(tag, call + ": no response");
        } else if (!response.success) {
            Log.w(tag, call + ": " + response.error, response.exception);
        }
    }

    /**
     * Logs the response and hands it back, so a call can be logged where it is returned.
     */
    public static <T> DsApiResponse<T> handleResponse(String tag, String call, DsApiResponse<T> response) {
        logResponse(tag, call, response);
        return response;
    }

    /**
     * Parses a date as the API writes it, e.g. "2024-05-01T12:00:00.000Z"; null when it is not one.
     */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(ApiCalls.DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The image whose width is the smallest that still covers the given width, else the widest.
     */
    public static DsApiImageInfo selectImage(Map<String, DsApiImageInfo> images, int width) {
        DsApiImageInfo covering = null;
        DsApiImageInfo widest = null;
        if (images != null) {
            for (DsApiImageInfo image : images.values()) {
                if (image.width >= width && (covering == null || image.width < covering.width)) {
                    covering = image;
                }
                if (widest == null || image.width > widest.width) {
                    widest = image;
                }
            }
        }
        return covering != null ? covering : widest;
    }

    /**
     * The user's display name, or "anonymous" when there is none.
     */
    public static String getDisplayName(Context context, DsApiUserOverview user) {
        return user != null && !TextUtils.isEmpty(user.displayName)
                ? user.displayName : context.getString(R.string.anonymous_user);
    }

    /**
     * The app's icon, shown where a community has no logo.
     */
    public static Bitmap getDefaultLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    /**
     * A copy made by writing the object to JSON and reading it back.
     */
    public static Object deepCopy(Object object, Class<?> type) {
        return ApiCalls.gson.fromJson(ApiCalls.gson.toJson(object), type);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
