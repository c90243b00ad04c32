/*
 * Creates timestamped photo and video files in public storage and asks the media scanner to index
 * files. It reads image bytes from content or file URIs, rotating them upright, and uploads a
 * stream by HTTPS PUT with progress reports. readUriBytes picks readContentUriBytes or
 * readFileBytes by scheme. Each of those gets a rotation angle, from the MediaStore orientation
 * column or from EXIF, and passes it to readBytesWithRotation. The read methods log failures and
 * return null instead of throwing.
 */
package com.garlevio.android.voicestorm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.garlevio.dsapi.v1.ApiResponses;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class FileUtils {
    private static final String logTag = FileUtils.class.getName();

    public static File createPhotoFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.getDefault()).format(new Date());
        // The timestamp has millisecond resolution, and createTempFile still adds its own random
        // digits, so two calls in the same millisecond get different names.
        String imageFileName = "vs-photo-" + timeStamp;
        return createFileInDirectory(Environment.DIRECTORY_PICTURES, imageFileName, ".jpg");
    }

    public static File createVideoFile() throws IOException {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.getDefault()).format(new Date());
        String videoFileName = "vs-video-" + timeStamp;
        return createFileInDirectory(Environment.DIRECTORY_MOVIES, videoFileName, ".mp4");
    }

    /**
     * Returns null, not an exception, when the public directory is missing and cannot be created.
     * Otherwise createTempFile makes a new empty file named prefix, then random digits, then
     * suffix.
     */
    public static File createFileInDirectory(String directory, String prefix, String suffix) throws IOException {
        File publicDirectory = Environment.getExternalStoragePublicDirectory(directory);
        if (!publicDirectory.exists()) {
            boolean ok = publicDirectory.mkdirs();
            if (!ok) {
                return null;
            }
        }

        return File.createTempFile(prefix, suffix, publicDirectory);
    }

    public static void broadcastMediaScan(Activity activity, Uri fileUri) {
        // Asks the media scanner to index the Uri through a broadcast; scanMediaFile does the same
        // for a File through MediaScannerConnection.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    public static void scanMediaFile(Context context, File file) {
        // Null MIME types let the scanner infer each type from the file extension, and the null
        // callback means completion is not reported.
        MediaScannerConnection.scanFile(
                context,
                new String[]{file.getAbsolutePath()},
                null,
                null
        );
    }

    public static byte[] readUriBytes(Context context, Uri uri) {
        // Only content and file schemes are read, matched without regard to case; any other
        // scheme, such as http, returns null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return readContentUriBytes(context, uri);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return readFileBytes(context, uri.getPath());
        }
        return null;
    }

    @WorkerThread
    public static byte[] readContentUriBytes(Context context, Uri uri) {
        byte[] photoBytes = null;
        try {
            // The angle comes from the MediaStore orientation column; a failure to open the stream
            // is logged and leaves null.
            photoBytes = readBytesWithRotation(context.getContentResolver().openInputStream(uri), getImageOrientation(context, uri));
        } catch (IOException e) {
            Log.e(logTag, "IOException", e);
        }
        return photoBytes;
    }

    @WorkerThread
    public static byte[] readFileBytes(Context context, String filePath) {
        byte[] photoBytes = null;
        try {
            // The angle comes from the file's EXIF data; a missing file or unreadable EXIF is
            // logged and leaves null.
            photoBytes = readBytesWithRotation(new FileInputStream(filePath), getExifRotation(filePath));
        } catch (FileNotFoundException e) {
            Log.e(logTag, "getFileBytes: FileNotFoundException", e);
        } catch (IOException e) {
            Log.e(logTag, "getFileBytes: IOException", e);
        }
        return photoBytes;
    }

    public static int getImageOrientation(Context context, Uri photoUri) {
        int rotation = 0;
        // Queries only the orientation column and reads the first row. A null cursor, a missing
        // column or an empty result leaves 0, and any non-null cursor is closed.
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                rotation = cursor.getInt(columnIndex);
            }
            cursor.close();
        }
        return rotation;
    }

    public static int getExifRotation(String filePath) throws IOException {
        int rotation = 0;
        ExifInterface exifInterface = new ExifInterface(filePath);
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Only the four plain orientations map to an angle. Other values, such as flipped
        // orientations, reach default, are logged and leave 0, so those images are not rotated.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                rotation = 0;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                Log.e(logTag, "unhandled EXIF orientation: " + orientation);
                break;
        }
        return rotation;
    }

    public static byte[] readBytesWithRotation(InputStream inputStream, int rotation) throws IOException {
        // The whole stream is read into memory first. Rotation runs only for a non-empty result
        // and a non-zero angle, and if rotating runs out of memory the unrotated bytes are
        // returned.
        byte[] photoBytes = ApiResponses.readBytes(inputStream);
        if (photoBytes != null && photoBytes.length > 0 && rotation != 0) {
            try {
                photoBytes = ImageSizeUtils.rotateImage(photoBytes, rotation);
            } catch (OutOfMemoryError e) {
                Log.e(logTag, "OutOfMemoryError", e);
            }
        }
        return photoBytes;
    }

    /**
     * Receives the upload progress as a whole percentage after each chunk.
     */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    @WorkerThread
    public static boolean uploadStream(InputStream inputStream, String fileUrl, String contentType, long length, ProgressListener progressListener) throws IOException {
        HttpsURLConnection connection;
        URL url = new URL(fileUrl);
        connection = (HttpsURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Content-Length", String.valueOf(length));
            connection.setFixedLengthStreamingMode(length);
            connection.setDoOutput(true);

            OutputStream outputStream = connection.getOutputStream();

            // write bytes to the output stream
            byte[] fileData = new byte[64 * 1024];
            long uploaded = 0;
            for (; ; ) {
                // Reads up to 64 KB per pass until the stream ends.
                int readResult = inputStream.read(fileData);
                if (readResult == -1) {
                    break;
                }
                outputStream.write(fileData, 0, readResult);
                uploaded += readResult;
                // Percent is cumulative bytes over the declared length; for example, 131072 of
                // 262144 bytes gives 50. Multiplying before dividing in long arithmetic keeps
                // whole percents, and the listener is called after every chunk, so it may see the
                // same value twice.
                int percent = (int) (100 * uploaded / length);
                if (progressListener != null) {
                    progressListener.onProgress(percent);
                }
            }
            // Closing the output ends the request body before the status is read.
            outputStream.close();

            int responseCode = connection.getResponseCode();
            Log.d("IOUtils", "uploadFile: response: " + responseCode);
            return 200 <= responseCode && responseCode <= 202;
        } finally {
            connection.disconnect();
        }
    }
}
