/*
 * Reads media metadata such as video size, bitrate, rotation and duration from a MediaSource
 * through a MediaMetadataRetriever. forSource reuses the wrapper for the most recently requested
 * source and otherwise creates a new one, and the typed getters parse the retriever's string
 * values into numbers.
 */
package com.garlevio.android.voicestorm.media;

import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaMetadata {

    /**
     * Keyed by MediaSource, whose subclasses hash by their Uri or File. forSource clears the map
     * before each insert, so it holds at most one entry and the six-entry eviction limit is not
     * reached.
     */
    private static final Map<MediaSource, MediaMetadata> cache = new LinkedHashMap<MediaSource, MediaMetadata>(6){
        @Override
        protected boolean removeEldestEntry(Map.Entry<MediaSource, MediaMetadata> entry) {
            return 6 < size();
        }
    };

    private static final String[] metadataKeys = new String[]{
        "METADATA_KEY_CD_TRACK_NUMBER",
        "METADATA_KEY_ALBUM",
        "METADATA_KEY_ARTIST",
        "METADATA_KEY_AUTHOR",
        "METADATA_KEY_COMPOSER",
        "METADATA_KEY_DATE",
        "METADATA_KEY_GENRE",
        "METADATA_KEY_TITLE",
        "METADATA_KEY_YEAR",
        "METADATA_KEY_DURATION",
        "METADATA_KEY_NUM_TRACKS",
        "METADATA_KEY_WRITER",
        "METADATA_KEY_MIMETYPE",
        "METADATA_KEY_ALBUMARTIST",
        "METADATA_KEY_DISC_NUMBER",
        "METADATA_KEY_COMPILATION",
        "METADATA_KEY_HAS_AUDIO",
        "METADATA_KEY_HAS_VIDEO",
        "METADATA_KEY_VIDEO_WIDTH",
        "METADATA_KEY_VIDEO_HEIGHT",
        "METADATA_KEY_BITRATE",
        "METADATA_KEY_TIMED_TEXT_LANGUAGES",
        "METADATA_KEY_IS_DRM",
        "METADATA_KEY_LOCATION",
        "METADATA_KEY_VIDEO_ROTATION",
        "METADATA_KEY_CAPTURE_FRAMERATE"

    };

    private MediaMetadataRetriever retriever;

    @NonNull
    public static MediaMetadata forSource(MediaSource source) {
        MediaMetadata metadata = cache.get(source);

        if (metadata == null) {
            metadata = create(source);
            // Clearing first means that asking for a different source drops the previous one from
            // the map.
            cache.clear();
            cache.put(source, metadata);
        }

        return metadata;
    }

    @NonNull
    private static MediaMetadata create(MediaSource source) {
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();

        try {
            source.applyToRetriever(metadata);

            return new MediaMetadata(metadata);
        } catch (Throwable t) {
            try {
                metadata.release();
            } catch (Exception ignored) {
            }
            // The message carries the failure's simple class name and the source's toString, which
            // is a path or a Uri.
            throw new RuntimeException(t.getClass().getSimpleName() + " applying MediaSource: " + source, t);
        }

    }

    private MediaMetadata(MediaMetadataRetriever retriever) {
        this.retriever = retriever;
    }

    public int extractInt(int keyCode) {
        // A missing key yields "" from extractString, so this throws NumberFormatException instead
        // of returning a default; a non-numeric value throws the same way.
        return Integer.valueOf(extractString(keyCode));
    }

    public long extractLong(int keyCode) {
        return Long.valueOf(extractString(keyCode));
    }

    @NonNull
    private String extractString(int keyCode) {
        String value = retriever.extractMetadata(keyCode);
        if (value == null) {
            value = "";
        }
        return value;
    }

    public int getWidth() {
        return extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public int getHeight() {
        return extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public int getBitrate() {
        return extractInt(MediaMetadataRetriever.METADATA_KEY_BITRATE);
    }

    public int getRotation() {
        return extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    /**
     * MediaMetadataRetriever reports duration in milliseconds.
     */
    public long getDuration() {
        return extractLong(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }
}
