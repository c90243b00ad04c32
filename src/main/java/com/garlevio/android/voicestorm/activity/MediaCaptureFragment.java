/*
 * Handles media picking, camera capture, image shrinking, video metadata reading and video
 * compression, and returns results through a Callback. Callers obtain it from getOrCreate, which
 * adds and retains it under its tag. Each request stores the callback, plus imageUri, outputFile
 * or argsBundle where needed, and then starts an activity or permission request.
 * onRequestPermissionsResult or onActivityResult reads that stored state, invokes the callback and
 * clears it. Resizing and metadata reading run in AsyncTasks, and compression is queued as a job.
 * The pending state is saved to and restored from the instance state.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.jobs.CompressVideoJob;
import com.garlevio.android.voicestorm.media.MediaMetadata;
import com.garlevio.android.voicestorm.media.MediaSource;
import com.garlevio.android.voicestorm.media.VideoCompressor;
import com.garlevio.android.voicestorm.util.FileUtils;
import com.garlevio.android.voicestorm.util.ImageSizeUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaCaptureFragment extends BaseUiTaskFragment {
    public static final String FRAGMENT_TAG = MediaCaptureFragment.class.getName() + ".FRAGMENT_TAG";

    /**
     * File the camera app writes a capture into. launchCapture sets it, and onActivityResult uses
     * it to build the returned file uri or deletes it when the capture is cancelled.
     */
    private File outputFile;
    /**
     * For captures this is the FileProvider content uri handed to the camera; for resizes it is
     * the source image uri. It is cleared once the result is handled.
     */
    private Uri imageUri;
    /**
     * The pending result receiver. Only one request is tracked at a time, so a new request
     * replaces it, and it is set to null after being invoked.
     */
    private Callback callback;
    /**
     * Id of the last queued CompressVideoJob, written to the saved state.
     */
    private String compressJobId;
    /**
     * Holds the resize target size while the storage permission request is pending.
     */
    private Bundle argsBundle;

    /**
     * The capture codes double as permission request codes, so a granted permission relaunches the
     * same capture. RC_RESIZE_IMAGE is used only as a permission request code.
     */
    private static final int RC_PICK_IMAGE = 10;
    private static final int RC_PICK_VIDEO = 11;
    private static final int RC_CAPTURE_IMAGE = 20;
    private static final int RC_CAPTURE_VIDEO = 21;
    private static final int RC_RESIZE_IMAGE = 32;

    private static final String BUNDLE_CALLBACK = "BUNDLE_CALLBACK";
    private static final String BUNDLE_IMAGE_URI = "com.garlevio.android.voicestorm.ImageUri";
    private static final String BUNDLE_COMPRESS_JOB_ID = "BUNDLE_COMPRESS_JOB_ID";
    private static final String BUNDLE_ARGS = "BUNDLE_ARGS";
    private static final String BUNDLE_OUTPUT_FILE = "BUNDLE_OUTPUT_FILE";

    private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Passed to the video capture intent as EXTRA_DURATION_LIMIT, which is in seconds: 4 * 60 =
     * 240.
     */
    private static final int RECORD_LIMIT_MINUTES = 4;

    public static MediaCaptureFragment getOrCreate(@NonNull FragmentManager fm) {
        // Reusing the tagged instance keeps a pending callback across calls, and a new instance is
        // retained across configuration changes. commit() is asynchronous, so a lookup right after
        // it may not find the fragment yet.
        MediaCaptureFragment fragment = (MediaCaptureFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new MediaCaptureFragment();
            fragment.setRetainInstance(true);
            fm.beginTransaction().add(fragment, FRAGMENT_TAG)
                    .commit();
        }
        return fragment;
    }

    public void pickImage(Callback callback) {
        launchPicker("image/*", RC_PICK_IMAGE, callback);
    }

    public void pickVideo(Callback callback) {
        launchPicker("video/*", RC_PICK_VIDEO, callback);
    }

    private void launchPicker(final String mimeType, final int requestCode, Callback callback) {
        this.callback = callback;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(mimeType);
                // If no app can handle the intent, nothing starts and the stored callback is not
                // called from here.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    public void captureImage(Callback callback) {
        checkPermissionAndCapture(RC_CAPTURE_IMAGE, callback);
    }

    public void captureVideo(Callback callback) {
        checkPermissionAndCapture(RC_CAPTURE_VIDEO, callback);
    }

    private void checkPermissionAndCapture(final int requestCode, Callback callback) {
        this.callback = callback;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityCompat.checkSelfPermission(getContext(), PERMISSION_WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    launchCapture(requestCode);
                } else {
                    // Uses the capture's own request code so onRequestPermissionsResult can
                    // relaunch that same capture.
                    requestPermissions(new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            }
        });
    }

    public void requestResize(Uri imageUri, int targetImageSize, Callback callback){
        this.callback = callback;
        this.imageUri = imageUri;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityCompat.checkSelfPermission(getContext(), PERMISSION_WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    resizeImageAsync(MediaCaptureFragment.this.imageUri, targetImageSize);
                } else {
                    // keep the target size for when the permission result arrives
                    // A repeated request replaces any earlier target size.
                    argsBundle = BundleBuilder.create(new String[0]).putInt("BUNDLE_TARGET_IMAGE_SIZE", targetImageSize).build();
                    requestPermissions(new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE}, RC_RESIZE_IMAGE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first result is checked, since each request here asks for the single storage
        // permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

            switch (requestCode){
                case RC_CAPTURE_IMAGE:
                case RC_CAPTURE_VIDEO:{
                    launchCapture(requestCode);
                    break;
                }
                case RC_RESIZE_IMAGE:{
                    resizeImageAsync(imageUri, argsBundle.getInt("BUNDLE_TARGET_IMAGE_SIZE"));
                    break;
                }
                default:
                    Log.w("ImageTaskFragment", "onRequestPermissionsResult: unknown request code: " + requestCode);
            }

        } else{
            // write external storage denied
            if (callback != null){
                // A resize gets a null uri where its success gives the resized uri; captures get
                // the result code, then a null uri, as in onActivityResult.
                if (requestCode == RC_RESIZE_IMAGE) {
                    callback.invoke(getActivity(), new Object[]{null});
                } else {
                    callback.invoke(getActivity(), new Object[]{Activity.RESULT_CANCELED, null});
                }
                // Cleared so the callback runs at most once for this request.
                callback = null;
            }
        }
    }

    private void launchCapture(int requestCode){
        try {
            Intent intent;

            switch (requestCode) {
                case RC_CAPTURE_IMAGE: {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    outputFile = FileUtils.createPhotoFile();
                    break;
                }
                case RC_CAPTURE_VIDEO: {
                    intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, RECORD_LIMIT_MINUTES * 60);
                    outputFile = FileUtils.createVideoFile();
                    break;
                }
                default:
                    return;
            }

            String authority = getFileProviderAuthority();

            // The camera app writes through this content uri, and the write grant flag below gives
            // it access. imageUri keeps the uri for onActivityResult.
            imageUri = FileProvider.getUriForFile(getContext(), authority, outputFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivityForResult(intent, requestCode);
            }

        } catch (IOException e) {
            // A file creation failure is only logged; no intent starts and the callback is not
            // called.
            Log.e("ImageTaskFragment", "java.io.IOException", e);
        }
    }

    @NonNull
    private String getFileProviderAuthority() {
        // Must equal the authority of this app's declared FileProvider, or getUriForFile throws.
        return getContext().getPackageName() + ".fileprovider";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: RC_CAPTURE_VIDEO sets isCapture and isVideo, and RC_PICK_IMAGE sets only
        // isPicker. Any other code sets none and reaches the final else, which passes the result
        // code and a null uri.
        boolean isPicker = requestCode == RC_PICK_IMAGE || requestCode == RC_PICK_VIDEO;
        boolean isCapture = requestCode == RC_CAPTURE_IMAGE || requestCode == RC_CAPTURE_VIDEO;
        boolean isVideo = requestCode == RC_PICK_VIDEO || requestCode == RC_CAPTURE_VIDEO;
        boolean isOk = resultCode == Activity.RESULT_OK;

        Uri uri = null;

        if (isPicker) {
            if (isOk && data != null) {
                // A cancelled picker, or one that returns no data, leaves uri null.
                uri = data.getData();
            }
        } else if (isCapture) {
            if (isOk) {
                // deleteTempFile only broadcasts a media scan for the capture uri; nothing is
                // deleted on this path.
                deleteTempFile(imageUri);
                uri = imageUri;

                if (!isVideo) {
                    // for image capture, hand back the output file's uri
                    Uri newUri = Uri.fromFile(outputFile);
                    // A path is found only for media-document image uris; otherwise the
                    // orientation copy is skipped and only the uri is swapped. If
                    // copyExifOrientation throws, uri stays the content uri.
                    String path_source = getImagePathFromUri(getContext(), uri);
                    String path_dest = outputFile.getAbsolutePath();
                    try {
                        if (path_source != null) {
                            copyExifOrientation(path_source, path_dest);
                        }
                        uri = newUri;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // delete the temp image capture file

                String filePath = outputFile.getAbsolutePath();

                // An empty path skips deletion.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    file.delete();
                }
            }
            // reset the imageUri
            imageUri = null;
        }

        // For a successful video, setArgs gives the callback its result code and source uri, and
        // extractMetadata later invokes it with the metadata. The field is cleared at once while
        // the task keeps its own reference.
        if (isVideo && isOk) {
            MediaSource mediaSource = MediaSource.fromUri(getContext(), uri);

            if (callback != null) {
                callback.setArgs(new Object[]{resultCode, mediaSource.getUri()});
            }

            extractMetadata(mediaSource, callback);
            callback = null;
        } else {
            if (callback != null) {
                // Example: a cancelled image capture gives RESULT_CANCELED and null.
                callback.invoke(getActivity(), new Object[]{resultCode, uri});
                callback = null;
            }
        }
    }

    /**
     * Returns the original bitmap when the rotation is 0 and a rotated copy otherwise; for
     * example, a 4000x3000 image at 90 becomes 3000x4000. Returns null if anything throws.
     */
    private Bitmap rotateBitmap(Bitmap orig, Uri uri) {
        Bitmap finalBmp = orig;
        try {
            int rotation = getExifRotation(getContext(), uri);

            if (rotation != 0) {
                Matrix mtx = new Matrix();
                mtx.postRotate(rotation);
                finalBmp = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), mtx, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finalBmp = null;
        }

        return finalBmp;
    }

    private int getExifRotation(Context context, Uri imageUri) {
        int rotation = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);

            // The uri's path is opened as a file, so only file uris can yield a rotation.
            // Orientations other than the three rotations, and any read error, give 0.
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rotation;
    }

    /**
     * Shrinks the image until its file size is at or below targetImageSize, in the units
     * ObjectUtils.getFileSize returns. Each pass decodes the current source, rotates it by its
     * EXIF orientation, and writes it as JPEG quality 100 over one new photo file. That file then
     * becomes the next source.
     */
    private void resizeImageAsync(Uri sourceImageUri, int targetImageSize) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
              // execute() uses AsyncTask's serial executor. onPreExecute shows the progress dialog
              // that handleResult later finds by tag and dismisses.
              new AsyncTask<Void, Void, Uri>() {

                  Uri resizeInBackground(Void... voids) {
                      try {
                          Uri sourceUri = sourceImageUri;
                          File newImageFile = FileUtils.createPhotoFile();
                          boolean reachTargetSize = false;
                          // As a do-while loop, it runs at least one pass even for an image
                          // already under the target.
                          do {
                              BitmapFactory.Options o = new BitmapFactory.Options();
                              o.inJustDecodeBounds = true;
                              InputStream boundsStream = getActivity().getContentResolver().openInputStream(sourceUri);
                              try {
                                  BitmapFactory.decodeStream(boundsStream, null, o);
                              } finally {
                                  boundsStream.close();
                              }

                              double imageSize_KB = (double) ObjectUtils.getFileSize(getActivity(), sourceUri);
                              float reductionRatio = (float) ((double) targetImageSize / imageSize_KB);
                              Log.d("ImageTaskFragment", "" + ObjectUtils.getFileSize(getActivity(), sourceUri));
                              // Example: a target of 500 and a current size of 2000 give 0.25, so
                              // a 4000x3000 image asks for 1000x750, and inSampleSize is derived
                              // from that. A target of 1500 gives 0.75, which is capped to 0.5, so
                              // each pass asks for at most half the width and height.
                              float ratio = Math.min(0.5f, reductionRatio);
                              Log.d("ImageTaskFragment", "" + ratio);
                              int h = (int) (o.outHeight * ratio);
                              int w = (int) (o.outWidth * ratio);
                              o.inSampleSize = ImageSizeUtils.calculateInSampleSize(o.outWidth, o.outHeight, w, h);
                              o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                              o.inJustDecodeBounds = false;
                              o.inTargetDensity = 0;
                              // With inTargetDensity 0 and inScaled false there is no density
                              // scaling, so only the sample size sets the decoded dimensions.
                              o.inScaled = false;
                              Bitmap finalBmp;
                              InputStream bitmapStream = getActivity().getContentResolver().openInputStream(sourceUri);
                              try {
                                  finalBmp = BitmapFactory.decodeStream(bitmapStream, null, o);
                              } finally {
                                  bitmapStream.close();
                              }

                              finalBmp = rotateBitmap(finalBmp, sourceUri);

                              FileUtils.scanMediaFile(getActivity(), newImageFile);

                              // Append is false, so each pass overwrites the previous pass's
                              // output.
                              FileOutputStream fos = new FileOutputStream(newImageFile, false);
                              try {
                                  finalBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                  fos.flush();
                              } finally {
                                  fos.close();
                              }

                              sourceUri = Uri.fromFile(newImageFile);

                              Log.d("ImageTaskFragment", "" + (double) ObjectUtils.getFileSize(getContext(), sourceUri));
                              // The loop ends once the written file is no larger than the target.
                              reachTargetSize = ((double) targetImageSize >= (double) ObjectUtils.getFileSize(getContext(), sourceUri));
                          } while (!reachTargetSize);

                          // Orientation is copied from the original source's media path, if it has
                          // one, onto the final file.
                          String path_source = getImagePathFromUri(getContext(), sourceImageUri);
                          String path_dest = newImageFile.getAbsolutePath();
                          if (path_source != null)
                              copyExifOrientation(path_source, path_dest);

                          return sourceUri;
                      } catch (Exception e) {
                          e.printStackTrace();
                          return null;
                      }
                  }

                  void handleResult(Uri resizedUri) {

                      super.onPostExecute(resizedUri);

                      // When the fragment is detached, nothing here runs, including the callback.
                      if (getActivity() != null) {

                          //remove dialog
                          MessageDialog messageDialog = (MessageDialog) getActivity()
                                  .getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG);

                          if (messageDialog != null)
                              messageDialog.dismiss();

                          if (resizedUri == null) {
                              MessageDialog.showSimpleDialog(getActivity(), getString(R.string.error_image_resizing), true);
                          } else {
                              // The resized file uri is passed as the only element, and the resize
                              // state is then cleared.
                              callback.invoke(getActivity(), new Object[]{resizedUri});
                              imageUri = null;
                              callback = null;
                              argsBundle = null;
                          }
                      }
                  }

                  @Override
                  protected void onPreExecute() {
                      super.onPreExecute();

                      //show progress
                      MessageDialog.showDialog(getActivity(), getString(R.string.image_resizing), true);
                  }

                  @Override
                  protected Uri doInBackground(Void... params) {
                      return resizeInBackground(params);
                  }

                  @Override
                  protected void onPostExecute(Uri o) {
                      handleResult(o);
                  }

              }.execute();
          }
        });
    }

    /**
     * Resolves only media-provider document uris of type image. For example, the document id
     * "image:42" queries the _data column of the external images table where _id is 42. Any other
     * uri gives null.
     */
    private String getImagePathFromUri(Context context, Uri uri) {
        // MediaProvider document
        if (DocumentsContract.isDocumentUri(context, uri)
                && uri.getAuthority().equals("com.android.providers.media.documents")) {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];

            if ("image".equals(type)) {
                return queryColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", "_id=?", new String[]{split[1]});
            }
        }
        return null;
    }

    /**
     * Returns the column's value in the first matching row, or null when the query gives no cursor
     * or no rows. The cursor is closed in every case, and a missing column throws from
     * getColumnIndexOrThrow.
     */
    private String queryColumn(Context context, Uri uri, final String column, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String[] projection = new String[]{
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            final int index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies only the orientation tag and skips it when the source has none. saveAttributes
     * rewrites the destination file's EXIF either way.
     */
    private void copyExifOrientation(String path_from, String path_to) throws IOException {
        ExifInterface srcExif = new ExifInterface(path_from);
        ExifInterface dstExif = new ExifInterface(path_to);

        String property = ExifInterface.TAG_ORIENTATION;
        String[] propertiesList = {property};
        for (int i = 0; i < propertiesList.length; i++) {
            String attribute = srcExif.getAttribute(propertiesList[i]);
            if (attribute != null) {
                dstExif.setAttribute(propertiesList[i], attribute);
            }
        }

        dstExif.saveAttributes();
    }

    private void deleteTempFile(Uri sourceUri) {
        FileUtils.broadcastMediaScan(getActivity(), sourceUri);
    }

    /**
     * Reads metadata on the thread pool; a failure is logged and the callback gets null metadata.
     * The callback parameter shadows the field, so clearing the field in onActivityResult does not
     * affect it.
     */
    public void extractMetadata(MediaSource source, Callback callback) {
        new AsyncTask<Void, Void, MediaMetadata>() {
            MediaMetadata extractInBackground(Void ... params) {
                MediaMetadata metadata = null;

                try {
                    metadata = MediaMetadata.forSource(source);
                } catch (Exception e) {
                    Log.e("ImageTaskFragment", "MediaMetadataHelper.create: " + source, e);
                }
                return metadata;
            }

            void handleMetadata(final MediaMetadata metadata) {
                if (callback != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.invoke(getActivity(), new Object[]{metadata});
                        }
                    });
                }
            }

            @Override
            protected MediaMetadata doInBackground(Void... voids) {
                return extractInBackground(voids);
            }

            @Override
            protected void onPostExecute(MediaMetadata mediaMetadata) {
                handleMetadata(mediaMetadata);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Caps width at 1280, height at 720 and bitrate at 2,000,000 separately, then swaps width and
     * height for a rotation of 90 or 270. Example: 1920x1080 at rotation 90 caps to 1280x720 and
     * is queued as 720x1280. Because the caps are separate, 1000x1000 becomes 1000x720.
     */
    public void compressVideo(MediaSource source, File outputFile, TargetCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            Void compressInBackground(Void... voids) {
                MediaMetadata metadata = MediaMetadata.forSource(source);
                int width = metadata.getWidth();
                int height = metadata.getHeight();
                int bitRate = metadata.getBitrate();
                int rotation = metadata.getRotation();

                final int compressWidth = Math.min(width, 1280);
                final int compressHeight = Math.min(height, 720);
                final int compressBitRate = Math.min(bitRate, 2000000);

                final int rotatedWidth;
                final int rotatedHeight;

                if (rotation == 90 || rotation == 270) {
                    rotatedWidth = compressHeight;
                    rotatedHeight = compressWidth;
                } else {
                    rotatedWidth = compressWidth;
                    rotatedHeight = compressHeight;
                }

                // This runs on a pool thread, so the progress dialog is shown from a runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.showRetainableDialog(getActivity(), getString(R.string.submit_video_compress_progress), true);
                    }
                });

                VoiceStormApp app = VoiceStormApp.getInstance();
                CompressVideoJob job = new CompressVideoJob(
                        source,
                        outputFile,
                        rotatedWidth,
                        rotatedHeight,
                        compressBitRate,
                        callback,
                        new VideoCompressor.CompressionProgressListener() {
                            @SuppressLint("WrongThread")
                            @Override
                            public boolean onProgress(int progress) {
                                // onCompressProgress always returns false, so this listener
                                // returns false whether attached or not. The short-circuit skips
                                // the dialog update once the fragment is detached.
                                return !isDetached() && onCompressProgress(progress);
                            }
                        });
                // Stored before queuing so onSaveInstanceState can save it. The job carries the
                // TargetCallback passed in, not the callback field.
                compressJobId = job.getId();
                app.getMessagingClient().addJobInBackground(job);

                Log.d("ImageTaskFragment", "compressVideo: compressing to: width: " + rotatedWidth + ", height: " + rotatedHeight +
                        ", bitRate: " + compressBitRate + ", with rotation: " + rotation);

                return null;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return compressInBackground(voids);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean onCompressProgress(int progress) {
        // If the retainable progress dialog is missing, it is shown again before its progress is
        // set.
        MessageDialog dialog = (MessageDialog) getFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG);
        if (dialog == null) {
            dialog = MessageDialog.showRetainableDialog(getActivity(), getString(R.string.submit_video_compress_progress), true);
        }
        if (dialog != null) {
            dialog.setProgress2(progress);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only fields that are set are written, and callback is stored as a Parcelable.
        if (outState != null) {
            if (callback != null) {
                outState.putParcelable(BUNDLE_CALLBACK, callback);
            }
            if (imageUri != null) {
                outState.putParcelable(BUNDLE_IMAGE_URI, imageUri);
            }
            if (outputFile != null) {
                outState.putString(BUNDLE_OUTPUT_FILE, outputFile.getAbsolutePath());
            }

            if (!TextUtils.isEmpty(compressJobId)) {
                outState.putString(BUNDLE_COMPRESS_JOB_ID, compressJobId);
            }

            if (argsBundle != null){
                outState.putBundle(BUNDLE_ARGS, argsBundle);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending request state saved above. A result arriving after the fragment is
        // recreated then finds its callback, uri, output file and resize target.
        if (savedInstanceState != null) {
            callback = savedInstanceState.getParcelable(BUNDLE_CALLBACK);
            imageUri = savedInstanceState.getParcelable(BUNDLE_IMAGE_URI);
            argsBundle = savedInstanceState.getBundle(BUNDLE_ARGS);
            String outputPath = savedInstanceState.getString(BUNDLE_OUTPUT_FILE);
            if (outputPath != null) {
                outputFile = new File(outputPath);
            }
        }
    }

}
