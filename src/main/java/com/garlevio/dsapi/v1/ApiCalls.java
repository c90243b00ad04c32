/*
 * Builds and runs the REST calls of the community API over HttpURLConnection. Each public method
 * turns its arguments into a path plus either query pairs (through get and delete) or a JSON body
 * (through post), with names and values passed alternately; PUT requests and raw byte uploads call
 * send directly. apiUrl prefixes DsApiConfig's base URL to every path. Because body and query drop
 * null values, boxed parameters are optional while primitives are always sent. send performs the
 * single exchange, adds headers from DsApiConfig and the DsApiSession token, and returns network
 * and parse failures inside a DsApiResponse rather than throwing them.
 */
package com.garlevio.dsapi.v1;

import android.text.TextUtils;

import com.garlevio.dsapi.v1.type.DsApiAnswers;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfoList;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipientList;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiConversation;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;
import com.garlevio.dsapi.v1.type.DsApiConversations;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComments;
import com.garlevio.dsapi.v1.type.DsApiDiscussionIndividualComment;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiDocument;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiLanguages;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardRanking;
import com.garlevio.dsapi.v1.type.DsApiLogin;
import com.garlevio.dsapi.v1.type.DsApiLoginVerifier;
import com.garlevio.dsapi.v1.type.DsApiNewsletter;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostComments;
import com.garlevio.dsapi.v1.type.DsApiPostStream;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinitions;
import com.garlevio.dsapi.v1.type.DsApiPostTags;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContact;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContactsImport;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiScheduledShares;
import com.garlevio.dsapi.v1.type.DsApiSearch;
import com.garlevio.dsapi.v1.type.DsApiShortenUrl;
import com.garlevio.dsapi.v1.type.DsApiStartUploadPostVideo;
import com.garlevio.dsapi.v1.type.DsApiSubmittedAnswer;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;
import com.garlevio.dsapi.v1.type.DsApiUploadBroadcastImage;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboards;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationPreferences;
import com.garlevio.dsapi.v1.type.DsApiUserNotifications;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsSummary;
import com.garlevio.dsapi.v1.type.DsApiUserPermissionsInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The community API's calls. Each one is a request to DsApiConfig's API URL, JSON both ways, with
 * the session's access token as a bearer token. Query parameters and body fields that are null are
 * left out.
 */
public class ApiCalls {

    /**
     * ISO 8601 with milliseconds and a numeric zone offset such as +02:00 (the XXX part). Query
     * dates and Gson bodies both use it, so the server sees a single date format.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * One instance serves every request: it writes Date values in bodies with DATE_FORMAT and
     * parses responses with the same pattern. Gson instances may be used from several threads at
     * once.
     */
    static final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    // ---- log-in and session

    public static DsApiResponse<DsApiLoginVerifier> getLoginVerifier() {
        // If DsApiSession has no token yet, send leaves the Authorization header off, so this call
        // can go out before sign-in.
        return get(DsApiLoginVerifier.class, "/auth/verifier");
    }

    public static DsApiResponse<DsApiLogin> postLoginToken(String email, String loginToken, String verifier,
            DsApiEnums.UserActivitySourceEnum source) {
        // The source enum goes into the JSON under the name activitySource; Gson writes an enum by
        // its name unless it carries @SerializedName.
        return post(DsApiLogin.class, "/auth/token", "email", email, "loginToken", loginToken,
                "verifier", verifier, "activitySource", source);
    }

    public static DsApiResponse<DsApiUser> getUser(int fields) {
        // fields is a primitive, so it is always present in the query: passing 3 gives
        // /users/me?fields=3.
        return get(DsApiUser.class, "/users/me", "fields", fields);
    }

    /**
     * Changes the signed-in user's profile; null fields stay as they are.
     */
    public static DsApiResponse<DsApiUser> postUserProfile(String firstName, String lastName, String primaryLanguage,
            List<Long> divisionIds) {
        // An empty divisionIds list, unlike null, is sent as [] in the body.
        return post(DsApiUser.class, "/users/me", "firstName", firstName, "lastName", lastName,
                "primaryLanguage", primaryLanguage, "divisionIds", divisionIds);
    }

    public static DsApiResponse<DsApiSuccess> putUserImage(byte[] imageData, String mimeType) {
        // The bytes themselves are the body, with the caller's MIME type as Content-Type. send is
        // called directly because post always JSON-encodes and always uses POST.
        return send("PUT", apiUrl("/users/me/image"), imageData, mimeType, DsApiSuccess.class);
    }

    /**
     * Records that the signed-in user accepted the community's usage policy.
     */
    public static DsApiResponse<DsApiSuccess> acceptUsageCompliance() {
        // With no fields, post sends the empty JSON object {} as the body.
        return post(DsApiSuccess.class, "/users/me/usageCompliance");
    }

    public static DsApiResponse<DsApiUserPermissionsInfo> getUserPermissions(long userId) {
        // The id goes into the path as its decimal number: 42 gives /users/42/permissions.
        return get(DsApiUserPermissionsInfo.class, "/users/" + userId + "/permissions");
    }

    // ---- community

    public static DsApiResponse<DsApiCommunityInfo> getCommunityInfo() {
        return get(DsApiCommunityInfo.class, "/community");
    }

    public static DsApiResponse<DsApiPrivateMobileCommunityInfo> getPrivateMobileCommunityInfo() {
        return get(DsApiPrivateMobileCommunityInfo.class, "/community/mobile");
    }

    public static DsApiResponse<DsApiProviders> getProviderList(DsApiEnums.ProviderListTypeEnum listType) {
        // The enum reaches the query through String.valueOf, which gives its name unless toString
        // is overridden.
        return get(DsApiProviders.class, "/providers", "listType", listType);
    }

    public static DsApiResponse<DsApiLanguages> getUtilityLanguages() {
        return get(DsApiLanguages.class, "/utility/languages");
    }

    public static DsApiResponse<DsApiDivisions> getDivisions() {
        return get(DsApiDivisions.class, "/divisions");
    }

    public static DsApiResponse<DsApiDocument> getDocument(String documentId) {
        // documentId is appended to the path as given, so it is expected to be a single path
        // segment.
        return get(DsApiDocument.class, "/documents/" + documentId);
    }

    // ---- leaderboards

    public static DsApiResponse<DsApiLeaderboardList> getLeaderboards() {
        return get(DsApiLeaderboardList.class, "/leaderboards");
    }

    public static DsApiResponse<DsApiLeaderboardRanking> getLeaderboardRankings(long leaderboardId, Integer offset,
            Integer limit, int fields, DsApiEnums.LeaderboardSortModeEnum sortMode) {
        // offset, limit and sortMode drop out when null, while fields always goes. For example,
        // offset null, limit 20 and fields 1 give ?limit=20&fields=1.
        return get(DsApiLeaderboardRanking.class, "/leaderboards/" + leaderboardId + "/rankings",
                "offset", offset, "limit", limit, "fields", fields, "sortMode", sortMode);
    }

    public static DsApiResponse<DsApiUserLeaderboards> getUserLeaderboards(long userId) {
        return get(DsApiUserLeaderboards.class, "/users/" + userId + "/leaderboards");
    }

    // ---- notifications

    public static DsApiResponse<DsApiUserNotifications> getUserNotifications(Long userId,
            List<DsApiEnums.UserNotificationState> states) {
        // The paging values are passed as null, which query omits, so only the state filter can
        // reach the query.
        return getUserNotifications(userId, states, null, null, null);
    }

    public static DsApiResponse<DsApiUserNotifications> getUserNotifications(Long userId,
            List<DsApiEnums.UserNotificationState> states, Long sinceId, Long beforeId, Integer limit) {
        // userPath turns a null userId into /users/me. Each state in the list becomes its own
        // state= pair, so two states give two pairs and an empty list gives none.
        return get(DsApiUserNotifications.class, userPath(userId) + "/notifications", "state", states,
                "sinceId", sinceId, "beforeId", beforeId, "limit", limit);
    }

    public static DsApiResponse<DsApiUserNotification> getUserNotification(long notificationId, Long userId) {
        return get(DsApiUserNotification.class, userPath(userId) + "/notifications/" + notificationId);
    }

    public static DsApiResponse<DsApiUserNotificationsSummary> getUserNotificationsSummary(Long userId) {
        return get(DsApiUserNotificationsSummary.class, userPath(userId) + "/notifications/summary");
    }

    public static DsApiResponse<DsApiSuccess> markUserNotificationRead(long notificationId, Long userId) {
        // The state change is carried by the path alone; the body is an empty JSON object.
        // markUserNotificationUnread works the same way with /unread.
        return post(DsApiSuccess.class, userPath(userId) + "/notifications/" + notificationId + "/read");
    }

    public static DsApiResponse<DsApiSuccess> markUserNotificationUnread(long notificationId, Long userId) {
        return post(DsApiSuccess.class, userPath(userId) + "/notifications/" + notificationId + "/unread");
    }

    public static DsApiResponse<DsApiSuccess> deleteUserNotifications(Long userId, List<Long> notificationIds) {
        // The ids go in the DELETE's query as repeated id pairs: [5, 9] gives ?id=5&id=9.
        return delete(DsApiSuccess.class, userPath(userId) + "/notifications", "id", notificationIds);
    }

    public static DsApiResponse<DsApiSuccess> acknowledgeUserNotifications(Long userId, List<Long> notificationIds,
            String referrer, DsApiEnums.NotificationActionSource source) {
        // Unlike the DELETE above, the ids here travel in a JSON body as the array
        // notificationIds.
        return post(DsApiSuccess.class, userPath(userId) + "/notifications/acknowledge",
                "notificationIds", notificationIds, "referrer", referrer, "activitySource", source);
    }

    public static DsApiResponse<DsApiSuccess> acknowledgeNotification(String notificationId) {
        // The id is a String here, and the path always uses /users/me, whereas the calls above go
        // through userPath.
        return post(DsApiSuccess.class, "/users/me/notifications/" + notificationId + "/acknowledge");
    }

    public static DsApiResponse<DsApiUserNotificationPreferences> getUserNotificationPreferences(long userId) {
        return get(DsApiUserNotificationPreferences.class, "/users/" + userId + "/notificationPreferences");
    }

    public static DsApiResponse<DsApiUserNotificationPreferences> postUserNotificationPreferences(long userId,
            Map<String, Boolean> preferences, String emailFrequency, String pushFrequency,
            String quietStart, String quietEnd, String timeZone, String referrer) {
        // Gson writes the preferences map as a nested JSON object keyed by its strings, such as
        // {"preferences":{"x":true}}.
        return post(DsApiUserNotificationPreferences.class, "/users/" + userId + "/notificationPreferences",
                "preferences", preferences, "emailFrequency", emailFrequency, "pushFrequency", pushFrequency,
                "quietStart", quietStart, "quietEnd", quietEnd, "timeZone", timeZone, "referrer", referrer);
    }

    // ---- posts

    public static DsApiResponse<DsApiPosts> getPosts(List<String> postIds, int fields, String referrer) {
        // Several posts are fetched in one request as repeated id pairs; fields always goes, and
        // referrer goes only when it is non-null.
        return get(DsApiPosts.class, "/posts", "id", postIds, "fields", fields, "referrer", referrer);
    }

    public static DsApiResponse<DsApiPost> getPost(String postId, int fields, String referrer) {
        return get(DsApiPost.class, "/posts/" + postId, "fields", fields, "referrer", referrer);
    }

    public static DsApiResponse<DsApiPostTags> getPostTags() {
        return get(DsApiPostTags.class, "/posts/tags");
    }

    /**
     * The feed asks for a page as (offset, count), like its streams.
     */
    public static DsApiResponse<DsApiPostStream> getPostsCategories(long categoryId, int postStreamType,
            Boolean filterReplies, Integer recordIndex, Integer maxResults) {
        // recordIndex is the page's first record and maxResults its size. These two and
        // filterReplies drop out when null; postStreamType is a primitive and always goes.
        return get(DsApiPostStream.class, "/categories/" + categoryId + "/posts", "streamType", postStreamType,
                "filterReplies", filterReplies, "maxResults", maxResults, "recordIndex", recordIndex);
    }

    public static DsApiResponse<DsApiPostStream> getUserPosts(long userId, int fields, boolean includeShared,
            int offset, int limit) {
        // Every paging and filter argument here is primitive, so all of them always appear, for
        // example ?fields=1&includeShared=true&offset=0&limit=20.
        return get(DsApiPostStream.class, "/users/" + userId + "/posts", "fields", fields,
                "includeShared", includeShared, "offset", offset, "limit", limit);
    }

    public static DsApiResponse<DsApiPostStreamDefinitions> getPostStreamDefinitions() {
        return get(DsApiPostStreamDefinitions.class, "/streams");
    }

    public static DsApiResponse<DsApiPostStream> getPostStream(String streamRef, int offset, int limit) {
        // streamRef is URL-encoded because it forms a path segment, so a '/' inside it becomes %2F
        // and does not split the path.
        return get(DsApiPostStream.class, "/streams/" + encode(streamRef) + "/posts", "offset", offset, "limit", limit);
    }

    public static DsApiResponse<DsApiSearch> getSearch(String query, int offset, int limit) {
        // The search text is encoded by encode, so a space in it reaches the server as '+'.
        return get(DsApiSearch.class, "/search", "query", query, "offset", offset, "limit", limit);
    }

    public static DsApiResponse<DsApiPost> postPost(Object description, Object tagLine, Object content, Object byline,
            Object location, Object permaLink, Object imageUrl, Object title, Object postUrl, Object postType,
            Object bylineType, Object provider, Object approvalState, Object displayMode, Object sharable,
            Object modifiedDate, Object startDate, Object endDate, Object eventStartDate, Object eventEndDate,
            Object providerTimeStamp, Object receivedPublishPoints, Object suggestedShareText,
            Object shortSuggestedShareText, Object sharePoints, Object clickPoints, Object providerPostId,
            Object pageTemplateId, Object classification, Object pageId, Object shareWithImages,
            Object shareImagesOnly, Object images, Object links, Object tags, Object media, Object largeImageAssetId,
            Object language, Object authorId, Object author, Object assetLabelIds, Object divisionIds,
            Object categoryIds, Object referrer) {
        // Every argument is an Object, so Gson writes each one by its runtime class: a Date in
        // DATE_FORMAT, a List as an array and a Map as an object. Because body fills a
        // LinkedHashMap, the JSON fields follow the argument order.
        return post(DsApiPost.class, "/posts", "description", description, "tagLine", tagLine, "content", content,
                "byline", byline, "location", location, "permaLink", permaLink, "imageUrl", imageUrl,
                "title", title, "postUrl", postUrl, "postType", postType, "bylineType", bylineType,
                "provider", provider, "approvalState", approvalState, "displayMode", displayMode,
                "sharable", sharable, "modifiedDate", modifiedDate, "startDate", startDate, "endDate", endDate,
                "eventStartDate", eventStartDate, "eventEndDate", eventEndDate,
                "providerTimeStamp", providerTimeStamp, "receivedPublishPoints", receivedPublishPoints,
                "suggestedShareText", suggestedShareText, "shortSuggestedShareText", shortSuggestedShareText,
                "sharePoints", sharePoints, "clickPoints", clickPoints, "providerPostId", providerPostId,
                "pageTemplateId", pageTemplateId, "classification", classification, "pageId", pageId,
                "shareWithImages", shareWithImages, "shareImagesOnly", shareImagesOnly, "images", images,
                "links", links, "tags", tags, "media", media, "largeImageAssetId", largeImageAssetId,
                "language", language, "authorId", authorId, "author", author, "assetLabelIds", assetLabelIds,
                "divisionIds", divisionIds, "categoryIds", categoryIds, "referrer", referrer);
    }

    public static DsApiResponse<DsApiPost> postPostImport(String url, String title, String content, String imageUrl,
            String provider, String referrer, String language) {
        return post(DsApiPost.class, "/posts/import", "url", url, "title", title, "content", content,
                "imageUrl", imageUrl, "provider", provider, "referrer", referrer, "language", language);
    }

    public static DsApiResponse<DsApiSuccess> postPostImageUrl(String postId, String imageUrl) {
        // This call names the image by its URL in a JSON body; putPostImage uploads the bytes
        // themselves.
        return post(DsApiSuccess.class, "/posts/" + postId + "/image", "url", imageUrl);
    }

    public static DsApiResponse<DsApiSuccess> putPostImage(String postId, byte[] imageData, String mimeType) {
        return send("PUT", apiUrl("/posts/" + postId + "/image"), imageData, mimeType, DsApiSuccess.class);
    }

    public static DsApiResponse<DsApiStartUploadPostVideo> postPostStartVideo(String postId, String contentType,
            long length) {
        // length is a long, so sizes above Integer.MAX_VALUE, about 2.1 GB, still fit.
        return post(DsApiStartUploadPostVideo.class, "/posts/" + postId + "/video", "contentType", contentType,
                "length", length);
    }

    public static DsApiResponse<DsApiSuccess> postPostCompleteVideo(String postId, String ticket, int width, int height,
            String contentType, long duration) {
        // width, height and duration are primitives, so they are always in the body; ticket and
        // contentType drop out when null.
        return post(DsApiSuccess.class, "/posts/" + postId + "/video/complete", "ticket", ticket, "width", width,
                "height", height, "contentType", contentType, "duration", duration);
    }

    public static DsApiResponse<DsApiShortenUrl> shortenPostUrl(String postId, boolean trackClicks, boolean includeShare,
            String channel, String text, String referrer, DsApiEnums.UserActivitySourceEnum source,
            DsApiEnums.UserActivityReasonEnum reason, String detail) {
        // trackClicks and includeShare are primitives and always appear; the remaining fields drop
        // out when null.
        return post(DsApiShortenUrl.class, "/posts/" + postId + "/shortUrl", "trackClicks", trackClicks,
                "includeShare", includeShare, "channel", channel, "text", text, "referrer", referrer,
                "activitySource", source, "activityReason", reason, "detail", detail);
    }

    public static DsApiResponse<DsApiSuccess> postEventPostViewed(String postId, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        // Both viewed events go through postEvent and differ only in the final path segment.
        return postEvent("/posts/" + postId + "/events/viewed", referrer, source, reason, detail);
    }

    public static DsApiResponse<DsApiSuccess> postEventDiscussionViewed(String postId, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        return postEvent("/posts/" + postId + "/events/discussionViewed", referrer, source, reason, detail);
    }

    public static DsApiResponse<DsApiSuccess> postEventPostMediaView(String contentId,
            DsApiEnums.MediaViewEventTypeEnum eventType, String referrer, DsApiEnums.UserActivitySourceEnum source,
            DsApiEnums.UserActivityReasonEnum reason, String detail) {
        // The id goes into the path, and eventType goes into the body alongside the usual activity
        // fields.
        return post(DsApiSuccess.class, "/posts/" + contentId + "/events/media", "eventType", eventType,
                "referrer", referrer, "activitySource", source, "activityReason", reason, "detail", detail);
    }

    private static DsApiResponse<DsApiSuccess> postEvent(String path, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        // The body fields keep this order, since body preserves insertion order.
        return post(DsApiSuccess.class, path, "referrer", referrer, "activitySource", source,
                "activityReason", reason, "detail", detail);
    }

    // ---- shares

    public static DsApiResponse<DsApiPostComment> postPostShare(String postId,
            DsApiEnums.FeedCommentVisibilityStatusEnum visibility, String title, String imageUrl,
            DsApiEnums.ScheduleTypeEnum scheduleType, List<Date> scheduleDates, List<Long> channelIds, String comment,
            String referrer, DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason,
            String detail) {
        // Each Date in scheduleDates is written by Gson in DATE_FORMAT, and the channel ids are
        // sent under the name userChannelIds.
        return post(DsApiPostComment.class, "/posts/" + postId + "/shares", "visibilityStatus", visibility,
                "title", title, "imageUrl", imageUrl, "scheduleType", scheduleType, "scheduleDates", scheduleDates,
                "userChannelIds", channelIds, "comment", comment, "referrer", referrer, "activitySource", source,
                "activityReason", reason, "detail", detail);
    }

    public static DsApiResponse<DsApiSuccess> postPostReaction(String postId,
            DsApiEnums.ProviderReactionTypeEnum reactionType, List<Long> channelIds, String text, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        // The channel ids go under userChannelIds, as they do for shares.
        return post(DsApiSuccess.class, "/posts/" + postId + "/reactions", "reactionType", reactionType,
                "userChannelIds", channelIds, "text", text, "referrer", referrer, "activitySource", source,
                "activityReason", reason, "detail", detail);
    }

    public static DsApiResponse<DsApiPostComments> getPostComments(String postId, int offset, int limit, int fields,
            boolean includeScheduled) {
        // Reads back the same /shares path that postPostShare writes to, paged by offset and
        // limit; includeScheduled always goes.
        return get(DsApiPostComments.class, "/posts/" + postId + "/shares", "offset", offset, "limit", limit,
                "fields", fields, "includeScheduled", includeScheduled);
    }

    public static DsApiResponse<DsApiPostComments> getUserComments(long userId, int offset, int limit, int fields) {
        return get(DsApiPostComments.class, "/users/" + userId + "/shares", "offset", offset, "limit", limit,
                "fields", fields);
    }

    public static DsApiResponse<DsApiScheduledShares> shareGetScheduled(Long userId, List<String> postIds) {
        // The post ids become repeated postId pairs, and a null userId means /users/me.
        return get(DsApiScheduledShares.class, userPath(userId) + "/scheduledShares", "postId", postIds);
    }

    public static DsApiResponse<DsApiScheduledShare> putScheduledShare(long shareId, List<Date> dates) {
        // A PUT with a JSON body calls send directly, because post only issues POST. The dates
        // still pass through Gson, and therefore through DATE_FORMAT.
        return send("PUT", apiUrl("/scheduledShares/" + shareId), json(body("scheduleDates", dates)),
                JSON, DsApiScheduledShare.class);
    }

    public static DsApiResponse<DsApiSuccess> deleteScheduledShare(long shareId, Long userId) {
        return delete(DsApiSuccess.class, "/scheduledShares/" + shareId);
    }

    public static DsApiResponse<DsApiSuccess> postUserDefaultSharingChannels(long userId, List<Long> channelIds) {
        // The channel ids are sent under userChannelIds, the same name the share calls use.
        return post(DsApiSuccess.class, "/users/" + userId + "/defaultSharingChannels", "userChannelIds", channelIds);
    }

    public static DsApiResponse<DsApiSuccess> deleteUserChannel(long userId, long channelId, String referrer) {
        return delete(DsApiSuccess.class, "/users/" + userId + "/channels/" + channelId);
    }

    // ---- discussion comments, likes and follows

    public static DsApiResponse<DsApiDiscussionComments> getComments(String postId, Long afterId, Long sinceTime,
            Long untilTime, int count) {
        // afterId, sinceTime and untilTime are optional bounds that drop out when null; count is a
        // primitive and always goes.
        return get(DsApiDiscussionComments.class, "/posts/" + postId + "/comments", "afterId", afterId,
                "sinceTime", sinceTime, "untilTime", untilTime, "count", count);
    }

    public static DsApiResponse<DsApiDiscussionIndividualComment> getIndividualComment(String postId, long commentId,
            String referrer, DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason,
            String detail) {
        return get(DsApiDiscussionIndividualComment.class, "/posts/" + postId + "/comments/" + commentId);
    }

    public static DsApiResponse<DsApiDiscussionComment> createComment(String postId, String commentText,
            String commentTextWithEntities, Long parentCommentId, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        // When parentCommentId is null, the body has no parentCommentId field at all.
        return post(DsApiDiscussionComment.class, "/posts/" + postId + "/comments", "commentText", commentText,
                "commentTextWithEntities", commentTextWithEntities, "parentCommentId", parentCommentId,
                "referrer", referrer, "activitySource", source, "activityReason", reason, "detail", detail);
    }

    public static DsApiResponse<DsApiDiscussionComment> editComment(String postId, long commentId, String commentText,
            String commentTextWithEntities, String referrer, DsApiEnums.UserActivitySourceEnum source,
            DsApiEnums.UserActivityReasonEnum reason, String detail) {
        // A PUT with a JSON body goes straight to send, and body still strips the null fields.
        return send("PUT", apiUrl("/posts/" + postId + "/comments/" + commentId),
                json(body("commentText", commentText, "commentTextWithEntities", commentTextWithEntities,
                        "referrer", referrer, "activitySource", source, "activityReason", reason, "detail", detail)),
                JSON, DsApiDiscussionComment.class);
    }

    public static DsApiResponse<DsApiSuccess> deleteComment(String postId, long commentId, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        return delete(DsApiSuccess.class, "/posts/" + postId + "/comments/" + commentId);
    }

    public static DsApiResponse<DsApiSuccess> likeComment(String postId, long commentId, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        // Liking POSTs to the comment's /like path, and unlikeComment DELETEs the same path.
        return post(DsApiSuccess.class, "/posts/" + postId + "/comments/" + commentId + "/like");
    }

    public static DsApiResponse<DsApiSuccess> unlikeComment(String postId, long commentId, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        return delete(DsApiSuccess.class, "/posts/" + postId + "/comments/" + commentId + "/like");
    }

    public static DsApiResponse<DsApiSuccess> follow(String targetId, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        // follow and unfollow share the /posts/{targetId}/follow path: POST adds the follow and
        // DELETE removes it.
        return post(DsApiSuccess.class, "/posts/" + targetId + "/follow");
    }

    public static DsApiResponse<DsApiSuccess> unfollow(String targetId, String referrer,
            DsApiEnums.UserActivitySourceEnum source, DsApiEnums.UserActivityReasonEnum reason, String detail) {
        return delete(DsApiSuccess.class, "/posts/" + targetId + "/follow");
    }

    // ---- categories and subscriptions

    public static DsApiResponse<DsApiCategories> getCategories() {
        return get(DsApiCategories.class, "/categories");
    }

    public static DsApiResponse<DsApiCategory> getLandingPageDefaultCategory(long companyId) {
        return get(DsApiCategory.class, "/categories/landingPageDefault");
    }

    public static DsApiResponse<DsApiCategories> getUserSubscriptions(long userId) {
        return get(DsApiCategories.class, "/users/" + userId + "/categories");
    }

    public static DsApiResponse<DsApiCategories> putCategories(long userId, List<Long> categoryIds) {
        // A PUT whose whole body is {"categoryIds":[...]}; an empty list is sent as [].
        return send("PUT", apiUrl("/users/" + userId + "/categories"), json(body("categoryIds", categoryIds)),
                JSON, DsApiCategories.class);
    }

    // ---- surveys

    public static DsApiResponse<DsApiSurveyWithAnswers> getSurveys(long surveyId, Boolean includeAnswers,
            String referrer) {
        // includeAnswers is a Boolean, so null leaves it out of the query.
        return get(DsApiSurveyWithAnswers.class, "/surveys/" + surveyId, "includeAnswers", includeAnswers);
    }

    public static DsApiResponse<DsApiAnswers> postSurveysAnswers(long surveyId, Long questionId,
            List<DsApiSubmittedAnswer> answers, String referrer) {
        // Gson writes each submitted answer object by its fields, inside the answers array.
        return post(DsApiAnswers.class, "/surveys/" + surveyId + "/answers", "questionId", questionId,
                "answers", answers, "referrer", referrer);
    }

    public static DsApiResponse<DsApiSuccess> postSurveysComplete(long surveyId, String referrer) {
        return post(DsApiSuccess.class, "/surveys/" + surveyId + "/complete", "referrer", referrer);
    }

    // ---- broadcasts and newsletters

    public static DsApiResponse<DsApiBroadcastInfo> getBroadcast(long broadcastId) {
        return get(DsApiBroadcastInfo.class, "/broadcasts/" + broadcastId);
    }

    public static DsApiResponse<DsApiBroadcastInfoList> getManagerBroadcasts(Integer offset, Integer limit) {
        return get(DsApiBroadcastInfoList.class, "/manager/broadcasts", "offset", offset, "limit", limit);
    }

    public static DsApiResponse<DsApiBroadcastDetails> getManagerBroadcast(long broadcastId) {
        return get(DsApiBroadcastDetails.class, "/manager/broadcasts/" + broadcastId);
    }

    public static DsApiResponse<DsApiBroadcastRecipientList> getManagerBroadcastRecipients(long broadcastId, int offset,
            int limit, Boolean viewed, Boolean acknowledged, Boolean viewedPost, Boolean sharedPost) {
        // offset and limit always go, while each Boolean filter left null is dropped from the
        // query.
        return get(DsApiBroadcastRecipientList.class, "/manager/broadcasts/" + broadcastId + "/recipients",
                "offset", offset, "limit", limit, "viewed", viewed, "acknowledged", acknowledged,
                "viewedPost", viewedPost, "sharedPost", sharedPost);
    }

    public static DsApiResponse<DsApiBroadcastInfo> postBroadcast(String title, String pushTitle, String message,
            String emailSubject, String smsTitle, String smsMessage, List<Long> userIds, List<Long> groupIds,
            List<Long> divisionIds, Boolean sendPush, Boolean sendEmail, Boolean sendFacebook,
            Boolean sendSms, Date scheduledDate, Boolean waitUntilReady, Object priority, Boolean requireAcknowledgement,
            List<Long> tagIds, Long senderId, Object organizationalHierarchy, Boolean isDraft, String imageIdentifier,
            String postId, String referrer) {
        // scheduledDate is written in DATE_FORMAT. priority and organizationalHierarchy are
        // Objects, so Gson writes them by their runtime class.
        return post(DsApiBroadcastInfo.class, "/manager/broadcasts", "title", title, "pushTitle", pushTitle,
                "message", message, "emailSubject", emailSubject, "smsTitle", smsTitle, "smsMessage", smsMessage,
                "userIds", userIds, "groupIds", groupIds, "divisionIds", divisionIds, "sendPush", sendPush,
                "sendEmail", sendEmail, "sendFacebook", sendFacebook, "sendSms", sendSms,
                "scheduledDate", scheduledDate, "waitUntilReady", waitUntilReady, "priority", priority,
                "requireAcknowledgement", requireAcknowledgement, "tagIds", tagIds, "senderId", senderId,
                "organizationalHierarchy", organizationalHierarchy, "isDraft", isDraft,
                "imageIdentifier", imageIdentifier, "postId", postId, "referrer", referrer);
    }

    public static DsApiResponse<DsApiUploadBroadcastImage> uploadBroadcastImage(byte[] imageData, String mimeType) {
        // The raw image bytes are POSTed with the caller's MIME type rather than as JSON, so this
        // call goes straight to send.
        return send("POST", apiUrl("/manager/broadcasts/images"), imageData, mimeType, DsApiUploadBroadcastImage.class);
    }

    public static DsApiResponse<DsApiNewsletter> getNewsletter(String newsletterId, Long broadcastId) {
        // broadcastId is optional and appears in the query only when it is non-null.
        return get(DsApiNewsletter.class, "/newsletters/" + newsletterId, "broadcastId", broadcastId);
    }

    // ---- search

    public static DsApiResponse<DsApiTypeAhead> postTypeAheadWithIds(List<?> contextIds, String query,
            DsApiEnums.SearchRequestType requestType, Integer limit, Boolean includeUsers, Boolean includeGroups,
            Boolean includeTags, Boolean includeDivisions, Boolean activeOnly, int fields) {
        // contextIds accepts any element type, and Gson writes each element by its runtime class;
        // fields always goes.
        return post(DsApiTypeAhead.class, "/search/typeAhead", "contextIds", contextIds, "query", query,
                "requestType", requestType, "limit", limit, "includeUsers", includeUsers,
                "includeGroups", includeGroups, "includeTags", includeTags, "includeDivisions", includeDivisions,
                "activeOnly", activeOnly, "fields", fields);
    }

    // ---- messaging

    public static DsApiResponse<DsApiConversations> getConversations(boolean unreadOnly, int offset, int limit,
            String referrer) {
        // unreadOnly, offset and limit are primitives and always appear in the query.
        return get(DsApiConversations.class, "/conversations", "unreadOnly", unreadOnly, "offset", offset,
                "limit", limit);
    }

    public static DsApiResponse<DsApiConversation> getConversation(String conversationId, int offset, int limit,
            Long sinceId, Long beforeId, boolean markRead) {
        // markRead always appears, while sinceId and beforeId drop out when null.
        return get(DsApiConversation.class, "/conversations/" + conversationId, "offset", offset, "limit", limit,
                "sinceId", sinceId, "beforeId", beforeId, "markRead", markRead);
    }

    public static DsApiResponse<DsApiConversationMessage> replyToConversation(String conversationId, String messageText,
            String replyTargetId) {
        // Both fields go in the JSON body, and replyTargetId is omitted when null.
        return post(DsApiConversationMessage.class, "/conversations/" + conversationId + "/messages",
                "messageText", messageText, "replyTargetId", replyTargetId);
    }

    // ---- contacts

    public static DsApiResponse<DsApiPrivateMobileContactsImport> postPrivateMobileContacts(
            List<DsApiPrivateMobileContact> contacts) {
        // Gson writes each contact object by its fields, inside the contacts array.
        return post(DsApiPrivateMobileContactsImport.class, "/contacts/import", "contacts", contacts);
    }

    public static DsApiResponse<DsApiSuccess> postPrivateMobileInviteContacts(List<String> emails) {
        return post(DsApiSuccess.class, "/contacts/invite", "emails", emails);
    }

    // ---- requests

    private static final String JSON = "application/json; charset=utf-8";

    private static String userPath(Long userId) {
        // userPath(42L) gives /users/42; null gives /users/me, the signed-in user.
        return "/users/" + (userId != null ? String.valueOf(userId) : "me");
    }

    private static String encode(String text) {
        try {
            // UTF-8 is one of the charsets every Java platform must support, so the catch is not
            // expected to run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String apiUrl(String path) {
        // The path, which starts with "/", is appended to the configured base URL as it is.
        return DsApiConfig.getInstance().getApiUrl() + path;
    }

    private static <T> DsApiResponse<T> get(Class<T> type, String path, Object... query) {
        // GET requests carry their arguments in the query and send no body, so they have no
        // Content-Type.
        return send("GET", query(apiUrl(path), query), null, null, type);
    }

    private static <T> DsApiResponse<T> delete(Class<T> type, String path, Object... query) {
        // Like get but with DELETE: the arguments go in the query and there is no body.
        return send("DELETE", query(apiUrl(path), query), null, null, type);
    }

    private static <T> DsApiResponse<T> post(Class<T> type, String path, Object... fields) {
        // POST always sends a JSON body, even with no fields, in which case the body is {};
        // nothing goes in the query.
        return send("POST", apiUrl(path), json(body(fields)), JSON, type);
    }

    private static Map<String, Object> body(Object... fields) {
        Map<String, Object> body = new LinkedHashMap<>();
        // Names and values alternate; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException at fields[i + 1], and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                // LinkedHashMap keeps argument order in the JSON. A name given twice keeps its
                // first position but takes the later value.
                body.put((String) fields[i], fields[i + 1]);
            }
        }
        return body;
    }

    private static byte[] json(Object body) {
        // Gson writes the map by each value's runtime class. The bytes are UTF-8, matching the
        // charset declared in the JSON content type.
        return gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Adds name=value pairs to the URL; a collection gives one pair per element.
     */
    static String query(String url, Object... pairs) {
        StringBuilder sb = new StringBuilder(url);
        // The first pair added gets '?' and every later pair '&'. Null values are skipped before
        // either is used, so a leading null leaves no stray separator.
        char separator = '?';
        // Names and values alternate here as in body; an odd length runs past the end of the array
        // at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value == null) {
                continue;
            }
            // A Collection adds one pair per element under the same name, and an empty one adds
            // nothing; any other value counts as a single element. For example ("id", ["a","b"],
            // "limit", 10) gives ?id=a&id=b&limit=10.
            for (Object element : value instanceof Collection ? (Collection<?>) value : java.util.Collections.singleton(value)) {
                // A Date is formatted with DATE_FORMAT in Locale.US and the default time zone, the
                // same pattern Gson uses for bodies. Any other value goes through String.valueOf,
                // so an enum gives its toString.
                String text = element instanceof Date
                        ? new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) element) : String.valueOf(element);
                // Only the value is URL-encoded; the name is appended as it is, which works
                // because each name used in this class is a plain word.
                sb.append(separator).append(pairs[i]).append('=').append(encode(text));
                separator = '&';
            }
        }
        return sb.toString();
    }

    /**
     * One HTTP exchange. A status below 400 gives the body parsed as the result type; otherwise the
     * body is read as a DsApiError (or "http_STATUS" if it is none); a network or parse failure
     * gives the exception.
     */
    static <T> DsApiResponse<T> send(String method, String url, byte[] body, String contentType, Class<T> type) {
        HttpURLConnection connection = null;
        try {
            // openConnection does not connect yet, so the method and headers can still be set
            // before the body is written or the status is read.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            DsApiConfig config = DsApiConfig.getInstance();
            // The three client headers go together, and only when DsApiConfig has a user agent.
            if (config.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", config.getUserAgent());
                connection.setRequestProperty("X-App-Package", config.getAppPackage());
                connection.setRequestProperty("X-Device", config.getDeviceInfo());
            }
            String token = DsApiSession.getInstance().getAccessToken();
            // A null or empty token sends the request without Authorization instead of with an
            // empty bearer value.
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                // setDoOutput must come before getOutputStream. The stream is closed by
                // try-with-resources before the status is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // For a status of 400 or above the body is in the error stream, which can be null when
            // the server sent no body; the text is then empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? new String(ApiResponses.readBytes(in), StandardCharsets.UTF_8) : "";
            if (status < 400) {
                // An empty success body makes Gson return null, so the response then carries a
                // null result.
                return new DsApiResponse<>(gson.fromJson(text, type));
            }
            DsApiError error = null;
            try {
                // A body that is not JSON, such as an HTML page with a 502, throws here and is
                // swallowed; an empty body parses to null.
                error = gson.fromJson(text, DsApiError.class);
            } catch (JsonParseException e) {
                // not an API error body
            }
            // A body that parsed but has no code, such as {}, is treated like one that did not
            // parse: a 404 then gives the code http_404.
            if (error == null || error.code == null) {
                error = new DsApiError("http_" + status);
            }
            return new DsApiResponse<>(error);
        } catch (IOException | JsonParseException e) {
            // Connection failures, timeouts and an unparsable success body end here. A failed
            // parse of an error body was already caught above.
            return new DsApiResponse<>(e);
        } finally {
            if (connection != null) {
                // The finally block closes the connection on every return path, including the
                // exception path.
                connection.disconnect();
            }
        }
    }
}
