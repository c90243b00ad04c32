/*
 * Describes where media comes from, either a Uri opened through a Context or a local File, and
 * applies that location to a MediaExtractor or a MediaMetadataRetriever. The static factories pick
 * the subclass, and MediaMetadata uses a source as its cache key through the hashCode overrides
 * here.
 */
package com.garlevio.android.voicestorm.media;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaSource {

    public static MediaSource fromUri(Context context, Uri uri) {
        return new UriMediaSource(context, uri);
    }

    public abstract Uri getUri();

    public static MediaSource fromFile(File file) {
        return new FileMediaSource(file);
    }

    public abstract void applyToExtractor(MediaExtractor extractor);

    public abstract void applyToRetriever(MediaMetadataRetriever metadataRetriever) throws IOException;

    public static class UriMediaSource extends MediaSource {

        @NonNull
        private final Uri uri;
        @NonNull
        private final Context context;
        /**
         * Never filled, so the extractor always receives an empty header map.
         */
        private final Map<String, String> headers = new HashMap<>();

        UriMediaSource(@NonNull Context context, @NonNull Uri uri) {
            this.uri = uri;
            this.context = context;
        }

        @Override
        public String toString() {
            return uri.toString();
        }

        @Override
        public void applyToExtractor(MediaExtractor extractor) {
            try {
                // This setDataSource overload can throw the checked IOException; sneakyRethrow
                // lets it leave this method, which declares no checked exceptions, unchanged and
                // unwrapped.
                extractor.setDataSource(context, uri, headers);
            } catch (Throwable t) {
                // sneakyRethrow never returns normally, but its RuntimeException return type lets
                // the call follow throw, so the compiler treats the block as ending here.
                throw sneakyRethrow(t);
            }
        }

        @Override
        public void applyToRetriever(MediaMetadataRetriever metadataRetriever) {
            // Unlike applyToExtractor, failures here are not caught; MediaMetadata.create catches
            // whatever this throws.
            metadataRetriever.setDataSource(context, uri);
        }

        @Override
        @NonNull
        public Uri getUri() {
            return uri;
        }

        @Override
        public int hashCode() {
            // Hashes only the Uri, so two sources for the same Uri share a hash code.
            return uri.hashCode();
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static class FileMediaSource extends MediaSource {

        @NonNull
        private final File file;

        FileMediaSource(@NonNull File file) {
            this.file = file;
        }

        @Override
        public String toString() {
            return file.getAbsolutePath();
        }

        @Override
        public void applyToExtractor(MediaExtractor extractor) {
            try {
                extractor.setDataSource(file.getAbsolutePath());
            } catch (Throwable t) {
                throw sneakyRethrow(t);
            }
        }

        @Override
        public void applyToRetriever(MediaMetadataRetriever metadataRetriever) throws IOException {
            // The descriptor is needed only while setDataSource runs, so the stream is closed in
            // finally as soon as that call returns or throws.
            FileInputStream stream = new FileInputStream(file);
            try {
                metadataRetriever.setDataSource(stream.getFD());
            } finally {
                stream.close();
            }
        }

        @Override
        @NonNull
        public Uri getUri() {
            // Builds a file-scheme Uri from the path.
            return Uri.fromFile(file);
        }

        @NonNull
        public File getFile() {
            return file;
        }

        @Override
        public int hashCode() {
            // Hashes only the File, in the same way the Uri subclass hashes its Uri.
            return file.hashCode();
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
