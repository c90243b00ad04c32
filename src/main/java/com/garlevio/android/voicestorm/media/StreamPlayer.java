/*
 * Builds ExoPlayer-based stream players and reuses one player per Uri through a static cache. For
 * a Uri it has seen, create returns the cached player. Otherwise it builds a player with a track
 * selector, a data source factory carrying the user agent and any cookies, and a media source
 * chosen from the content type, then caches the player. The class keeps its own record of
 * registered listeners so that release drops a player from the cache only once none remain. It
 * also maps track types to renderer indices for the text-track switches.
 */
package com.garlevio.android.voicestorm.media;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.e.b.j;
import com.google.android.exoplayer2.e.i;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.h.l;
import com.google.android.exoplayer2.h.o;
import com.google.android.exoplayer2.h.q;
import com.google.android.exoplayer2.n;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.x;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class StreamPlayer extends x {

    /**
     * Chosen in create from the content type alone: the HLS MIME type gives Hls, and anything
     * else, including null, gives Extractors.
     */
    public enum SourceType {
        Hls,
        Extractors
    }

    private static class SourceCache {
        /**
         * Static and shared by every player, so entries stay until release removes them; put
         * replaces any earlier entry for the same Uri.
         */
        private static Map<Uri, CachedSource> cache = new HashMap<>();

        public static CachedSource put(Uri uri, x source) {
            CachedSource cachedSource = new CachedSource(uri, source);
            cache.put(uri, cachedSource);
            return cachedSource;
        }

        public static boolean contains(Uri uri) {
            return cache.containsKey(uri);
        }

        public static CachedSource get(Uri uri) {
            return cache.get(uri);
        }

        /**
         * Matches by identity, not equals, and removes only the first entry that holds this
         * player.
         */
        public static void remove(x source) {
            Iterator<CachedSource> iterator = cache.values().iterator();
            while (iterator.hasNext()) {
                CachedSource cached = iterator.next();
                if (source == cached.source) {
                    iterator.remove();
                    break;
                }
            }
        }

        private static class CachedSource {
            Uri uri;
            s source;

            CachedSource(Uri uri, x source){
                this.uri = uri;
                this.source = source;
            }

        }
    }

    /**
     * Mirrors the listeners added through this class, so duplicates are refused and release can
     * tell when none are left.
     */
    private Stack<s.b_2> listeners;
    private com.google.android.exoplayer2.g.c trackSelector;
    private int[] rendererIndices;

    private StreamPlayer(w renderer, com.google.android.exoplayer2.g.c trackSelector, n loadControl) {
        super(renderer, trackSelector, loadControl);
        this.trackSelector = trackSelector;
        initListeners();
    }

    private void initListeners() {
        listeners = new Stack<>();
    }

    @Override
    public void a(s.b_2 listener) {
        // A listener already present is not registered a second time with the base player.
        if (!listeners.contains(listener)) {
            listeners.push(listener);
            super.a(listener);
        }
    }

    @Override
    public void b(s.b_2 listener) {
        // Forwards the removal only for listeners that this class registered.
        if (listeners.remove(listener)) {
            super.b(listener);
        }
    }

    /**
     * Returns true only when the first listener of the same class, in insertion order, is this
     * exact object; for example, with listeners [A1, B1, A2] of classes A and B, passing A2 gives
     * false because A1 is found first.
     */
    public boolean hasListenerOfType(s.b_2 listener) {
        for (s.b_2 comparison : listeners) {
            if (comparison.getClass() == listener.getClass()) {
                return comparison == listener;
            }
        }
        return false;
    }

    public static StreamPlayer create(@NonNull Context context, @NonNull Uri uri, @Nullable String contentType,
                                      @Nullable Map<String, String> cookies, @Nullable String preferredAudioLanguage) {

        StreamPlayer player;
        // On a cache hit, contentType, cookies and preferredAudioLanguage are ignored, so the
        // returned player keeps the settings it was first built with.
        if (SourceCache.contains(uri)) {
            SourceCache.CachedSource cachedSource = SourceCache.get(uri);
            player = (StreamPlayer) cachedSource.source;
            player.a_ (true);
        } else {
            f_2 rendererFactory = new f_2(context);
            com.google.android.exoplayer2.g.c trackSelector = createTrackSelector(preferredAudioLanguage);
            e_2 loadControl = new e_2();

            player = new StreamPlayer(rendererFactory, trackSelector, loadControl);
            // Text tracks start switched off for every newly built player.
            player.setTextTrackEnabled(false);

            com.google.android.exoplayer2.h.g.a_2 dataSourceFactory = createDataSourceFactory(context, cookies);

            StreamPlayer.SourceType sourceType;
            // Only an exact, case-sensitive match of this MIME type selects HLS.
            if ("application/x-mpegURL".equals(contentType)) {
                sourceType = StreamPlayer.SourceType.Hls;
            } else {
                sourceType = StreamPlayer.SourceType.Extractors;
            }

            i source;
            switch (sourceType) {
                case Hls:
                    source = new j(uri,
                            dataSourceFactory, null, null);
                    break;
                default:
                    c_2 extractorsFactory = new c_2();
                    source = new com.google.android.exoplayer2.e.g(uri,
                            dataSourceFactory,
                            extractorsFactory, null, null);
                    break;
            }
            player.a(source);
            // The player is cached under the Uri after its source is set, so the next create for
            // that Uri takes the cache branch.
            SourceCache.put(uri, player);
        }

        return player;
    }

    @NonNull
    private static com.google.android.exoplayer2.g.c createTrackSelector(@Nullable String preferredAudioLanguage) {
        com.google.android.exoplayer2.g.a_2.a_3 trackSelectionFactory =
                new com.google.android.exoplayer2.g.a_2.a_3(new l());
        com.google.android.exoplayer2.g.c trackSelector = new com.google.android.exoplayer2.g.c(trackSelectionFactory);
        setPreferredAudioLanguage(trackSelector, preferredAudioLanguage);
        return trackSelector;
    }

    private static void setPreferredAudioLanguage(@NonNull com.google.android.exoplayer2.g.c trackSelector, String preferredAudioLanguage) {
        // Null or empty leaves the selector's settings unchanged.
        if (!TextUtils.isEmpty(preferredAudioLanguage)) {
            Locale locale = new Locale(preferredAudioLanguage);
            // Turns a two-letter code into its three-letter ISO 639-2 form, so "en" becomes "eng";
            // the same code is passed to both builder calls below.
            String isoLang = locale.getISO3Language();
            com.google.android.exoplayer2.g.c.c_2 trackSelectionParamBuilder = new com.google.android.exoplayer2.g.c.c_2();
            trackSelectionParamBuilder = trackSelectionParamBuilder.a(isoLang).b(isoLang);
            trackSelector.a(trackSelectionParamBuilder);
        }
    }

    private static com.google.android.exoplayer2.h.g.a_2 createDataSourceFactory(Context context, Map<String, String> cookies) {
        String userAgent = com.google.android.exoplayer2.i.w.a(context, "VoiceStorm");
        HttpSourceFactory httpFactory = new HttpSourceFactory(userAgent);
        // Only cookie names are logged, never their values.
        Log.d("ExoPlayerView", "createDataSourceFactory: cookie names: " + (cookies != null ? cookies.keySet() : null));
        if (cookies != null && !cookies.isEmpty()) {
            // Each entry prints as key=value, so {a=1, b=2} becomes "a=1;b=2", in the map's
            // iteration order.
            String value = TextUtils.join(";", cookies.entrySet());
            Log.d("ExoPlayerView", "createDataSourceFactory: cookie header set for: " + cookies.keySet());
            httpFactory.c().a("Cookie", value);
        }

        return new com.google.android.exoplayer2.h.n(context, null, httpFactory);
    }

    public void setPreferredTextLanguage(String textLanguage) {
        if (trackSelector != null) {
            setPreferredAudioLanguage(trackSelector, textLanguage);
        }
    }

    public void setTextTrackEnabled(boolean enableTextTracks) {
        // Passes the inverse of the flag along with the renderer index for track type 3; that
        // index is -1 when no renderer reports that type.
        this.trackSelector.b(getRendererIndex(3), !enableTextTracks);
    }

    public boolean isTextTrackDisabled() {
        return !trackSelector.a(getRendererIndex(3));
    }

    /*
    There is a difference between the text track being suppressed and not there being
    any available.
     */
    public boolean hasTextTrackRenderer() {
        boolean haveTextRenderer = false;
        com.google.android.exoplayer2.g.e.a_2 mappedTrackInfo = trackSelector.a();
        // A null result from the selector counts as no renderer.
        int rendererType = mappedTrackInfo != null ? mappedTrackInfo.b(3) : 0;
        if (rendererType != 0) {
            haveTextRenderer = true;
        }
        return haveTextRenderer;
    }

    @NonNull
    public int[] getRendererIndices() {
        // Built once on first use and never recomputed, so it reflects the renderers present at
        // that time.
        if (rendererIndices == null) {
            int rendererCount = p();
            rendererIndices = new int[5];
            Arrays.fill(rendererIndices, -1);

            // Each slot ends up holding the last renderer of that type, and types outside 0 to 4
            // are skipped; for example, renderer types [2, 1, 3] give [-1, 1, 0, 2, -1].
            for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
                int trackType = c(rendererIndex);
                if (trackType >= 0 && trackType <= 4) {
                    rendererIndices[trackType] = rendererIndex;
                }
            }
        }

        return rendererIndices;
    }

    public int getRendererIndex(int trackType) {
        // Out-of-range types return -1 without building the table.
        if (trackType >= 0 && trackType <= 4) {
            int[] indices = getRendererIndices();
            return indices[trackType];
        }
        return -1;
    }

    public static void release(StreamPlayer streamPlayer) {
        // A player that still has listeners stays cached and can be handed out again by create.
        if (streamPlayer.listeners.isEmpty()) {
            SourceCache.remove(streamPlayer);
        }
    }

    /**
     * Builds each HTTP source with the stored user agent and the request properties passed in,
     * plus the fixed value 8000 for two of its arguments.
     */
    private static class HttpSourceFactory extends q.a_2 {
        private String userAgent;

        public HttpSourceFactory(String userAgent){
            this.userAgent = userAgent;
        }

        protected o createDataSourceInternal(q.f defaultRequestProperties) {
            Log.d("HttpDataSourceFactory", "createDataSourceInternal");
            return new o(userAgent, null, null,
                    8000,
                    8000, true, defaultRequestProperties);
        }

        @Override
        protected q b(q.f defaultRequestProperties) {
            // Delegates to createDataSourceInternal, which logs and then makes a new source on
            // every call.
            return createDataSourceInternal(defaultRequestProperties);
        }

    }
}
