/*
 * Chooses a playable video media item for a video post and stores it, together with embed HTML for
 * a web view, in a ViewPostItem. resolveVideoInto picks one VideoResolver subclass: first from the
 * post's channel provider, then from the providers of its media items, then from a YouTube
 * permalink. It calls resolve before getHtml. Each resolver's resolve runs the shared
 * pickBestMedia with its own mime-type priority list and URL pattern and caches the choice in the
 * media field; getHtml reuses that choice or fills it by calling resolve itself. The hosted-media
 * checks and extension helpers decide which media count as self-hosted or HLS.
 */
package com.garlevio.android.voicestorm;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garlevio.android.voicestorm.viewpost.ViewPostItem;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess"})
public class PostMediaResolver {
    // Returns false without touching viewPostItem when the post is not a video or no resolver
    // applies. Otherwise both fields are overwritten, and the result is whatever
    // viewPostItem.hasVideo reports. A resolver is chosen by provider alone, so later paths are
    // not tried when the chosen resolver finds no matching media.
    public static boolean resolveVideoInto(DsApiPost post, int desiredWidth, ViewPostItem viewPostItem) {
        if (post.getPostType() == DsApiEnums.ArticleTypeEnum.Video) {
            VideoResolver resolver = null;

            // path #1: use the main post provider
            resolver = createResolver(post, post.provider, desiredWidth);

            // path #2: try each media provider, priority is automatic (iteration order into post.media)
            if (resolver == null && post.media != null) {
                // Media with a null or empty provider are skipped. The first provider that maps to
                // a resolver wins, even if that resolver later finds nothing.
                for (DsApiPostMedia m : post.media) {
                    if (m != null && !TextUtils.isEmpty(m.provider)) {
                        resolver = createResolver(post, m.provider, desiredWidth);
                        if (resolver != null) {
                            break;
                        }
                    }
                }
            }

            // path #3: fallback for YouTube
            if (resolver == null && YouTubeVideoResolver.isYouTubeUrl(post.cleanPermaLink)) {
                resolver = new YouTubeVideoResolver(post, desiredWidth);
            }

            if (resolver != null) {
                // resolve runs first, so getHtml below reuses the cached media instead of
                // resolving again.
                viewPostItem.videoMedia = resolver.resolve();
                viewPostItem.videoHtml = resolver.getHtml();
                return viewPostItem.hasVideo();
            }
        }
        return false;
    }

    // YouTube, Facebook, FacebookPage, Twitter and Instagram channel types always get a resolver.
    // Any other type gets the hosted resolver only when isApplicable holds, and null otherwise.
    private static VideoResolver createResolver(DsApiPost post, String provider, int desiredWidth) {
        VideoResolver resolver = null;
        switch (ChannelUtils.getChannelType(provider)) {
            case YouTube:
                resolver = new YouTubeVideoResolver(post, desiredWidth);
                break;
            case Facebook:
            case FacebookPage:
                resolver = new FacebookVideoResolver(post, desiredWidth);
                break;
            case Twitter:
                resolver = new TwitterVideoResolver(post, desiredWidth);
                break;
            case Instagram:
                resolver = new InstagramVideoResolver(post, desiredWidth);
                break;
            default:
                if (HostedVideoResolver.isApplicable(post)) {
                    resolver = new HostedVideoResolver(post, desiredWidth);
                }
        }
        return resolver;
    }

    // Shared state for one post. desiredWidth is the target pixel width passed to pickBestMedia.
    // media holds the last resolve result and is null until resolve has run or when nothing
    // matched.
    public abstract static class VideoResolver {
        DsApiPost post;
        int desiredWidth;
        DsApiPostMedia media;

        public VideoResolver(DsApiPost post, int desiredWidth) {
            this.post = post;
            this.desiredWidth = desiredWidth;
        }

        public abstract DsApiPostMedia resolve();

        /**
         * Default for resolvers without embed markup. HostedVideoResolver keeps it, so hosted
         * videos get an empty HTML string.
         */
        public String getHtml() {
            return "";
        }
    }

    public static class YouTubeVideoResolver extends VideoResolver {
        /**
         * pickBestMedia tries these mime types in this order, so the Flash type takes priority
         * over the second entry.
         */
        private static final List<String> supportedMimeTypes = Arrays.asList("application/x-shockwave-flash", "");

        public YouTubeVideoResolver(DsApiPost post, int desiredWidth) {
            super(post, desiredWidth);
        }

        public static boolean isYouTubeUrl(String url) {
            // String.matches requires the whole URL to fit, meaning a path followed by an optional
            // query. A null URL gives false.
            return url != null && url.matches("https?://www.youtube.com/([^\\?\\s]+)(\\?.*)?$");
        }

        @Override
        public DsApiPostMedia resolve() {
            String urlPattern = "https?://www.youtube.com/([^\\?\\s]+)(\\?.*)?$";
            DsApiPostMedia bestMedia = pickBestMedia(post, desiredWidth, supportedMimeTypes, urlPattern);
            // When no media matches, a bare media carrying only the permalink URL is used, so this
            // resolver's resolve never returns null.
            if (bestMedia == null) {
                bestMedia = new DsApiPostMedia();
                bestMedia.url = post.cleanPermaLink;
            }
            media = bestMedia;
            return media;
        }

        /**
         * Reads the id from media.url in one of three forms, tried in order: the text after /v/ up
         * to the next question mark or the end, else everything after ?v=, else everything after
         * be/. Example: .../v/abc123?fs=1 yields abc123. Returns null when no form matches; media
         * must be non-null.
         */
        private String extractVideoId() {
            String videoId = null;
            int idx = media.url.indexOf("/v/");
            if (idx >= 0) {
                int beginIndex = idx + 3;
                int endIndex = media.url.indexOf("?", beginIndex);
                if (endIndex == -1) {
                    endIndex = media.url.length();
                }
                videoId = media.url.substring(beginIndex, endIndex);
            } else {
                idx = media.url.indexOf("?v=");
                if (idx >= 0) {
                    videoId = media.url.substring(idx + 3);
                } else {
                    idx = media.url.indexOf("be/");
                    if (idx >= 0) {
                        videoId = media.url.substring(idx + 3);
                    }
                }
            }
            return videoId;
        }

        @Override
        public String getHtml() {
            String videoId = null;
            // A provider post id is used directly as the video id. Only without it is the media
            // URL parsed, resolving first if needed.
            if (!TextUtils.isEmpty(post.providerPostId)) {
                videoId = post.providerPostId;
            } else {
                if (media == null) {
                    resolve();
                }
                if (media != null) {
                    videoId = extractVideoId();
                }
            }
            String videoUrl;
            if (!TextUtils.isEmpty(videoId)) {
                String videoParams = "autoplay=1&rel=0&app=youtube_gdata&fs=1";
                // Example: id abc123 gives the nocookie embed URL ending in
                // /embed/abc123?autoplay=1&rel=0&app=youtube_gdata&fs=1.
                videoUrl = String.format("http://www.youtube-nocookie.com/embed/%s?%s", videoId, videoParams);
            } else {
                videoUrl = null;
            }

            String html;
            if (videoUrl != null) {
                // The doubled percent signs become single ones after String.format. The only %s
                // slot is the iframe src, which gets the HTML-escaped embed URL so its ampersands
                // are valid inside the attribute.
                html = "<style>" +
                        " body{margin:0; background-color:black;}" +
                        "div{width:100%%; height:100%%; background-color:black}" +
                        "iframe{ width:100%%; height:100%%; border:none; overflow:hidden; }" +
                        "</style>" +
                        "<div>" +
                        "<iframe src=\"%s\" frameborder=\"0\" allowfullscreen=\"allowfullscreen\" webkitallowfullscreen=\"webkitallowfullscreen\"></iframe>" +
                        "</div>";
                html = String.format(html, TextUtils.htmlEncode(videoUrl));
            } else {
                // Without a usable id the result is null HTML rather than an empty page.
                html = null;
            }
            return html;
        }
    }

    public static class FacebookVideoResolver extends VideoResolver {
        /**
         * Only one mime type is tried, and URLs must match the facebook.com pattern.
         */
        private static final List<String> supportedMimeTypes = Arrays.asList("");

        public FacebookVideoResolver(DsApiPost post, int desiredWidth) {
            super(post, desiredWidth);
        }

        @Override
        public DsApiPostMedia resolve() {
            String urlPattern = "https?://www.facebook.com/([^\\?\\s]+)(\\?.*)?$";
            DsApiPostMedia bestMedia = pickBestMedia(post, desiredWidth, supportedMimeTypes, urlPattern);
            media = bestMedia;
            return media;
        }

        @Override
        public String getHtml() {
            String videoUrl = null;
            // Reuses the cached media or resolves now; a null result gives null HTML.
            media = (media != null) ? media : resolve();
            if (media != null) {
                String url = media.url;
                String videoParams = "show_text=false&fs=1&autoplay=true";
                // The media URL goes into the href parameter as it is. The whole plugin URL is
                // HTML-escaped only when it is placed into the iframe below.
                videoUrl = String.format("https://www.facebook.com/plugins/video.php?href=%s&%s", url, videoParams);
            }
            String html;
            if (videoUrl != null) {
                html = "<style>" +
                        " body{margin:0; background-color:black;}" +
                        " div{width:100%%; height:100%%; background-color:black}" +
                        "iframe{ width:100%%; height:100%%; border:none; overflow:hidden; }" +
                        "</style>" +
                        "<div>" +
                        "<iframe src=\"%s\" frameborder=\"0\" allowfullscreen=\"allowfullscreen\" webkitallowfullscreen=\"webkitallowfullscreen\"></iframe>" +
                        "</div>";
                html = String.format(html, TextUtils.htmlEncode(videoUrl));
            } else {
                html = null;
            }
            return html;
        }
    }

    @SuppressWarnings("unused")
    public static class TwitterVideoResolver extends VideoResolver {
        /**
         * HLS is preferred over MP4 when both are present.
         */
        private static final List<String> supportedMimeTypes = Arrays.asList("application/x-mpegURL", "video/mp4");

        public TwitterVideoResolver(DsApiPost post, int desiredWidth) {
            super(post, desiredWidth);
        }

        @Override
        public DsApiPostMedia resolve() {
            String urlPattern = "https?://twitter.com/([^\\?\\s]+)(\\?.*)?$";
            DsApiPostMedia bestMedia = pickBestMedia(post, desiredWidth, supportedMimeTypes, urlPattern);
            media = bestMedia;
            return media;
        }

        @Override
        public String getHtml() {
            String html;
            media = (media != null) ? media : resolve();
            if (media != null) {
                // The chosen media's own html field is inserted as it is into the div. The style
                // sizes a video element only if that markup contains one.
                html = "<style>" +
                        "body{margin:0; background-color:black;}" +
                        " video{" +
                        "width:100%%; " +
                        "height:100%%;" +
                        "}" +
                        "</style>" +
                        "<div>" +
                        "%s" +
                        "</div>";
                html = String.format(html, media.html);
            } else {
                html = null;
            }
            return html;
        }
    }

    public static class InstagramVideoResolver extends VideoResolver {
        private static final List<String> supportedMimeTypes = Arrays.asList("video/mp4");

        public InstagramVideoResolver(DsApiPost post, int desiredWidth) {
            super(post, desiredWidth);
        }

        @Override
        public DsApiPostMedia resolve() {
            // Only MP4 items whose URL fully matches this CDN host pattern are considered.
            String urlPattern = "https?://scontent.cdninstagram.com/([^\\?\\s]+)(\\?.*)?$";
            DsApiPostMedia bestMedia = pickBestMedia(post, desiredWidth, supportedMimeTypes, urlPattern);
            media = bestMedia;
            return media;
        }

        @Override
        public String getHtml() {
            String html;
            media = (media != null) ? media : resolve();
            if (media != null) {
                html = "<style>" +
                        "body{margin:0; background-color:black;}" +
                        " video{" +
                        "width:100%%; " +
                        "height:100%%;" +
                        "}" +
                        "</style>" +
                        "<div>" +
                        "<video controls=\"controls\">" +
                        "<source src=\"%s\" type=\"%s\">" +
                        "</video>" +
                        "</div>";
                // Both values are HTML-escaped. A null URL or mime type reaches String.format as
                // null and is printed as the text null.
                html = String.format(html,
                        media.url != null ? TextUtils.htmlEncode(media.url) : null,
                        media.mimeType != null ? TextUtils.htmlEncode(media.mimeType) : null);
            } else {
                html = null;
            }
            return html;
        }
    }

    public static class HostedVideoResolver extends VideoResolver {
        /**
         * Also the priority order used by resolve: HLS first, then WebM, then MP4.
         */
        public final static List<String> supportedMimeTypes = Arrays.asList("application/x-mpegURL", "video/webm", "video/mp4");
        /**
         * Roles that mark a media item as hosted even when its origin is not API.
         */
        public final static List<String> hostedRoles = Arrays.asList("video-advanced-hls-hosted", "video-advanced-webm-hosted", "video-advanced-hosted");

        public HostedVideoResolver(DsApiPost post, int desiredWidth) {
            super(post, desiredWidth);
        }

        /**
         * All three must hold: a video post, a provider that CommentPermissions accepts as hosted,
         * and at least one hosted media item.
         */
        public static boolean isApplicable(@NonNull DsApiPost post) {
            return (post.getPostType() == DsApiEnums.ArticleTypeEnum.Video) && CommentPermissions.isHostedProvider(post.provider) && hasHostedMedia(post);
        }

        private static boolean hasHostedMedia(@NonNull DsApiPost post) {
            if (post.media != null && !post.media.isEmpty()) {
                for (DsApiPostMedia x : post.media) {
                    if (x != null && isHostedMedia(x)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Changes the media it checks. When an eligible item's URL path has an m3u extension but
         * no supported mime type, its mimeType is overwritten with the HLS type, which lets
         * pickBestMedia's exact mime match find it later. createResolver calls isApplicable before
         * the resolver exists, so this rewrite happens before resolve.
         */
        public static boolean isHostedMedia(@NonNull DsApiPostMedia m) {
            if ("API".equalsIgnoreCase(m.origin) || hostedRoles.contains(m.role)) {
                // we know the exact mime type
                if (!TextUtils.isEmpty(m.mimeType) && supportedMimeTypes.contains(m.mimeType)) {
                    return true;
                }
                // an m3u8 link is treated as HLS whatever its stored mime type
                if (!TextUtils.isEmpty(m.url) && isM3u8Uri(Uri.parse(m.url))) {
                    m.mimeType = "application/x-mpegURL";
                    return true;
                }
            }
            return false;
        }

        public static boolean hasEmptyRole(@NonNull DsApiPostMedia m) {
            // Case-insensitive comparison with the empty string, so a null role gives false.
            return "".equalsIgnoreCase(m.role);
        }

        @Override
        public DsApiPostMedia resolve() {
            // No URL pattern is passed, so any non-empty URL with a supported mime type qualifies.
            // Unlike isHostedMedia, origin and role are not checked here.
            media = pickBestMedia(post, desiredWidth, supportedMimeTypes, null);
            return media;
        }
    }

    @Nullable
    private static DsApiPostMedia pickBestMedia(@NonNull DsApiPost post, int desiredWidth, List<String> supportedMimeTypes, @Nullable String urlPattern) {
        if (post.media != null && !post.media.isEmpty()) {
            List<DsApiPostMedia> medias = null;
            // The first mime type with at least one match decides the candidate set. Later types
            // are ignored even if they hold wider items.
            for (String mimeType : supportedMimeTypes) {
                medias = filterMedia(post.media, mimeType, urlPattern);
                if (!medias.isEmpty()) {
                    break;
                }
            }
            if (medias != null && !medias.isEmpty()) {
                DsApiPostMedia[] mediaArray = medias.toArray(new DsApiPostMedia[medias.size()]);
                // sort by width
                Arrays.sort(mediaArray, new Comparator<DsApiPostMedia>() {
                    @Override
                    public int compare(DsApiPostMedia m1, DsApiPostMedia m2) {
                        return Integer.compare(m1.width, m2.width);
                    }
                });

                // keep the last (widest) media that is at least the desired width
                DsApiPostMedia desiredMedia = null;
                // Because the array is in ascending order, this keeps the widest item overall
                // whenever any item reaches desiredWidth. Example: widths 320, 640 and 1280 with
                // desiredWidth 600 set desiredMedia to 640, then 1280, and return 1280.
                for (DsApiPostMedia m : mediaArray) {
                    if (desiredWidth <= m.width) {
                        desiredMedia = m;
                    }
                }
                // if there is no higher width, then pick the most likely best quality
                if (desiredMedia == null) {
                    // Example: widths 320 and 480 with desiredWidth 600 leave nothing qualifying,
                    // so 480 is taken from the end.
                    desiredMedia = mediaArray[mediaArray.length - 1];
                }
                return desiredMedia;
            }
        }
        return null;
    }

    @NonNull
    private static List<DsApiPostMedia> filterMedia(@NonNull List<DsApiPostMedia> media, @NonNull String mimeType, @Nullable String urlPattern) {
        // Keeps items that are non-null, have a non-empty URL, have a URL matching the whole
        // pattern when one is given, and have a mime type equal to mimeType ignoring case. An item
        // with a null mimeType never matches.
        List<DsApiPostMedia> results = new ArrayList<>(media.size());
        for (DsApiPostMedia m : media) {
            if (m != null && !TextUtils.isEmpty(m.url) &&
                    (urlPattern == null || m.url.matches(urlPattern)) &&
                    mimeType.equalsIgnoreCase(m.mimeType)) {
                results.add(m);
            }
        }
        return results;
    }

    // Returns true when the path's extension, lowercased with a fixed locale, starts with m3u, so
    // both m3u and m3u8 count. A missing path or extension gives false. Example: a path of
    // /live/index.m3u8 gives the extension m3u8 and true.
    public static boolean isM3u8Uri(@NonNull Uri uri) {
        boolean m3u8;
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            String ext = getExtension(path);
            if (!TextUtils.isEmpty(ext)) {
                m3u8 = ext.toLowerCase(Locale.US).startsWith("m3u");
            } else {
                m3u8 = false;
            }
        } else {
            m3u8 = false;
        }
        return m3u8;
    }

    // Parses the string again as a Uri, so only its path part is examined.
    private static String getExtension(@Nullable String url) {
        return !TextUtils.isEmpty(url) ? getUriExtension(Uri.parse(url)) : null;
    }

    private static String getUriExtension(@Nullable Uri uri) {
        String extension = null;
        if (uri != null) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // The extension is whatever follows the last dot in the whole path, which may
                // include slashes when that dot lies in an earlier segment. A trailing dot gives
                // null.
                int dotLoc = path.lastIndexOf('.');
                if (dotLoc >= 0) {
                    extension = path.substring(dotLoc + 1);
                    if (TextUtils.isEmpty(extension)) {
                        extension = null;
                    }
                }
            }
        }
        return extension;
    }

    // Builds a readable summary of one item and returns the text null for a null item. Example:
    // name clip, size 640x360 and mime video/mp4 give clip(640x360) mime:video/mp4, followed by a
    // newline and the URL. Fields that are empty, zero or false are left out.
    public static CharSequence describeMedia(DsApiPostMedia m) {
        CharSequence results = "null";
        if (m != null) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(m.name)) {
                sb.append(m.name);
            }
            if (m.width > 0 || m.height > 0) {
                sb.append("(").append(m.width).append("x").append(m.height).append(")");
            }
            if (!TextUtils.isEmpty(m.mimeType)) {
                sb.append(" mime:").append(m.mimeType);
            }
            if (!TextUtils.isEmpty(m.provider)) {
                sb.append(" provider:").append(m.provider);
            }
            if (!TextUtils.isEmpty(m.origin)) {
                sb.append(" origin:").append(m.origin);
            }
            if (!TextUtils.isEmpty(m.role)) {
                sb.append(" role:").append(m.role);
            }
            if (0 < m.duration) {
                sb.append(" duration:").append(m.duration);
            }
            sb.append(m.hasVideoUrl ? " hasVideoUrl" : "");
            if (!TextUtils.isEmpty(m.url)) {
                sb.append("\n").append(m.url);
            }
            results = sb.toString();
        }
        return results;
    }
}
