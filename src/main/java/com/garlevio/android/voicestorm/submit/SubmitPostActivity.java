/*
 * Hosts SubmitPostFragment and, when the intent carries a video, first makes sure the video fits
 * the resolution and size limits. onCreate passes a video uri to handleVideo, which resolves it to
 * a MediaSource. It then either shows the fragment at once or has MediaCaptureFragment compress
 * the video into a cache file. The result arrives in onCompressVideo, which shows the fragment
 * with the compressed file or an error dialog whose dismissal finishes the activity.
 * showSubmitFragment builds the fragment's arguments from the intent extras, and
 * restoreVideoSource turns such arguments back into a MediaSource.
 */
package com.garlevio.android.voicestorm.submit;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.MediaCaptureFragment;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.media.MediaMetadata;
import com.garlevio.android.voicestorm.media.MediaSource;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiConfig;

import java.io.File;

/**
 * Activity for creating a new post.
 */
public class SubmitPostActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing must happen before super.onCreate, which restores saved fragments from this
        // bundle.
        if (getLifecycleHelper().shouldClearSavedState() && savedInstanceState != null) {
            // start fresh instead of restoring the saved state
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        // The rest of setup runs only when the session check does not redirect.
        if (!getLifecycleHelper().redirectIfSessionInvalid()) {
            ActionBar action_bar = getSupportActionBar();
            action_bar.setDisplayHomeAsUpEnabled(true);

            // This registration is ended by the unregister call in onDestroy.
            VoiceStormApp.getInstance().getCallbackRegistry().register(this);

            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores it.
            if (savedInstanceState == null) {
                Uri video_uri = getIntent().getParcelableExtra("com.garlevio.android.voicestorm.PostVideoUrl");
                if (video_uri != null) {
                    // deal with the video in some way before showing the fragment
                    if (handleVideo(video_uri)) {
                        // A true result means the fragment, or an error dialog, comes later from
                        // onCompressVideo, so onCreate stops here.
                        return;
                    }
                } else {
                    // no video, no problem
                    showSubmitFragment(null, null);
                }
            }
            tintToolbar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the callback registry registration made in onCreate.
        VoiceStormApp.getInstance().getCallbackRegistry().unregister(this);
    }

    /**
     * Decides if the video needs to be scaled down.
     *
     * @param uri the uri pointing to the source file.
     * @return true if the activity is handling the video compression, false otherwise.
     */
    private boolean handleVideo(@NonNull Uri uri) {
        // Returns false when no compression is needed or the source is null, because the fragment
        // is already shown (without the video for a null source). It also returns false when the
        // file name is empty, and then nothing is shown here.
        boolean started_handling = false;
        // Null when the uri is neither a content uri nor a file uri; that case goes to the else
        // branch and shows the fragment with the uri as given.
        MediaSource source = resolveVideoSource(uri);
        if (source != null && needsCompression(source)) {
            String output_filename = buildCompressedFileName(uri);
            if (!TextUtils.isEmpty(output_filename) && source != null) {
                // The output lives in the cache directory under a name derived from the uri, so an
                // earlier compression of the same uri can be found again.
                File compressed = new File(getCacheDir(), output_filename);
                if (compressed.exists()) {
                    // A non-empty output is reused: onCompressVideo is called directly with no
                    // error, which checks its size and shows the fragment without compressing
                    // again.
                    if (0 < compressed.length()) {
                        Log.d("SubmitPostActivity", "handleVideo: video output file exists: " + compressed);
                        onCompressVideo(source, compressed, null);
                        started_handling = true;
                    } else {
                        Log.d("SubmitPostActivity", "handleVideo: deleting empty video output file: " + compressed);
                        // After the empty file is deleted, started_handling stays false and
                        // compression starts below into the same path.
                        compressed.delete();   // last try was empty, so just start over
                    }
                } else {
                    Log.d("SubmitPostActivity", "handleVideo: video output file is new: " + compressed);
                }
                if (!started_handling) {
                    MediaCaptureFragment fragment = MediaCaptureFragment.getOrCreate(getSupportFragmentManager());
                    // Compression writes into compressed and reports back through a TargetCallback
                    // naming onCompressVideo.
                    fragment.compressVideo(source, compressed, new TargetCallback("onCompressVideo"));
                    started_handling = true;
                }
            }
        } else {
            showSubmitFragment(uri, null);
        }
        // True means onCompressVideo, not onCreate, decides what is shown next.
        return started_handling;
    }

    private boolean needsCompression(MediaSource source) {
        // Either limit being exceeded is enough to require compression.
        boolean too_big = exceedsMaxResolution(source) || exceedsMaxFileSize(source);
        return too_big;
    }

    private boolean exceedsMaxResolution(MediaSource source) {
        boolean too_big = false;
        MediaMetadata metadata = MediaMetadata.forSource(source);
        int metadata_width = metadata.getWidth();
        int metadata_height = metadata.getHeight();
        // compare limits based on whether the video is vertical or horizontal
        int height = metadata_height;
        int width = metadata_width;
        // Swapping makes width the longer side, so the 1280 x 720 limit applies to portrait and
        // landscape alike. For example, 720 x 1280 swaps to 1280 x 720 and passes, while 1280 x
        // 800 fails because 800 > 720.
        if (width < height) {
            width = metadata_height;
            height = metadata_width;
        }
        too_big = 1280 < width || 720 < height;
        return too_big;
    }

    private boolean exceedsMaxFileSize(MediaSource source) {
        boolean too_big = false;
        // The size comes from the source uri through ObjectUtils; a file exactly at the configured
        // maximum still passes.
        long actual_file_size = ObjectUtils.getFileSize(this, source.getUri());
        long max_file_size = getMaxVideoFileSize();
        too_big = max_file_size < actual_file_size;
        return too_big;
    }

    private String buildCompressedFileName(Uri uri) {
        // Equal uris give equal hash codes, so the same source maps to the same name.
        String uri_hex = Integer.toHexString(uri.hashCode());
        String original_file_part = "";
        {
            String uri_path = uri.getPath();
            int last_slash = uri_path.lastIndexOf('/');
            // The last path segment is appended only when at least one character follows the last
            // slash. For path /media/clip.mp4 and hash 1f3a the name is
            // compressed_1f3a_clip.mp4.mp4, while a path ending in / adds nothing.
            if (-1 != last_slash && 1 < (uri_path.length() - last_slash)) {
                original_file_part = "_" + uri_path.substring(last_slash + 1);
            }
        }
        String temp_file_name = "compressed_" + uri_hex + original_file_part + ".mp4";
        return temp_file_name;
    }

    /**
     * Rebuilds the video source from fragment arguments. It prefers the file at PostVideoPath and
     * falls back to PostVideoUrl, returning null when neither gives a source.
     */
    public static @Nullable MediaSource restoreVideoSource(Bundle args) {
        Uri uri = args.getParcelable("com.garlevio.android.voicestorm.PostVideoUrl");

        File video_file = null;
        String video_file_path = args.getString("com.garlevio.android.voicestorm.PostVideoPath");
        if (!TextUtils.isEmpty(video_file_path)) {
            File file = new File(video_file_path);
            // A path whose file no longer exists is ignored, so the uri is used instead.
            if (file.exists()) {
                video_file = file;
            }
        }

        MediaSource source = null;
        if (null != video_file){
            source = MediaSource.fromFile(video_file);
        } else if (null != uri) {
            source = resolveVideoSource(uri);
        }
        return source;
    }

    /**
     * Content uris are opened through the application instance, file uris through their path, and
     * any other scheme yields null.
     */
    private static MediaSource resolveVideoSource(Uri uri) {
        // determine type of uri
        MediaSource source = null;
        if (null != uri) {
            if (ObjectUtils.isContentUri(uri)) {
                source = MediaSource.fromUri(VoiceStormApp.getInstance(), uri);
            } else if (ObjectUtils.isFileUri(uri)) {
                source = MediaSource.fromFile(new File(uri.getPath()));
            }
        }
        return source;
    }

    private static long getMaxVideoFileSize() {
        // Read from DsApiConfig on every call and compared against byte counts.
        return DsApiConfig.getInstance().getPrivateMobileCommunityInfo().maximumVideoFileSize;
    }

    @CallbackKeep
    private void onCompressVideo(MediaSource source, File dest, String error_message) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Any MessageDialog still shown under FRAGMENT_TAG is removed before the outcome is shown.
        Fragment dialog = fragmentManager.findFragmentByTag(MessageDialog.FRAGMENT_TAG);
        if (null != dialog) {
            // remove any dialog still showing
            fragmentManager.beginTransaction().remove(dialog).commit();
        }

        // An error shows a dialog whose dismissal calls onErrorDismissed, which finishes the
        // activity. With no error and a null dest, nothing is shown.
        if (!TextUtils.isEmpty(error_message)) {
            MessageDialog.showDialogWithCallback(this, getString(R.string.submit_post_error_video_compression), error_message, true, createCallback("onErrorDismissed"));
        }
        // compression finished
        else if (null != dest) {
            long source_file_size = ObjectUtils.getFileSize(getContext2(), source.getUri());
            long dest_file_size = dest.length();
            long max_file_size = getMaxVideoFileSize();
            Log.d("SubmitPostActivity", "onCompressVideo: original file: " + source_file_size + " bytes, " +
                    "compressed to: " + dest_file_size + " bytes, max: " + max_file_size);
            // The compressed file can still exceed the limit; the message states the limit in
            // whole MiB, e.g. 52428800 bytes / 1048576 = 50.
            if (max_file_size < dest_file_size) {
                // show the user that the video is still too large after compression
                error_message = getString(R.string.submit_post_error_video_size_exceeded, (int) (max_file_size / (1024 * 1024)));
                MessageDialog.showDialogWithCallback(this, error_message, null, true, createCallback("onErrorDismissed"));
            } else {
                // ready to submit
                showSubmitFragment(null, dest);
            }
        }
    }

    @CallbackKeep
    private void onErrorDismissed(Bundle args) {
        // close submit post activity
        finish();
    }

    /**
     * Called with both values null when there is no video, with video_uri for a video that needs
     * no compression, or with compressed_file after compression.
     */
    private void showSubmitFragment(Uri video_uri, File compressed_file) {
        SubmitPostFragment fragment = new SubmitPostFragment();
        BundleBuilder bundle_builder = BundleBuilder.from(getIntent().getExtras());
        if (compressed_file != null) {
            // The compressed file replaces the original uri, so the fragment's arguments point
            // only at the compressed copy.
            bundle_builder.remove("com.garlevio.android.voicestorm.PostVideoUrl").put("com.garlevio.android.voicestorm.PostVideoPath", compressed_file.getAbsolutePath());
        }
        if (video_uri != null) {
            bundle_builder.put("com.garlevio.android.voicestorm.PostVideoUrl", video_uri);
        }
        fragment.setArguments(bundle_builder.build());
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, SubmitPostFragment.FRAGMENT_TAG).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int item_id = item.getItemId();
        switch (item_id) {
            // Up opens the Home destination through ActivityNavigator instead of the default
            // handling.
            case android.R.id.home:
                ActivityNavigator.launch(this, Destination.Home, null);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_submit_post;
    }

}
