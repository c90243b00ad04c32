/*
 * Runs the whole imitation on the JDK's HttpServer: handle, synchronized per instance, tries the
 * routes in the order addRoutes registered them and runs the first whose method and full-path
 * regex match. It first builds a Req from the regex groups, the query, the raw body and any JSON
 * body, and on api routes turns the bearer token into the calling member and enforces the pending
 * usage policy. Actions read and change this instance's maps and lists, take ids from the one
 * nextId counter, and either return an object that Gson writes as 200 JSON or respond themselves
 * and return null. A thrown Fail becomes its status with a code body; any other exception becomes
 * a 500.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the two servers the app talks to, which can't be had here: the directory service
 * (which community a sphere id, a login code or an email domain belongs to) and that community's
 * server, with its web log-in page (/Auth/LogIn) and its API (/api/v1/...). Both run on one free
 * localhost port; the directory names this same server as the community's host.
 *
 * It starts seeded with one community (sphere 1, "Northwind", email domain northwind.example, code
 * NORTHWIND), three users with passwords (the manager ann@northwind.example / ann-pass, and
 * bob@northwind.example / bob-pass, cat@northwind.example / cat-pass; ann and bob in the division
 * Sales, cat in Engineering, bob and cat reporting to ann), categories, posts (two of yesterday: one
 * with a document, one shared from the manager's LinkedIn whose author links to their page), a survey
 * sent as a broadcast, a broadcast and bob's two conversations. Its directory also knows a second
 * community, served by a second instance on its own port: sphere 2, "Southwind" (southwind.example,
 * SOUTHWIND), seeded the same way with the manager dan@southwind.example / dan-pass and
 * eve@southwind.example / eve-pass, that has fingerprint log-in on, where eve must accept the usage
 * policy before anything but her own user (else 403 {"code":"usage_compliance_required"}), and whose
 * members got a newsletter broadcast. Everything posted is kept in memory and answered from there
 * (a broadcast scheduled for later reaches its recipients at its date);
 * replies, mentions and comment likes notify the member they concern, and leaderboard points come
 * from the members' shares, comments and completed surveys (boards Points, Shares, Comments,
 * Surveys and one per division, of its members' points). The web log-in
 * redirects to the app's returnUrl (voicestorm://) with token, expiration, refreshToken and deviceId; API
 * calls but the community's info (read before log-in) need "Authorization: Bearer TOKEN", else 401 {"code":"unauthorized"}, or
 * {"code":"access_token_expired"} once the token's hour is over.
 *
 * Start it alone: java stubserver.DsApiStandInServer [port] (0 or none: a free port); it prints
 * the directory URL to give the app as -Ddsapi.directoryUrl=...
 */
public class DsApiStandInServer {

    /**
     * Gson writes every Date in this pattern, to the millisecond and with the zone offset.
     * scheduled() and postList parse stored dates back through the same Gson, so a date survives
     * the round trip as a string.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    /**
     * One hour in milliseconds (60 × 60 × 1000). The same span also sets how long a document link
     * claims to last and how far ahead an Auto share is scheduled.
     */
    static final long TOKEN_LIFETIME = 3600_000L;
    /** The boards of every community; after them one board per division, of its members' points. */
    static final String[] LEADERBOARDS = {"Points", "Shares", "Comments", "Surveys"};
    /**
     * The points each immediate share earns. Every post also shows this value as its sharePoints.
     */
    static final long SHARE_POINTS = 10;
    /**
     * The points each comment earns. points() counts them on the Points board, the Comments board
     * and every division board.
     */
    static final long COMMENT_POINTS = 5;

    /**
     * obj() and arr() turn plain values into JSON through this instance, so a Date placed in any
     * answer comes out as a DATE_FORMAT string.
     */
    private final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    /**
     * Supplies the random bytes behind access tokens, refresh tokens and verifiers.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Serves both the directory and the API. getDirectoryUrl, the sphere's hostName and every file
     * URL all name this server's bound port.
     */
    private final HttpServer http;
    /**
     * Stays null until the first video upload asks uploadBase for an https address. stop() closes
     * it only if it was made.
     */
    private HttpsServer https;
    /**
     * handle tries these in the order they were added and runs only the first whose method and
     * pattern match. A fixed path such as /posts/tags must therefore be registered before
     * /posts/([^/]+), which would also match it.
     */
    private final List<Route> routes = new ArrayList<>();
    /**
     * One counter supplies the ids of posts, shares, comments, notifications, broadcasts, channels
     * and messages, and the numbers in upload names. It starts at 1000, above the small ids the
     * seed gives users, categories and the survey.
     */
    private long nextId = 1000;

    /**
     * The record the directory routes answer with: sphereId, name and hostName, all filled in by
     * seed.
     */
    private final JsonObject sphere = new JsonObject();
    /**
     * The lower-cased community name plus ".example". The seeded emails, the directory's domain
     * lookups and contact import all compare against it.
     */
    private final String emailDomain;
    /**
     * The upper-cased community name. The directory's match route compares it without regard to
     * case.
     */
    private final String loginCode;
    /**
     * Only the public constructor sets this, so the first instance knows the second. The second
     * holds null, answers the directory only for itself, and stops only itself.
     */
    private DsApiStandInServer southwind;
    /**
     * The mobile settings route reports this as isBiometricAuthenticationEnabled.
     */
    private boolean biometricAuthentication;
    /**
     * Ids of members who must still accept the usage policy. handle answers their calls with 403
     * until POST /users/me/usageCompliance removes them.
     */
    private final List<Long> policyPending = new ArrayList<>();
    /**
     * Newsletters by id, answered by GET /newsletters/{id}. A broadcast links a newsletter only
     * when its id is already stored here.
     */
    private final Map<String, JsonObject> newsletters = new HashMap<>();
    /**
     * Members by id, kept in the order they were added. Ranking ties, broadcast recipients and
     * type-ahead results all follow this order.
     */
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    /**
     * The password for each member, keyed by the email as seeded. The web log-in looks up the
     * typed user name here exactly, so its case must match.
     */
    private final Map<String, String> passwords = new HashMap<>();
    /**
     * expireToken changes the Object[] in place. authenticate and cookieUser both read it.
     */
    private final Map<String, Object[]> accessTokens = new HashMap<>();   // token -> {userId, expires}
    /**
     * Maps a refresh token to its user id. A token log-in removes the token it used, so each
     * refresh token works only once.
     */
    private final Map<String, Long> refreshTokens = new HashMap<>();
    /**
     * Verifiers handed out by GET /api/v1/auth/verifier. A token log-in that proves one removes
     * it.
     */
    private final List<String> verifiers = new ArrayList<>();
    /**
     * The categories as seeded. Subscription flags are added to per-member copies, never to these
     * objects.
     */
    private final JsonArray categories = new JsonArray();
    /**
     * Maps a member id to subscribed category ids. PUT /users/{id}/categories replaces the whole
     * list; a member with no entry is subscribed to none.
     */
    private final Map<Long, List<Long>> subscriptions = new HashMap<>();
    /**
     * Posts by id in creation order. postList sorts them by publish date itself.
     */
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    /**
     * Maps a post id to the id of the member who made it. GET /users/{id}/posts reads it.
     */
    private final Map<String, Long> postCreators = new HashMap<>();
    /**
     * Maps a post id to its category ids. newPost gives every post an empty list, so a post
     * created that way always has an entry here.
     */
    private final Map<String, List<Long>> postCategories = new HashMap<>();
    /**
     * Maps a post id to all its comments, replies and those marked Deleted included.
     */
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    /**
     * Maps a comment id, as a string, to the ids of the members who like it.
     */
    private final Map<String, List<Long>> commentLikes = new HashMap<>();
    /**
     * Shares made at once. Only these earn share points and feed the profile and broadcast
     * statistics.
     */
    private final List<JsonObject> shares = new ArrayList<>();
    /**
     * Shares set for later. They are kept with their dates, listed and edited, but counted
     * nowhere.
     */
    private final List<JsonObject> scheduledShares = new ArrayList<>();
    /**
     * Each entry is the posted body with the post id and user id added.
     */
    private final List<JsonObject> reactions = new ArrayList<>();
    /**
     * Post events such as viewed. didWithPost reads the viewed ones for the broadcast recipient
     * filters.
     */
    private final List<JsonObject> events = new ArrayList<>();
    /**
     * Maps a member id to the post ids they follow. seenBy reports a followed post as
     * isLikedByUser.
     */
    private final Map<Long, List<String>> follows = new HashMap<>();
    /**
     * Maps a member id to their notifications in creation order. The list route walks each list
     * backwards.
     */
    private final Map<Long, List<JsonObject>> notifications = new HashMap<>();
    /**
     * preferences() fills this with defaults on a member's first read.
     */
    private final Map<Long, JsonObject> notificationPreferences = new HashMap<>();
    /**
     * Surveys by id. Only survey 1 is seeded.
     */
    private final Map<Long, JsonObject> surveys = new LinkedHashMap<>();
    /**
     * Answers per survey id. Each is a copy of the posted body plus the user id, and every
     * submission is kept.
     */
    private final Map<Long, List<JsonObject>> surveyAnswers = new HashMap<>();
    /**
     * Completing a survey again overwrites the date, so its points count once per survey and
     * member.
     */
    private final Map<String, Date> surveyCompletions = new HashMap<>();   // "surveyId/userId" -> date
    /**
     * Broadcasts by id in the order they were sent. The manager's list reverses this order.
     */
    private final Map<Long, JsonObject> broadcasts = new LinkedHashMap<>();
    /**
     * Maps a broadcast id to its recipients, fixed when the broadcast is created.
     */
    private final Map<Long, List<Long>> broadcastRecipients = new HashMap<>();
    /**
     * Uploaded or seeded bytes by name. GET /files/{name} serves them unchanged.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Conversations keyed by "a-b", the two user ids. A conversation is opened on first use.
     */
    private final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    /**
     * Invited emails in order; a repeated email is kept again.
     */
    private final List<String> invitations = new ArrayList<>();
    /**
     * Division records. Each one gets its own leaderboard after the four fixed ones, so their
     * order sets those board ids.
     */
    private final JsonArray divisions = new JsonArray();
    /**
     * The languages that the community and utility routes list.
     */
    private final JsonArray languages = new JsonArray();
    /**
     * The mobile settings route reports this. It stays false until
     * setOrganizationalHierarchyEnabled changes it.
     */
    private boolean organizationalHierarchyEnabled;
    /** When the community and its seeded members were made: when this stand-in seeded them. */
    private final Date created = new Date();

    public static void main(String[] args) throws IOException {
        // The optional first argument is the first community's port; 0 or no argument binds a free
        // one. The second community always takes a free port.
        DsApiStandInServer server = new DsApiStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // main returns once it has printed the URL. The started HttpServer's threads keep the
        // process serving.
        System.out.println("directory: " + server.getDirectoryUrl());
    }

    /**
     * Builds the first community from people given as {handle, first name, last name, manager
     * flag}. The first person listed is the manager the others report to.
     */
    public DsApiStandInServer(int port) throws IOException {
        this(port, 1, "Northwind", new String[][]{{"ann", "Ann", "Archer", "true"}, {"bob", "Bob", "Baker", "false"},
                {"cat", "Cat", "Carter", "false"}});
        // The second community is built only after the first is already listening. Its reference
        // is kept so the directory can answer for it and stop() can close it.
        southwind = new DsApiStandInServer(0, 2, "Southwind", new String[][]{{"dan", "Dan", "Drake", "true"},
                {"eve", "Eve", "Evans", "false"}});
        // Only the second community gets fingerprint log-in and a member with the usage policy
        // pending. That member is found by email and has id 2.
        southwind.biometricAuthentication = true;
        southwind.policyPending.add(southwind.userByEmail("eve@southwind.example").get("id").getAsLong());
        // The newsletter must be stored before the broadcast below, because createBroadcast
        // attaches a newsletter only when its id is already known.
        southwind.newsletters.put("spring", obj("newsletterId", "spring", "title", "Southwind spring newsletter",
                "content", "<h1>Southwind spring newsletter</h1><p>Three new products ship this spring.</p>"));
        // User 1 sends it with no user, division or hierarchy filter, so every member of the
        // second community gets a notification.
        southwind.createBroadcast(southwind.users.get(1L), obj("headline", "Spring newsletter",
                "customMessage", "Our spring newsletter is out.", "newsletterId", "spring"));
    }

    /**
     * Binds, seeds and starts one community. seed needs the bound port for hostName, and every
     * route is added before start, so no request can arrive to an empty route list.
     */
    private DsApiStandInServer(int port, long sphereId, String name, String[][] people) throws IOException {
        emailDomain = name.toLowerCase(Locale.ROOT) + ".example";
        loginCode = name.toUpperCase(Locale.ROOT);
        // Port 0 lets the system choose a free port, which http.getAddress() reports afterwards.
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // One context covers every path; handle does all the routing itself.
        http.createContext("/", this::handle);
        seed(sphereId, name, people);
        addRoutes();
        http.start();
    }

    /**
     * This one address serves as the directory, the community's host and the base of file URLs,
     * because one server plays all three parts.
     */
    public String getDirectoryUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /**
     * The community's setting that lets managers send broadcasts down their reporting lines (bob and
     * cat report to ann); off as seeded.
     */
    public void setOrganizationalHierarchyEnabled(boolean enabled) {
        organizationalHierarchyEnabled = enabled;
    }

    public void stop() {
        // Stops at once without waiting for open exchanges. It then stops the https server, if one
        // was started, and the second community, if this instance has one.
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
        if (southwind != null) {
            southwind.stop();
        }
    }

    // ---- seed data

    private void seed(long sphereId, String name, String[][] people) {
        // The directory hands out sphereId and hostName, and hostName names this same server's
        // port.
        sphere.addProperty("sphereId", sphereId);
        sphere.addProperty("name", name);
        sphere.addProperty("hostName", "localhost:" + http.getAddress().getPort());
        for (String[] p : people) {
            boolean manager = Boolean.parseBoolean(p[3]);
            // Ids run 1, 2, 3 in the order of people, because users grows by one on each pass.
            long id = users.size() + 1;
            // unredeemedPoints is ten times the id, e.g. 30 for user 3. pointBalance is only a
            // placeholder that GET /users/me recomputes.
            JsonObject user = obj("id", id, "displayName", p[1] + " " + p[2], "email", p[0] + "@" + emailDomain,
                    "firstName", p[1], "lastName", p[2], "primaryLanguage", "en", "canSharePosts", true,
                    "pointBalance", 0, "unredeemedPoints", 10 * id, "channels", new JsonArray(), "createdDate", created);
            // The manager-only rights follow the fourth field. Viewing and listing rights are
            // granted to everyone.
            user.add("permissions", obj("editBroadcast", manager, "listBroadcast", manager, "viewBroadcast", true,
                    "viewBroadcastStats", manager, "editPost", manager, "listPost", true, "viewPost", true,
                    "communitySettings", manager, "editSurvey", manager, "listSurvey", true, "viewSurvey", true));
            user.add("privileges", obj("canCommentPosts", true, "canManageCommunity", manager,
                    "canManageOrganization", manager, "canSharePosts", true, "canSubmitPosts", true));
            // User 3 is the only member of division 2. With two people, the second community has
            // everyone in division 1.
            user.add("divisionIds", arr(id == 3 ? 2 : 1));
            // Everyone who is not a manager gets managerId 1. That id is the manager only because
            // both seeds list the manager first.
            if (!manager) {
                user.addProperty("managerId", 1);
            }
            // Each member starts with one channel whose id is ten times theirs, e.g. 20 for user
            // 2, shared by default.
            user.getAsJsonArray("channels").add(obj("userChannelId", id * 10, "displayName", p[1] + " on Twitter",
                    "provider", "Twitter", "sharable", true, "sharingDefault", true, "status", "Active"));
            users.put(id, user);
            // The password is the handle plus "-pass", stored under the full email.
            passwords.put(p[0] + "@" + emailDomain, p[0] + "-pass");
        }
        categories.add(obj("id", 1, "name", "News", "displayOrder", 1, "isUserSelectable", true, "description", "Company news"));
        categories.add(obj("id", 2, "name", "Products", "displayOrder", 2, "isUserSelectable", true, "description", "Product updates"));
        // The third field of each row is the post's category id.
        String[][] seedPosts = {{"Welcome to " + name, "Our new advocacy community is open.", "1"},
                {"Spring product line", "Three new products ship this spring.", "2"},
                {"Quarterly results", "Another strong quarter for the team.", "1"}};
        for (String[] p : seedPosts) {
            // The URL number is the post count so far plus one, so the three seed posts get 1, 2
            // and 3. User 1 creates all three, and they are published now.
            JsonObject post = newPost(1, p[0], p[1], "https://" + emailDomain + "/news/" + (posts.size() + 1));
            // The list already exists because newPost made an empty one for this post.
            postCategories.get(post.get("postId").getAsString()).add(Long.parseLong(p[2]));
        }
        for (String[] d : new String[][]{{"1", "Sales"}, {"2", "Engineering"}}) {
            // Both divisions sit at the top level (parent 0) and become leaderboards 5 and 6.
            divisions.add(obj("divisionId", Long.parseLong(d[0]), "name", d[1], "parentDivisionId", 0, "memberHidden", false));
        }
        languages.add(obj("isoCode", "en", "englishName", "English", "nativeName", "English"));
        languages.add(obj("isoCode", "de", "englishName", "German", "nativeName", "Deutsch"));
        JsonObject survey = obj("surveyId", 1, "title", "Team survey", "description", "How do you like the app?",
                "questionCount", 2, "status", "Active", "images", new JsonObject());
        // points() adds pointsAwarded for each member who completes the survey.
        survey.add("settings", obj("isAnonymous", false, "isEditableAfterComplete", true, "pointsAwarded", 5));
        survey.add("questions", arr(obj("id", 1, "type", "MultipleChoice", "text", "How often do you share our news?",
                "options", arr(obj("id", 1, "text", "Weekly"), obj("id", 2, "text", "Monthly"), obj("id", 3, "text", "Rarely"))),
                obj("id", 2, "type", "MultiSelect", "text", "Where do you share it?",
                        "options", arr(obj("id", 4, "text", "Twitter"), obj("id", 5, "text", "LinkedIn"), obj("id", 6, "text", "Facebook")))));
        surveys.put(1L, survey);
        // Neither seed broadcast names users, divisions or a hierarchy, so each reaches every
        // member. The survey broadcast carries a copy of the survey in each notification.
        createBroadcast(users.get(1L), obj("headline", "Team survey", "customMessage", "Tell us how you share.", "surveyId", 1));
        createBroadcast(users.get(1L), obj("headline", "Welcome aboard", "customMessage", "Please share our news."));
        // bob's two conversations are Northwind's; Southwind starts with none
        String[][] seedMessages = sphereId != 1 ? new String[0][] : new String[][]{{"1-2", "1", "Hi Bob, did you see the spring products?"}, {"1-2", "2", "Yes, sharing them today."},
            {"2-3", "3", "Lunch on Friday?"}};
        // With three messages, message i is dated (3 − i) minutes ago: three, two and one minute
        // before seeding. newConversation checks that both ids in each key are members.
        for (int i = 0; i < seedMessages.length; i++) {
            String[] m = seedMessages[i];
            // sent a minute apart, in the order listed
            addMessage(conversations.computeIfAbsent(m[0], this::newConversation), users.get(Long.parseLong(m[1])), m[2])
                    .add("createdDate", gson.toJsonTree(new Date(System.currentTimeMillis() - (seedMessages.length - i) * 60_000L)));
        }
        // a News post with a document to download, and one shared from the manager's LinkedIn, whose author links to their page
        uploads.put("price-list", "%PDF-1.4 Price list".getBytes(StandardCharsets.UTF_8));
        // 86,400,000 ms is one day, so these two posts are older than the three above and list
        // after them.
        Date yesterday = new Date(System.currentTimeMillis() - 86_400_000L);
        // createPost files this post under category 1 and keeps its documents field. The document
        // id equals the upload stored above, so GET /documents/price-list links to those bytes.
        createPost(1, obj("title", "Price list", "content", "This year's prices.", "categoryIds", arr(1), "publishDate", yesterday,
                "documents", arr(obj("id", "price-list", "fileName", "Price list.pdf", "extension", "pdf", "mimeType", "application/pdf"))));
        String manager = users.get(1L).get("displayName").getAsString();
        // newPost has already given the post a provider and an author, so createPost replaces both
        // with the body's values. The result is a LinkedIn post whose author carries a profileUrl.
        createPost(1, obj("title", "Meet us at the fair", "content", "Our stand is in hall 2.", "categoryIds", arr(1), "publishDate", yesterday,
                "provider", "LinkedIn", "author", obj("author", manager, "providerUserName", manager, "userId", 1,
                        "profileUrl", "https://" + emailDomain + "/people/" + people[0][0])));
    }

    private JsonObject newPost(long creatorId, String title, String description, String url) {
        // Creates a post with the defaults every post starts with and registers it in posts,
        // postCreators and postCategories. Its id is the next counter value as a string.
        String postId = String.valueOf(nextId++);
        // A null url leaves permaLink and cleanPermaLink out, because obj skips null values.
        JsonObject post = obj("postId", postId, "title", title, "description", description, "content", description,
                "permaLink", url, "cleanPermaLink", url, "provider", "InApp", "publishDate", new Date(),
                "sharable", true, "sharePoints", SHARE_POINTS, "postType", "Text", "approvalState", "Published", "status", "Published",
                "images", new JsonObject(), "internalDiscussionsEnabled", true);
        // creatorInfo is a snapshot of the creator's overview taken now, so a later change of name
        // or picture does not reach it.
        post.add("creatorInfo", overview(users.get(creatorId)));
        post.add("author", obj("author", users.get(creatorId).get("displayName").getAsString(), "userId", creatorId));
        post.add("statistics", obj("shareCount", 0, "clickCount", 0));
        post.add("shareCommentRules", arr(obj("provider", "Twitter", "shareMaxCharacterLimit", 280)));
        post.addProperty("suggestedShareText", title);
        post.addProperty("shortSuggestedShareText", title);
        post.add("suggestedShareTextList", arr(title));
        post.add("shareDisclosures", new JsonArray());
        posts.put(postId, post);
        postCreators.put(postId, creatorId);
        postCategories.put(postId, new ArrayList<>());
        return post;
    }

    /**
     * Stores a post as POST /posts gets it: the fields a post has, and its tag line, location, tags,
     * links, media, language and documents, filed under its categories.
     */
    private JsonObject createPost(long userId, JsonObject body) {
        // The title falls back to the tag line, then to an empty string.
        String title = body.has("title") ? body.get("title").getAsString() : body.has("tagLine") ? body.get("tagLine").getAsString() : "";
        JsonObject post = newPost(userId, title, text(body, "content"), body.has("postUrl") ? body.get("postUrl").getAsString() : null);
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            // Copies every body field the post already has, so the body can override defaults such
            // as provider, author or publishDate, plus the listed extras. matches needs the whole
            // key, so "tags" is copied but "tagsList" is not. Other fields, such as categoryIds,
            // are not copied.
            if (post.has(field.getKey()) || field.getKey().matches("tagLine|location|tags|links|media|language|documents")) {
                post.add(field.getKey(), field.getValue());
            }
        }
        post.addProperty("postId", post.get("postId").getAsString());
        // categoryIds decide which category streams list the post.
        if (body.has("categoryIds")) {
            for (JsonElement id : body.getAsJsonArray("categoryIds")) {
                postCategories.get(post.get("postId").getAsString()).add(id.getAsLong());
            }
        }
        return post;
    }

    // ---- routes

    private interface Action {
        /**
         * Returns what handle writes as a 200 JSON answer, or null after sending its own response.
         * Any exception goes to handle's error replies.
         */
        Object run(Req req) throws Exception;
    }

    /**
     * A route holds an HTTP method, a regex that must match the whole path, and whether a bearer
     * token is needed.
     */
    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Action action;

        Route(String method, String pattern, boolean auth, Action action) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.auth = auth;
            this.action = action;
        }
    }

    /**
     * Everything an action gets for one request. handle builds a fresh one for each matched route.
     */
    private static class Req {
        HttpExchange exchange;
        /**
         * p[0] is the whole path and the pattern's groups follow in order. For a U route, p[1] is
         * "me" or the user id.
         */
        String[] p;
        /**
         * Decoded query parameters, each name with all its values in order, so a repeated id gives
         * several values.
         */
        Map<String, List<String>> query = new HashMap<>();
        byte[] raw;
        /**
         * Set only when the request declares application/json and has a body; null otherwise.
         */
        JsonObject body;
        /**
         * The caller, set only on routes that authenticate.
         */
        JsonObject user;

        String q(String name) {
            List<String> values = query.get(name);
            // Returns the parameter's first value, or null when the name is absent; "?limit="
            // gives an empty string.
            return values == null ? null : values.get(0);
        }

        long userId() {
            // Only valid on authenticated routes, where user is set.
            return user.get("id").getAsLong();
        }
    }

    /**
     * An API error: the status and the {"code": ...} body the client reads as a DsApiError.
     */
    private static class Fail extends RuntimeException {
        /**
         * data, when not null, is sent next to code. obj leaves it out when null, so the body is
         * just {"code": ...}.
         */
        final int status;
        final String code;
        final JsonObject data;

        Fail(int status, String code) {
            this(status, code, null);
        }

        Fail(int status, String code, JsonObject data) {
            super(code);
            this.status = status;
            this.code = code;
            this.data = data;
        }
    }

    private void open(String method, String pattern, Action action) {
        // A route reached without a token, whose pattern is the full path.
        routes.add(new Route(method, pattern, false, action));
    }

    private void api(String method, String pattern, Action action) {
        // Prefixes /api/v1 and requires a bearer token. handle exempts the patterns that contain
        // "/auth/".
        routes.add(new Route(method, "/api/v1" + pattern, true, action));
    }

    /**
     * U adds one group, "me" or a numeric id, so a U route's own groups start at p[2].
     */
    private static final String U = "/users/(me|\\d+)";
    /**
     * The providers a channel can be linked to. The /providers answer lists them in this order.
     */
    private static final List<String> PROVIDERS = List.of("Twitter", "LinkedIn", "Facebook");

    private void addRoutes() {
        // directory
        open("GET", "/spheres/(\\d+)", r -> answerSphere(c -> Long.parseLong(r.p[1]) == c.sphere.get("sphereId").getAsLong()));
        // Matches a community by its login code or its email domain, ignoring case. A value equal
        // to the code in any case finds that sphere.
        open("GET", "/spheres/match", r -> answerSphere(c -> c.loginCode.equalsIgnoreCase(r.q("value"))
                || c.emailDomain.equalsIgnoreCase(r.q("value"))));
        // Looks up only by email domain, ignoring case; a missing domain matches nothing and gives
        // 404.
        open("GET", "/spheres/emailDomain", r -> answerSphere(c -> c.emailDomain.equalsIgnoreCase(r.q("domain"))));
        // web log-in
        open("GET", "/Auth/LogIn", r -> loginPage(r, r.q("email"), r.q("returnUrl"), null, 200));
        // The log-in form posts back here; see webLogin.
        open("POST", "/Auth/LogIn", this::webLogin);
        // the page that links a member's social account, which the app's add-channel web view loads
        open("GET", "/api/SocialProvider/Popup/([^/]+)", this::providerPage);
        // The add-channel page's form posts to its own URL with the query included, so the
        // selector or disposition reaches addChannel.
        open("POST", "/api/SocialProvider/Popup/([^/]+)", this::addChannel);
        open("GET", "/files/([^/]+)", r -> {
            // Files are served without a token, by the name they were stored under.
            byte[] data = uploads.get(r.p[1]);
            if (data == null) {
                throw new Fail(404, "not_found");
            }
            // The action sends the bytes itself and returns null, so handle writes nothing more.
            send(r.exchange, 200, "application/octet-stream", data);
            return null;
        });
        for (String method : new String[]{"PUT", "POST"}) {
            // Uploads accept PUT or POST and need no token. The path's name becomes the key, so a
            // video ticket's bytes are later served at /files/{ticket}. Storing under an existing
            // name replaces the old bytes.
            open(method, "/upload/([^/]+)", r -> {
                uploads.put(r.p[1], r.raw);
                return success();
            });
        }
        // token log-in
        api("GET", "/auth/verifier", r -> {
            // Because the pattern contains "/auth/", handle skips authentication here, so a
            // signed-out app can fetch a verifier.
            String verifier = randomToken();
            verifiers.add(verifier);
            return obj("token", verifier);
        });
        // The same exemption lets the token log-in run while signed out.
        api("POST", "/auth/token", this::tokenLogin);
        // user and community
        api("GET", "/users/me", r -> {
            // pointBalance is recomputed on every read as the Points board total and written into
            // the stored user.
            r.user.addProperty("pointBalance", points(r.userId(), 1));
            // the profile's figures: the channels the member's shares went to
            long shareCount = 0;
            // Sums the channel counts of the member's immediate shares. Two shares, to one and to
            // two channels, give 3.
            for (JsonObject share : shares) {
                if (share.getAsJsonObject("postUser").get("userId").getAsLong() == r.userId()) {
                    shareCount += share.getAsJsonObject("statistics").get("shareCount").getAsLong();
                }
            }
            r.user.add("statistics", obj("shareCount", shareCount));
            return r.user;
        });
        // handle's path check allows this call for a member with the policy still pending.
        api("POST", "/users/me/usageCompliance", r -> {
            // Long.valueOf makes this List.remove(Object), which removes the id itself rather than
            // the element at that index.
            policyPending.remove(Long.valueOf(r.userId()));
            return success();
        });
        api("POST", "/users/me", r -> {
            // Only these four fields change; anything else in the body is ignored.
            for (String field : new String[]{"firstName", "lastName", "primaryLanguage", "divisionIds"}) {
                if (r.body.has(field)) {
                    r.user.add(field, r.body.get(field));
                }
            }
            // displayName is rebuilt from the possibly new names. Overviews taken from now on show
            // it; those already stored in posts and comments do not.
            r.user.addProperty("displayName", text(r.user, "firstName") + " " + text(r.user, "lastName"));
            return r.user;
        });
        api("PUT", "/users/me/image", r -> {
            // The picture is stored under a new upload name, "profile" plus the next id.
            String name = "profile" + (nextId++);
            uploads.put(name, r.raw);
            // Content-Type is echoed as sent, and width and height are fixed at 512 whatever the
            // image is.
            JsonObject image = obj("url", base(r) + "/files/" + name,
                    "mimeType", r.exchange.getRequestHeaders().getFirst("Content-Type"), "width", 512, "height", 512);
            // The same image object stands for both the original and the Square80 size.
            r.user.add("profilePictureImages", obj("original", image, "Square80", image));
            return success();
        });
        api("GET", "/users/(\\d+)/permissions", r -> {
            // Worked out from the caller's own privileges. A manager gets every division id under
            // each of the twelve permissions; anyone else gets empty arrays.
            boolean manager = isManager(r.user);
            JsonObject info = new JsonObject();
            for (String name : new String[]{"communitySettings", "editBroadcast", "editPost", "editSurvey", "listBroadcast",
                    "listPost", "listSurvey", "viewBroadcast", "viewBroadcastStats", "viewPost", "viewPostStats", "viewSurvey"}) {
                JsonArray ids = new JsonArray();
                for (JsonElement division : divisions) {
                    if (manager) {
                        ids.add(division.getAsJsonObject().get("divisionId"));
                    }
                }
                info.add(name, ids);
            }
            return info;
        });
        // the log-in screen reads the community before anyone is signed in
        open("GET", "/api/v1/community", r -> obj("communityName", sphere.get("name").getAsString(),
                "translatedCommunityName", sphere.get("name").getAsString(), "primaryColor", "#1565C0",
                "useCategoriesForContent", true, "enableDivisons", true, "enableMessaging", true,
                "enableMemberMessaging", true, "enableNativeMobileSharing", true, "enableShareByEmail", true,
                "enableSuggestedShareText", true, "enableNewMemberInvitations", true, "showUserLanguageSelection", true,
                "allowUsersToCategorizePosts", "Allow", "allowUsersToTagPosts", "Allow", "currentTime", new Date(),
                "primaryStreamReferenceName", "all", "postGuidelineText", "Keep it friendly.", "languages", languages));
        // Open like the community route above it, because the app reads these settings before
        // log-in. The biometric and hierarchy flags reflect this instance's fields.
        open("GET", "/api/v1/community/mobile", r -> obj("mobileAccentColor", "#FF6F00", "isUsePersistentAuthenticationEnabled", true,
                "androidAppMinimumVersion", "1.0", "isSmsEnabled", false, "maximumVideoFileSize", 50_000_000L,
                "postsRequireApproval", false, "isOrganizationalHierarchyEnabled", organizationalHierarchyEnabled,
                "isBiometricAuthenticationEnabled", biometricAuthentication,
                "aboutPageText", sphere.get("name").getAsString() + "'s advocacy community."));
        api("GET", "/providers", r -> {
            JsonObject providers = new JsonObject();
            // Keyed by provider name, in PROVIDERS order.
            for (String name : PROVIDERS) {
                providers.add(name, obj("canonicalName", name, "displayName", name));
            }
            return obj("providers", providers);
        });
        api("GET", "/utility/languages", r -> obj("languages", languages));
        api("GET", "/divisions", r -> obj("divisions", divisions, "showUserDivisionSelection", true,
                "allowMultipleDivisions", false, "prompt", "Choose your division"));
        // The document id is used as an upload name, so the link leads to stored bytes, such as
        // the seeded price list.
        api("GET", "/documents/([^/]+)", r -> obj("url", base(r) + "/files/" + r.p[1],
                "expirationDate", new Date(System.currentTimeMillis() + TOKEN_LIFETIME)));
        // leaderboards
        api("GET", "/leaderboards", r -> {
            JsonArray list = new JsonArray();
            // Board ids run from 1 to boardCount: 1 to 4 are Points, Shares, Comments and Surveys,
            // then one per division, 5 and 6 as seeded.
            for (int board = 1; board <= boardCount(); board++) {
                list.add(obj("leaderboardId", board, "title", boardTitle(board), "name", boardTitle(board),
                        "duration", "AllTime", "createdDate", created));
            }
            return obj("leaderboards", list);
        });
        // leaderboard() turns an id outside 1..boardCount into a 404 before any ranking is
        // computed.
        api("GET", "/leaderboards/(\\d+)/rankings", r -> obj("rankings", page(r, rankings(leaderboard(r.p[1])))));
        api("GET", U + "/leaderboards", r -> {
            JsonArray members = new JsonArray();
            // Walks every board and keeps the rows of the member named in the path. A division
            // board ranks only its own members, so a seeded member of division 1 appears on five
            // boards.
            for (int board = 1; board <= boardCount(); board++) {
                for (JsonElement ranking : rankings(board)) {
                    JsonObject rank = ranking.getAsJsonObject();
                    if (rank.getAsJsonObject("user").get("id").getAsLong() == userOf(r, r.p[1])) {
                        members.add(obj("leaderboardId", board, "points", rank.get("points"), "rank", rank.get("rank"),
                                "title", boardTitle(board)));
                    }
                }
            }
            return obj("leaderboards", members);
        });
        // notifications
        api("GET", U + "/notifications", r -> {
            // newest first; sinceId asks for newer ones than it, beforeId for older ones, at most limit
            JsonArray list = new JsonArray();
            // The state parameter may be repeated; a notification passes if its state is any of
            // the values given.
            List<String> states = r.query.get("state");
            List<JsonObject> all = notificationsOf(r, r.p[1]);
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject n = all.get(i);
                // A notification is known by the first of its notificationIds.
                long id = n.getAsJsonArray("notificationIds").get(0).getAsLong();
                // Broadcasts scheduled for later stay hidden until their date. Paging comes after
                // filtering, so offset counts only the notifications that passed.
                if ((states == null || states.contains(n.get("state").getAsString())) && !scheduled(n)
                        && (r.q("sinceId") == null || id > Long.parseLong(r.q("sinceId")))
                        && (r.q("beforeId") == null || id < Long.parseLong(r.q("beforeId")))) {
                    list.add(n);
                }
            }
            return obj("notifications", page(r, list));
        });
        api("GET", U + "/notifications/summary", r -> {
            // Groups the ids of New, delivered notifications by priority, in order of first
            // appearance. Two Normal and one High give one Normal entry with two ids, then one
            // High entry with one id.
            Map<String, JsonArray> byPriority = new LinkedHashMap<>();
            for (JsonObject n : notificationsOf(r, r.p[1])) {
                if ("New".equals(n.get("state").getAsString()) && !scheduled(n)) {
                    byPriority.computeIfAbsent(n.get("priority").getAsString(), k -> new JsonArray())
                            .add(n.getAsJsonArray("notificationIds").get(0));
                }
            }
            JsonArray summary = new JsonArray();
            byPriority.forEach((priority, ids) -> summary.add(obj("priority", priority, "ids", ids)));
            return obj("notifications", summary);
        });
        // notification() searches the named member's notifications by first id; none matching
        // gives 404.
        api("GET", U + "/notifications/(\\d+)", r -> notification(r, r.p[1], r.p[2]));
        api("POST", U + "/notifications/(\\d+)/read", r -> setState(notification(r, r.p[1], r.p[2]), "Read"));
        api("POST", U + "/notifications/(\\d+)/unread", r -> setState(notification(r, r.p[1], r.p[2]), "New"));
        // Through setState, acknowledging also stamps the read date.
        api("POST", U + "/notifications/(\\d+)/acknowledge", r -> setState(notification(r, r.p[1], r.p[2]), "Acknowledged"));
        api("POST", U + "/notifications/acknowledge", r -> {
            // An id that is not found fails with 404 midway, after the earlier ones have already
            // been acknowledged.
            for (JsonElement id : r.body.getAsJsonArray("notificationIds")) {
                setState(notification(r, r.p[1], id.getAsString()), "Acknowledged");
            }
            return success();
        });
        api("DELETE", U + "/notifications", r -> {
            List<String> ids = r.query.get("id");
            // Removes the notifications whose first id is among the repeated id parameters. With
            // no id parameter nothing is removed.
            notificationsOf(r, r.p[1]).removeIf(n -> ids != null
                    && ids.contains(n.getAsJsonArray("notificationIds").get(0).getAsString()));
            return success();
        });
        // preferences() creates the defaults on first read.
        api("GET", U + "/notificationPreferences", r -> preferences(userOf(r, r.p[1])));
        api("POST", U + "/notificationPreferences", r -> {
            JsonObject stored = preferences(userOf(r, r.p[1]));
            // Each key of the posted preferences object names a preference id, and its value
            // replaces that preference's enabled. Unknown ids change nothing.
            for (Map.Entry<String, JsonElement> change : r.body.getAsJsonObject("preferences").entrySet()) {
                for (JsonElement pref : stored.getAsJsonArray("preferences")) {
                    if (pref.getAsJsonObject().get("id").getAsString().equals(change.getKey())) {
                        pref.getAsJsonObject().add("enabled", change.getValue());
                    }
                }
            }
            return stored;
        });
        // posts, streams and search
        api("GET", "/posts", r -> {
            JsonArray list = new JsonArray();
            // Answers in the order the ids were asked for, and skips unknown ids instead of
            // failing.
            for (String id : r.query.getOrDefault("id", new ArrayList<>())) {
                if (posts.containsKey(id)) {
                    list.add(seenBy(r, post(r, id)));
                }
            }
            return obj("posts", list);
        });
        // Fixed tags. This route is registered before the single-post route so that "tags" is not
        // taken as a post id.
        api("GET", "/posts/tags", r -> obj("tags", obj("news", obj("name", "news"), "product", obj("name", "product"))));
        api("GET", "/posts/([^/]+)", r -> seenBy(r, post(r, r.p[1])));
        api("GET", "/streams", r -> obj("streams", arr(obj("friendlyName", "All posts"))));
        // Any stream name gives every post, newest first.
        api("GET", "/streams/([^/]+)/posts", r -> obj("posts", page(r, postList(r, null))));
        api("GET", "/categories/(\\d+)/posts", r -> obj("posts", page(r, postList(r, Long.parseLong(r.p[1])))));
        api("GET", "/search", r -> {
            // Matches a case-insensitive substring of each post's title and description, in
            // postList order. The query "spring" finds the seeded spring product post.
            String query = r.q("query").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement p : postList(r, null)) {
                String text = p.getAsJsonObject().get("title").getAsString() + " " + p.getAsJsonObject().get("description").getAsString();
                if (text.toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(p);
                }
            }
            return obj("results", page(r, found));
        });
        api("GET", U + "/posts", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement p : postList(r, null)) {
                // postCreators holds a Long, which is unboxed for the comparison with the id from
                // userOf.
                if (postCreators.get(p.getAsJsonObject().get("postId").getAsString()) == userOf(r, r.p[1])) {
                    list.add(p);
                }
            }
            return obj("posts", page(r, list));
        });
        api("POST", "/posts", r -> createPost(r.userId(), r.body));
        api("POST", "/posts/import", r -> {
            // what the link holds, for the member to submit through POST /posts: nothing is stored
            String url = r.body.get("url").getAsString();
            // newPost registers this preview like a real post, so the three removals below take it
            // out again. The id it used is not handed out again.
            JsonObject post = newPost(r.userId(), r.body.has("title") ? r.body.get("title").getAsString() : url, "", url);
            posts.remove(post.get("postId").getAsString());
            postCreators.remove(post.get("postId").getAsString());
            postCategories.remove(post.get("postId").getAsString());
            return post;
        });
        api("POST", "/posts/([^/]+)/image", r -> {
            // Replaces the post's images with one original at the given URL. Size and type are
            // fixed at 1024 × 768 JPEG.
            setImage(post(r, r.p[1]), r.body.get("url").getAsString());
            return success();
        });
        api("PUT", "/posts/([^/]+)/image", r -> {
            // The body bytes become upload "image" plus the next id, served from /files.
            String name = "image" + (nextId++);
            uploads.put(name, r.raw);
            setImage(post(r, r.p[1]), base(r) + "/files/" + name);
            return success();
        });
        api("POST", "/posts/([^/]+)/video", r -> {
            // Checks only that the post exists. The video bytes go to the https upload URL, not to
            // this route.
            post(r, r.p[1]);
            String ticket = "video" + (nextId++);
            // The ticket names the upload the app sends next to /upload/{ticket}, and the
            // completion call quotes it.
            return obj("url", uploadBase() + "/upload/" + ticket, "ticket", ticket);
        });
        api("POST", "/posts/([^/]+)/video/complete", r -> {
            // The video is served over http from /files under its ticket. Body fields that are
            // absent are left out, and the post's media list is replaced by this single entry.
            JsonObject media = obj("url", base(r) + "/files/" + r.body.get("ticket").getAsString(), "role", "Video",
                    "mimeType", r.body.get("contentType"), "width", r.body.get("width"), "height", r.body.get("height"),
                    "duration", r.body.get("duration"), "hasVideoUrl", true);
            post(r, r.p[1]).add("media", arr(media));
            return success();
        });
        // The short form is the server address, /s/ and the post id.
        api("POST", "/posts/([^/]+)/shortUrl", r -> obj("shortUrl", base(r) + "/s/" + post(r, r.p[1]).get("postId").getAsString()));
        // Event names are letters only. Viewed events count for a broadcast's viewedPost filter.
        api("POST", "/posts/([^/]+)/events/([a-zA-Z]+)", r -> {
            post(r, r.p[1]);
            events.add(obj("postId", r.p[1], "event", r.p[2], "userId", r.userId(), "date", new Date()));
            return success();
        });
        // shares
        api("POST", "/posts/([^/]+)/shares", r -> {
            post(r, r.p[1]);
            // Auto leaves the time to the server (an hour from now here); Manual brings its dates
            boolean scheduled = r.body.has("scheduleDates") || "Auto".equals(text(r.body, "scheduleType"));
            // Immediate and scheduled shares get the same shape of answer, with channels chosen
            // only among the caller's own.
            JsonObject share = obj("id", nextId++, "postId", r.p[1], "comment", text(r.body, "comment"), "createdDate", new Date(),
                    "postUser", overview(r.user), "scheduled", scheduled, "channels", channels(r.user, r.body));
            // shareCount is the number of chosen channels that matched, e.g. 1 for a member who
            // sends only their own channel id.
            share.add("statistics", obj("shareCount", share.getAsJsonArray("channels").size()));
            // Only immediate shares reach shares, and so only they count for points and
            // statistics.
            if (!scheduled) {
                shares.add(share);
            } else {
                // A body with scheduleDates counts as scheduled even when the array is empty. In
                // that case nextShareDate is null and obj leaves it out.
                JsonArray dates = r.body.has("scheduleDates") ? r.body.getAsJsonArray("scheduleDates")
                        : arr(new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
                scheduledShares.add(obj("id", share.get("id"), "postId", r.p[1], "comment", share.get("comment"),
                        "shareDates", dates, "nextShareDate", dates.size() > 0 ? dates.get(0) : null,
                        "userChannelIds", r.body.get("userChannelIds"), "userId", r.userId()));
            }
            return share;
        });
        // A post's immediate shares, returned under the key comments.
        api("GET", "/posts/([^/]+)/shares", r -> obj("comments", select(shares, "postId", r.p[1])));
        api("GET", U + "/shares", r -> {
            // Only immediate shares are listed; scheduled ones come from the next route.
            long userId = userOf(r, r.p[1]);
            JsonArray list = new JsonArray();
            for (JsonObject share : shares) {
                if (share.getAsJsonObject("postUser").get("userId").getAsLong() == userId) {
                    list.add(share);
                }
            }
            return obj("comments", list);
        });
        // The userId stored as a number is compared in string form, e.g. 2 against "2".
        api("GET", U + "/scheduledShares", r -> obj("shares", select(scheduledShares, "userId", String.valueOf(userOf(r, r.p[1])))));
        api("PUT", "/scheduledShares/(\\d+)", r -> {
            // An unknown id is a 404 from find. Otherwise the first date of the new list becomes
            // the next share date.
            JsonObject share = find(scheduledShares, "id", r.p[1]);
            share.add("shareDates", r.body.get("scheduleDates"));
            share.add("nextShareDate", r.body.getAsJsonArray("scheduleDates").get(0));
            return share;
        });
        api("DELETE", "/scheduledShares/(\\d+)", r -> {
            // When the id is unknown, find throws a 404 before anything is removed.
            scheduledShares.remove(find(scheduledShares, "id", r.p[1]));
            return success();
        });
        api("POST", "/posts/([^/]+)/reactions", r -> {
            post(r, r.p[1]);
            // The reaction is stored as a copy of the body, with the post and user ids added.
            JsonObject reaction = r.body.deepCopy();
            reaction.addProperty("postId", r.p[1]);
            reaction.addProperty("userId", r.userId());
            reactions.add(reaction);
            return success();
        });
        api("POST", U + "/defaultSharingChannels", r -> {
            JsonArray ids = r.body.getAsJsonArray("userChannelIds");
            for (JsonElement channel : users.get(userOf(r, r.p[1])).getAsJsonArray("channels")) {
                // Every channel of the member is set: true if its id is listed, false otherwise,
                // so the posted list replaces the old defaults.
                channel.getAsJsonObject().addProperty("sharingDefault", ids.contains(channel.getAsJsonObject().get("userChannelId")));
            }
            return success();
        });
        api("DELETE", U + "/channels/(\\d+)", r -> {
            JsonArray channels = users.get(userOf(r, r.p[1])).getAsJsonArray("channels");
            for (JsonElement channel : channels) {
                if (channel.getAsJsonObject().get("userChannelId").getAsString().equals(r.p[2])) {
                    // Returns right after the removal, so the loop never goes on over the changed
                    // array.
                    channels.remove(channel);
                    return success();
                }
            }
            throw new Fail(404, "not_found");
        });
        // discussion comments, likes, follows
        api("GET", "/posts/([^/]+)/comments", r -> {
            // afterId names the comment whose replies are asked for; without it, the post's own comments
            long parentId = r.q("afterId") != null ? Long.parseLong(r.q("afterId")) : 0;
            // Deleted comments are left out, and a parentId of 0 selects the top-level comments.
            JsonArray list = new JsonArray();
            for (JsonObject c : commentsOf(r, r.p[1])) {
                if (c.get("parentCommentId").getAsLong() == parentId && visible(c)) {
                    list.add(comment(r, c));
                }
            }
            return obj("comments", list);
        });
        api("GET", "/posts/([^/]+)/comments/(\\d+)", r -> {
            JsonObject c = find(commentsOf(r, r.p[1]), "commentId", r.p[2]);
            long parentId = c.get("parentCommentId").getAsLong();
            JsonObject answer = obj("comment", comment(r, c));
            // A reply also carries its parent, looked up among the same post's comments.
            if (parentId != 0) {
                answer.add("parentComment", comment(r, find(commentsOf(r, r.p[1]), "commentId", String.valueOf(parentId))));
            }
            return answer;
        });
        api("POST", "/posts/([^/]+)/comments", r -> {
            List<JsonObject> list = commentsOf(r, r.p[1]);
            // A parentCommentId of 0, or none at all, makes a top-level comment.
            long parentId = r.body.has("parentCommentId") ? r.body.get("parentCommentId").getAsLong() : 0;
            JsonObject c = obj("postId", r.p[1], "commentId", nextId++, "parentCommentId", parentId,
                    "commentText", text(r.body, "commentText"), "commentTextWithEntities", text(r.body, "commentTextWithEntities"),
                    "createdDate", new Date(), "creatorInfo", overview(r.user), "visibilityStatus", "Visible");
            if (parentId != 0) {
                // An unknown parent fails with 404 here, before the comment is stored, though its
                // id has already been taken from the counter.
                JsonObject parent = find(list, "commentId", String.valueOf(parentId));
                parent.addProperty("numberOfReplies", parent.get("numberOfReplies").getAsLong() + 1);
                // The parent's author is notified with copies of the reply and the parent.
                // Replying to one's own comment notifies nobody.
                notifyUser(parent.getAsJsonObject("creatorInfo").get("userId").getAsLong(), r.userId(), "ArticleCommentReply",
                        "replyToComment", obj("postId", r.p[1], "replies", arr(c.deepCopy()), "originalComment", parent.deepCopy()));
            }
            // Every new comment starts with no replies; the count grows as replies arrive.
            c.addProperty("numberOfReplies", 0);
            list.add(c);
            // Each "@[User:ID:" in the entity text notifies member ID. "@[User:3:" notifies user
            // 3, and a member mentioned twice is notified twice.
            Matcher mention = Pattern.compile("@\\[User:(\\d+):").matcher(text(r.body, "commentTextWithEntities"));
            while (mention.find()) {
                notifyUser(Long.parseLong(mention.group(1)), r.userId(), "UserMention", "mention", obj("post",
                        obj("postId", r.p[1], "title", post(r, r.p[1]).get("title")), "originalComment", c.deepCopy()));
            }
            return comment(r, c);
        });
        api("PUT", "/posts/([^/]+)/comments/(\\d+)", r -> {
            // ownComment gives 404 for an unknown comment and 403 unless the caller wrote it.
            JsonObject c = ownComment(r);
            c.add("commentText", r.body.get("commentText"));
            c.add("commentTextWithEntities", r.body.get("commentTextWithEntities"));
            // An edit stamps modifiedDate with the current time.
            c.add("modifiedDate", gson.toJsonTree(new Date()));
            return comment(r, c);
        });
        api("DELETE", "/posts/([^/]+)/comments/(\\d+)", r -> {
            // kept, marked deleted, as the app fetches it again after deleting it
            ownComment(r).addProperty("visibilityStatus", "Deleted");
            return success();
        });
        api("POST", "/posts/([^/]+)/comments/(\\d+)/like", r -> {
            JsonObject c = find(commentsOf(r, r.p[1]), "commentId", r.p[2]);
            List<Long> likes = commentLikes.computeIfAbsent(r.p[2], k -> new ArrayList<>());
            // Each member can like a comment once. The author is notified only on the first like,
            // and not when liking their own comment.
            if (!likes.contains(r.userId())) {
                likes.add(r.userId());
                notifyUser(c.getAsJsonObject("creatorInfo").get("userId").getAsLong(), r.userId(), "ArticleCommentLike",
                        "likeOnComment", obj("postId", r.p[1], "likes", arr(overview(r.user)), "originalComment", c.deepCopy()));
            }
            return success();
        });
        api("DELETE", "/posts/([^/]+)/comments/(\\d+)/like", r -> {
            // r.userId() is a long, which cannot narrow to remove(int), so it is boxed and
            // remove(Object) takes out the caller's like. If the caller never liked the comment,
            // nothing changes.
            commentLikes.computeIfAbsent(r.p[2], k -> new ArrayList<>()).remove(r.userId());
            return success();
        });
        api("POST", "/posts/([^/]+)/follow", r -> {
            String target = post(r, r.p[1]).get("postId").getAsString();
            List<String> followed = follows.computeIfAbsent(r.userId(), k -> new ArrayList<>());
            // Following twice still keeps a single entry.
            if (!followed.contains(target)) {
                followed.add(target);
            }
            return success();
        });
        api("DELETE", "/posts/([^/]+)/follow", r -> {
            // Unfollowing a post that is not followed, or does not exist, changes nothing and
            // still succeeds.
            follows.computeIfAbsent(r.userId(), k -> new ArrayList<>()).remove(r.p[1]);
            return success();
        });
        // categories and subscriptions
        api("GET", "/categories", r -> categoriesFor(r.userId()));
        // The landing page default is the first seeded category.
        api("GET", "/categories/landingPageDefault", r -> categories.get(0));
        api("GET", U + "/categories", r -> categoriesFor(userOf(r, r.p[1])));
        // Replaces the member's subscriptions and answers with the updated list.
        api("PUT", U + "/categories", r -> {
            List<Long> ids = new ArrayList<>();
            for (JsonElement id : r.body.getAsJsonArray("categoryIds")) {
                ids.add(id.getAsLong());
            }
            subscriptions.put(userOf(r, r.p[1]), ids);
            return categoriesFor(userOf(r, r.p[1]));
        });
        // surveys
        api("GET", "/surveys/(\\d+)", r -> {
            // Works on a copy, so the per-member userCompleteDate never lands in the stored
            // survey; a member who has not completed it gets none.
            JsonObject survey = survey(r).deepCopy();
            survey.add("userCompleteDate", gson.toJsonTree(surveyCompletions.get(r.p[1] + "/" + r.userId())));
            return survey;
        });
        api("POST", "/surveys/(\\d+)/answers", r -> {
            survey(r);
            JsonObject answer = r.body.deepCopy();
            answer.addProperty("userId", r.userId());
            // Answers accumulate: sending again adds a new entry rather than replacing the old
            // one.
            surveyAnswers.computeIfAbsent(Long.parseLong(r.p[1]), k -> new ArrayList<>()).add(answer);
            return success();
        });
        api("POST", "/surveys/(\\d+)/complete", r -> {
            survey(r);
            Date completed = new Date();
            // Completing again overwrites the date, so points count once per survey and member.
            surveyCompletions.put(r.p[1] + "/" + r.userId(), completed);
            // Puts the same date on the survey in each of the caller's broadcast notifications
            // that carry it, so those show it as done.
            for (JsonObject n : notificationsOf(r, "me")) {
                JsonObject b = n.getAsJsonObject("broadcast");
                if (b != null && b.has("survey") && b.getAsJsonObject("survey").get("surveyId").getAsString().equals(r.p[1])) {
                    b.getAsJsonObject("survey").add("userCompleteDate", gson.toJsonTree(completed));
                }
            }
            return success();
        });
        // broadcasts and newsletters
        api("GET", "/broadcasts/(\\d+)", r -> broadcastInfo(broadcast(r.p[1])));
        api("GET", "/manager/broadcasts", r -> {
            // manager(r) gives 403 to anyone without canManageCommunity.
            manager(r);
            // newest first, a page of them
            JsonArray list = new JsonArray();
            List<JsonObject> sent = new ArrayList<>(broadcasts.values());
            for (int i = sent.size() - 1; i >= 0; i--) {
                list.add(broadcastInfo(sent.get(i)));
            }
            return obj("broadcasts", page(r, list));
        });
        api("GET", "/manager/broadcasts/(\\d+)", r -> {
            manager(r);
            JsonObject details = broadcast(r.p[1]).deepCopy();
            long id = Long.parseLong(r.p[1]);
            // total is the recipient list fixed when the broadcast was sent.
            details.add("recipients", obj("total", broadcastRecipients.get(id).size()));
            long views = 0;
            long acknowledged = 0;
            for (long userId : broadcastRecipients.get(id)) {
                // A recipient counts as viewed once their notification of the broadcast has left
                // New, and as confirmed when it is Acknowledged. One Read and one Acknowledged
                // among three give views 2 and readConfirmations 1. A deleted notification counts
                // as New.
                String state = stateOfBroadcast(userId, id);
                views += "New".equals(state) ? 0 : 1;
                acknowledged += "Acknowledged".equals(state) ? 1 : 0;
            }
            details.add("stats", obj("views", views, "readConfirmations", acknowledged));
            return details;
        });
        api("GET", "/manager/broadcasts/(\\d+)/recipients", r -> {
            manager(r);
            long id = Long.parseLong(r.p[1]);
            JsonArray list = new JsonArray();
            for (long userId : broadcastRecipients.get(id)) {
                String state = stateOfBroadcast(userId, id);
                // Each flag set to "true" narrows the list. viewed keeps those past New,
                // acknowledged those who acknowledged, viewedPost those with a viewed event on the
                // broadcast's post, sharedPost those with an immediate share of it. With no flags,
                // every recipient is listed.
                if (!("New".equals(state) && isTrue(r, "viewed") || !"Acknowledged".equals(state) && isTrue(r, "acknowledged")
                        || !didWithPost(events, userId, id) && isTrue(r, "viewedPost") || !didWithPost(shares, userId, id) && isTrue(r, "sharedPost"))) {
                    list.add(obj("user", overview(users.get(userId))));
                }
            }
            return obj("recipients", list, "total", list.size());
        });
        api("POST", "/manager/broadcasts", r -> {
            manager(r);
            // The caller is the sender; createBroadcast decides who receives it.
            return broadcastInfo(createBroadcast(r.user, r.body));
        });
        api("POST", "/manager/broadcasts/images", r -> {
            manager(r);
            String name = "broadcast" + (nextId++);
            uploads.put(name, r.raw);
            // A broadcast body names this identifier as imageIdentifier.
            return obj("imageIdentifier", name);
        });
        api("GET", "/newsletters/([^/]+)", r -> {
            if (!newsletters.containsKey(r.p[1])) {
                throw new Fail(404, "not_found");
            }
            return newsletters.get(r.p[1]);
        });
        // search-as-you-type
        api("POST", "/search/typeAhead", r -> {
            // A missing query or type reads as empty text. An empty query matches every title or
            // name.
            String query = text(r.body, "query").toLowerCase(Locale.ROOT);
            String type = text(r.body, "requestType");
            JsonArray results = new JsonArray();
            // Posts match on title only and members on display name; any other type gives no
            // results.
            if ("Post".equals(type)) {
                for (JsonObject p : posts.values()) {
                    if (p.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                        results.add(obj("id", p.get("postId"), "name", p.get("title"), "type", "Post"));
                    }
                }
            } else if ("User".equals(type)) {
                for (JsonObject u : users.values()) {
                    if (u.get("displayName").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                        // The member's id is sent as a string.
                        results.add(obj("id", u.get("id").getAsString(), "name", u.get("displayName"), "email", u.get("email"),
                                "images", u.get("profilePictureImages"), "type", "User"));
                    }
                }
            }
            return obj("results", results);
        });
        // messaging
        api("GET", "/conversations", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : conversations.values()) {
                // Only conversations that include the caller are listed.
                if (isParticipant(c, r.userId())) {
                    JsonArray messages = c.getAsJsonArray("messages");
                    // the others first, the caller last
                    JsonArray participants = new JsonArray();
                    JsonElement caller = null;
                    for (JsonElement p : c.getAsJsonArray("participants")) {
                        if (p.getAsJsonObject().get("userId").getAsLong() == r.userId()) {
                            caller = p;
                        } else {
                            participants.add(p);
                        }
                    }
                    // The caller is appended after the loop, so the caller is last in the list.
                    participants.add(caller);
                    JsonObject summary = obj("conversationId", c.get("conversationId"), "conversationType", "Direct",
                            "messageCount", messages.size(), "participants", participants);
                    // lastMessage is the last one appended; a conversation opened without messages
                    // has none.
                    if (messages.size() > 0) {
                        JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
                        summary.add("lastMessage", obj("messageTextPreview", last.get("messageText"),
                                "conversationMessageId", last.get("conversationMessageId"), "userId", last.get("userId"),
                                "userDisplayName", last.get("userDisplayName"), "createdDate", last.get("createdDate")));
                    }
                    list.add(summary);
                }
            }
            return obj("conversations", list, "total", list.size());
        });
        // Opens the conversation if needed; see conversation().
        api("GET", "/conversations/([^/]+)", r -> conversation(r));
        api("POST", "/conversations/([^/]+)/messages", r -> {
            // The message is stored under the caller's name. currentTime is added only to the
            // answer.
            JsonObject message = addMessage(conversation(r), r.user, text(r.body, "messageText"));
            message.add("currentTime", gson.toJsonTree(new Date()));
            return message;
        });
        // contacts
        api("POST", "/contacts/import", r -> {
            JsonArray results = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("contacts")) {
                JsonObject contact = e.getAsJsonObject().deepCopy();
                String email = text(contact, "email");
                // Checked in this order: a member's email, an invited email, then the domain, all
                // case-sensitive. An unknown address at the community's domain gives Ok, and the
                // same address gives AlreadyInvited once it has been invited.
                contact.addProperty("result", passwords.containsKey(email) ? "AlreadyExists"
                        : invitations.contains(email) ? "AlreadyInvited"
                        : email.endsWith("@" + emailDomain) ? "Ok" : "NotInDomain");
                results.add(contact);
            }
            return obj("contacts", results);
        });
        api("POST", "/contacts/invite", r -> {
            for (JsonElement email : r.body.getAsJsonArray("emails")) {
                // Each email is appended as given; nothing is sent.
                invitations.add(email.getAsString());
            }
            return success();
        });
    }

    // ---- log-in

    /**
     * The directory's answer: the first of this community and the second one that matches.
     */
    private Object answerSphere(Predicate<DsApiStandInServer> match) {
        // The first community tries itself and then the second. The second, whose southwind is
        // null, knows only itself.
        for (DsApiStandInServer community : southwind != null ? List.of(this, southwind) : List.of(this)) {
            if (match.test(community)) {
                return community.sphere;
            }
        }
        throw new Fail(404, "not_found");
    }

    /**
     * The log-in form; its post goes back to /Auth/LogIn with the app's return URL.
     */
    private Object loginPage(Req r, String email, String returnUrl, String message, int status) throws IOException {
        // Double quotes are dropped from the prefilled email and return URL, because both sit
        // inside double-quoted attributes.
        String html = "<!DOCTYPE html><html><head><title>Log in</title></head><body><h1>"
                + sphere.get("name").getAsString() + "</h1>"
                + (message != null ? "<p class=\"error\">" + message + "</p>" : "")
                + "<form method=\"post\" action=\"/Auth/LogIn\">"
                + "<label>User name <input name=\"username\" value=\"" + (email != null ? email.replace("\"", "") : "") + "\"></label>"
                + "<label>Password <input name=\"password\" type=\"password\"></label>"
                + "<input type=\"hidden\" name=\"returnUrl\" value=\"" + (returnUrl != null ? returnUrl.replace("\"", "") : "") + "\">"
                + "<button type=\"submit\">Log in</button></form></body></html>";
        // Sends the page itself with the given status, 200 to show it or 401 after a failed
        // attempt, and returns null.
        send(r.exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    private Object webLogin(Req r) throws IOException {
        // The form arrives URL-encoded in the body, so the query-string parser reads it too.
        Map<String, List<String>> form = parseQuery(new String(r.raw, StandardCharsets.UTF_8));
        String username = form.containsKey("username") ? form.get("username").get(0).trim() : "";
        String password = form.containsKey("password") ? form.get("password").get(0) : "";
        // An empty password never passes, and an unknown user name finds no password. Both re-show
        // the page with 401 and keep the return URL.
        if (password.isEmpty() || !password.equals(passwords.get(username))) {
            return loginPage(r, username, form.containsKey("returnUrl") ? form.get("returnUrl").get(0) : null,
                    "Invalid user name or password.", 401);
        }
        // The password matched, so the user name is a seeded email, and userByEmail finds that
        // member.
        JsonObject login = issueLogin(userByEmail(username));
        // With no return URL, or an empty one, the redirect goes to the app's own scheme.
        String returnUrl = form.containsKey("returnUrl") && !form.get("returnUrl").get(0).isEmpty()
                ? form.get("returnUrl").get(0) : "voicestorm://";
        // Appends with ? or &, depending on whether the URL already has a query, so a URL without
        // one gets "?token=". The expiration is a DATE_FORMAT string, and enc form-encodes every
        // value.
        String location = returnUrl + (returnUrl.contains("?") ? "&" : "?") + "token=" + enc(login.get("token").getAsString())
                + "&expiration=" + enc(login.get("expiration").getAsString())
                + "&refreshToken=" + enc(login.get("refreshToken").getAsString())
                + "&deviceId=" + enc(login.get("deviceId").getAsString());
        r.exchange.getResponseHeaders().set("Location", location);
        // A 302 with no body; send passes -1 for the empty body.
        send(r.exchange, 302, "text/plain", new byte[0]);
        return null;
    }

    /**
     * The provider's page for the member signed in by the app's Fluent_UI_Auth cookie: a form that,
     * posted, links an account of that provider.
     */
    private Object providerPage(Req r) throws IOException {
        // The cookie is checked first, so a request without a valid cookie gets 401 even for an
        // unknown provider.
        JsonObject user = cookieUser(r);
        if (!PROVIDERS.contains(r.p[1])) {
            throw new Fail(404, "not_found");
        }
        // The form has no action, so it posts to this same URL with its query.
        String html = "<!DOCTYPE html><html><head><title>" + r.p[1] + "</title></head><body><form method=\"post\">"
                + "<p>Link the " + r.p[1] + " account of " + user.get("displayName").getAsString() + ".</p>"
                + "<button type=\"submit\">Link</button></form></body></html>";
        send(r.exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /**
     * Links a new account of the provider to the member and redirects to the page's selector (the
     * app's web view takes js-call:...), or else to the app's voicestorm://disposition, with the
     * channel's id after #VoiceStormSocialCallback.
     */
    private Object addChannel(Req r) throws IOException {
        JsonObject user = cookieUser(r);
        if (!PROVIDERS.contains(r.p[1])) {
            throw new Fail(404, "not_found");
        }
        // The new channel takes the next id and is not a sharing default.
        long id = nextId++;
        user.getAsJsonArray("channels").add(obj("userChannelId", id, "displayName", text(user, "firstName") + " on " + r.p[1],
                "provider", r.p[1], "sharable", true, "sharingDefault", false, "status", "Active"));
        // the app encodes the selector twice, so the query holds it encoded once more
        String target = r.q("selector") != null ? URLDecoder.decode(r.q("selector"), StandardCharsets.UTF_8)
                : "voicestorm://" + r.q("disposition");
        // The channel id follows the callback fragment on the redirect, e.g. userChannelId=1005
        // for a channel with id 1005.
        r.exchange.getResponseHeaders().set("Location", target + "#VoiceStormSocialCallback&userChannelId=" + id);
        send(r.exchange, 302, "text/plain", new byte[0]);
        return null;
    }

    private JsonObject cookieUser(Req r) {
        // Reads the cookie named in the pattern as an access token, looked up in the same map as
        // bearer tokens.
        String cookies = r.exchange.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("(?:^|;\\s*)Fluent_UI_Auth=([^;]+)").matcher(cookies != null ? cookies : "");
        Object[] token = m.find() ? accessTokens.get(m.group(1)) : null;
        // Unlike authenticate, an expired token here gives plain unauthorized.
        if (token == null || ((Date) token[1]).before(new Date())) {
            throw new Fail(401, "unauthorized");
        }
        return users.get((Long) token[0]);
    }

    /**
     * Log-in with a refresh token: the verifier must be one this server handed out, answered as
     * Base64(SHA-256(verifier)).
     */
    private Object tokenLogin(Req r) throws Exception {
        // Hashes each verifier handed out and compares the Base64 of the digest with the answer;
        // if several match, the last one wins.
        String answer = text(r.body, "verifier");
        String matched = null;
        for (String verifier : verifiers) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.UTF_8));
            if (Base64.getEncoder().encodeToString(digest).equals(answer)) {
                matched = verifier;
            }
        }
        // The loginToken is a refresh token, and its member's email must equal the body's email,
        // ignoring case.
        Long userId = refreshTokens.get(text(r.body, "loginToken"));
        if (matched == null || userId == null || !users.get(userId).get("email").getAsString().equalsIgnoreCase(text(r.body, "email"))) {
            throw new Fail(401, "login_failed");
        }
        // Success uses up both the verifier and the refresh token, so sending the same pair again
        // gets 401.
        verifiers.remove(matched);
        refreshTokens.remove(text(r.body, "loginToken"));
        // Issues a new access and refresh token pair. Older access tokens stay valid until their
        // hour ends.
        JsonObject login = issueLogin(users.get(userId));
        login.add("user", users.get(userId));
        return login;
    }

    private JsonObject issueLogin(JsonObject user) {
        // Both tokens are random. The access token expires an hour from now; the refresh token has
        // no expiry but works only once.
        String token = randomToken();
        String refreshToken = randomToken();
        Date expiration = new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
        long userId = user.get("id").getAsLong();
        accessTokens.put(token, new Object[]{userId, expiration});
        refreshTokens.put(refreshToken, userId);
        // deviceId comes from the user id, e.g. device-2 for user 2.
        return obj("token", token, "expiration", expiration, "refreshToken", refreshToken, "deviceId", "device-" + userId);
    }

    private String randomToken() {
        // 24 random bytes give 32 characters of URL-safe Base64 without padding.
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Ends an access token's life now, as if its hour were over.
     */
    public void expireToken(String token) {
        // Date(0) lies in the past, so the next call with this token gets access_token_expired.
        accessTokens.get(token)[1] = new Date(0);
    }

    // ---- helpers for the routes

    private JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            // Case is ignored; no match gives 404.
            if (user.get("email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        throw new Fail(404, "not_found");
    }

    private long userOf(Req r, String idOrMe) {
        // "me" stands for the caller; a numeric id must belong to a member, else 404.
        long id = "me".equals(idOrMe) ? r.userId() : Long.parseLong(idOrMe);
        if (!users.containsKey(id)) {
            throw new Fail(404, "not_found");
        }
        return id;
    }

    private static boolean isManager(JsonObject user) {
        // The seed sets canManageCommunity from the manager flag.
        return user.getAsJsonObject("privileges").get("canManageCommunity").getAsBoolean();
    }

    private void manager(Req r) {
        if (!isManager(r.user)) {
            throw new Fail(403, "forbidden");
        }
    }

    private JsonObject overview(JsonObject user) {
        // profilePictureImages is absent until a picture is uploaded, and obj then leaves the
        // field out.
        return obj("userId", user.get("id"), "displayName", user.get("displayName"), "isActive", true,
                "profilePictureImages", user.get("profilePictureImages"));
    }

    private int leaderboard(String id) {
        int board = Integer.parseInt(id);
        // Board ids run from 1 to boardCount; with two divisions, 7 gives 404.
        if (board < 1 || board > boardCount()) {
            throw new Fail(404, "not_found");
        }
        return board;
    }

    /** The community's boards, then one per division. */
    private int boardCount() {
        return LEADERBOARDS.length + divisions.size();
    }

    /** The division whose board this is (a board after the community's own). */
    private JsonObject division(int board) {
        // Board 5 is the first division and board 6 the second.
        return divisions.get(board - LEADERBOARDS.length - 1).getAsJsonObject();
    }

    private String boardTitle(int board) {
        // Titles 1 to 4 come from LEADERBOARDS; later boards take their division's name.
        return board <= LEADERBOARDS.length ? LEADERBOARDS[board - 1]
                : division(board).get("name").getAsString();
    }

    /**
     * A member's points on a leaderboard, from what they did here: the Shares, Comments and Surveys
     * boards count their own kind, the Points board and the divisions' boards all three.
     */
    private long points(long userId, int board) {
        // Board 1 and every division board add all three kinds; boards 2, 3 and 4 count only
        // shares, comments or surveys. Two shares, one comment and the seeded survey make 20 + 5 +
        // 5 = 30 on board 1.
        boolean all = board == 1 || board > LEADERBOARDS.length;
        long points = 0;
        if (all || board == 2) {
            for (JsonObject share : shares) {
                points += share.getAsJsonObject("postUser").get("userId").getAsLong() == userId ? SHARE_POINTS : 0;
            }
        }
        if (all || board == 3) {
            // Every stored comment counts, including those marked Deleted.
            for (List<JsonObject> list : comments.values()) {
                for (JsonObject c : list) {
                    points += c.getAsJsonObject("creatorInfo").get("userId").getAsLong() == userId ? COMMENT_POINTS : 0;
                }
            }
        }
        if (all || board == 4) {
            for (String done : surveyCompletions.keySet()) {
                // The key must end in "/" plus the user id, so "1/2" counts for user 2 but not for
                // user 12.
                if (done.endsWith("/" + userId)) {
                    // The survey id is the part of the key before the slash.
                    points += surveys.get(Long.parseLong(done.split("/")[0])).getAsJsonObject("settings").get("pointsAwarded").getAsLong();
                }
            }
        }
        return points;
    }

    private JsonArray rankings(int board) {
        // a division's board ranks only that division's members
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonObject user : users.values()) {
            // Community boards rank every member; a division board ranks only members whose
            // divisionIds hold its id.
            if (board <= LEADERBOARDS.length || user.getAsJsonArray("divisionIds").contains(
                    division(board).get("divisionId"))) {
                sorted.add(user);
            }
        }
        // Highest points first. List.sort is stable, so ties keep member id order and get
        // consecutive ranks rather than a shared one.
        sorted.sort((a, b) -> Long.compare(points(b.get("id").getAsLong(), board), points(a.get("id").getAsLong(), board)));
        JsonArray list = new JsonArray();
        for (int i = 0; i < sorted.size(); i++) {
            // Ranks start at 1, and each row's points are worked out again.
            list.add(obj("leaderboardId", board, "points", points(sorted.get(i).get("id").getAsLong(), board), "rank", i + 1,
                    "title", boardTitle(board), "user", sorted.get(i)));
        }
        return list;
    }

    /**
     * Gives a user a new notification of what another member did: the type's payload under its
     * field. Members are not told of what they did themselves, nor of names that are no member.
     */
    private void notifyUser(long userId, long actorId, String type, String field, JsonObject payload) {
        if (userId != actorId && users.containsKey(userId)) {
            // Each notification takes the next id as its only id and starts as New with Normal
            // priority.
            JsonObject n = obj("notificationIds", arr(nextId++), "groupedCreatedDate", new Date(), "notificationType", type,
                    "priority", "Normal", "state", "New", "readConfirmationRequested", false);
            n.add(field, payload);
            notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(n);
        }
    }

    /** Whether a comment is shown: a deleted one is kept, marked Deleted. */
    private static boolean visible(JsonObject comment) {
        return comment.get("visibilityStatus").getAsString().equals("Visible");
    }

    /** Whether the notification is of a broadcast scheduled for later, not yet delivered. */
    private boolean scheduled(JsonObject notification) {
        // Parses the stored date through the same Gson format. Only a broadcast given a
        // scheduledDate can lie ahead of now.
        return gson.fromJson(notification.get("groupedCreatedDate"), Date.class).after(new Date());
    }

    private List<JsonObject> notificationsOf(Req r, String idOrMe) {
        // Creates and keeps an empty list on first read; userOf gives 404 for an unknown member.
        return notifications.computeIfAbsent(userOf(r, idOrMe), k -> new ArrayList<>());
    }

    private JsonObject notification(Req r, String idOrMe, String id) {
        for (JsonObject n : notificationsOf(r, idOrMe)) {
            // Ids are compared as strings, so the id in the path must be written exactly as
            // stored.
            if (n.getAsJsonArray("notificationIds").get(0).getAsString().equals(id)) {
                return n;
            }
        }
        throw new Fail(404, "not_found");
    }

    private Object setState(JsonObject notification, String state) {
        notification.addProperty("state", state);
        // Any state other than New stamps the read date; going back to New keeps the old one.
        if (!"New".equals(state)) {
            notification.add("groupedReadDate", gson.toJsonTree(new Date()));
        }
        if ("Acknowledged".equals(state)) {
            notification.add("readConfirmationDate", gson.toJsonTree(new Date()));
        }
        return success();
    }

    private String stateOfBroadcast(long userId, long broadcastId) {
        // The member's first notification of that broadcast decides the state. Having none, e.g.
        // after a deletion, counts as New.
        for (JsonObject n : notifications.getOrDefault(userId, new ArrayList<>())) {
            if (n.has("broadcast") && n.getAsJsonObject("broadcast").get("broadcastId").getAsLong() == broadcastId) {
                return n.get("state").getAsString();
            }
        }
        return "New";
    }

    private static boolean isTrue(Req r, String name) {
        // Only the exact text "true" counts.
        return "true".equals(r.q(name));
    }

    /**
     * Whether the user viewed (an event) or shared (a share) a post attached to the broadcast.
     */
    private boolean didWithPost(List<JsonObject> list, long userId, long broadcastId) {
        // A broadcast without a post has an empty posts array and never matches.
        for (JsonElement post : broadcasts.get(broadcastId).getAsJsonArray("posts")) {
            for (JsonObject o : list) {
                // Shares carry the user under postUser, events carry it directly. An entry without
                // an event field, i.e. a share, counts as it is; an event counts only when it is
                // viewed.
                JsonElement user = o.has("postUser") ? o.getAsJsonObject("postUser").get("userId") : o.get("userId");
                if (text(o, "postId").equals(text(post.getAsJsonObject(), "postId")) && user.getAsLong() == userId
                        && (!o.has("event") || "viewed".equals(text(o, "event")))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject preferences(long userId) {
        // Two defaults, both enabled, are created on first read and then kept.
        return notificationPreferences.computeIfAbsent(userId, k -> obj("preferences", arr(
                obj("id", "broadcasts", "category", "Mobile", "displayName", "Broadcasts",
                        "description", "Messages from your managers", "enabled", true),
                obj("id", "comments", "category", "Email", "displayName", "Replies to my comments",
                        "description", "When someone replies to you", "enabled", true))));
    }

    private JsonObject post(Req r, String postId) {
        JsonObject post = posts.get(postId);
        if (post == null) {
            throw new Fail(404, "not_found");
        }
        return post;
    }

    /**
     * Posts newest first (by publish date, then the later posted), in one category or all.
     */
    private JsonArray postList(Req r, Long categoryId) {
        List<String> ids = new ArrayList<>(posts.keySet());
        // Sorts oldest first and then walks backwards. The sort is stable over creation order, so
        // posts with equal dates come out later-posted first, and the two seeded posts of
        // yesterday follow the three made at seeding.
        ids.sort(Comparator.comparing((String id) -> gson.fromJson(posts.get(id).get("publishDate"), Date.class)));
        JsonArray list = new JsonArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            // A category filter keeps only the posts whose category list holds the id.
            if (categoryId == null || postCategories.get(ids.get(i)).contains(categoryId)) {
                list.add(seenBy(r, posts.get(ids.get(i))));
            }
        }
        return list;
    }

    /**
     * The post as the asking user sees it: liked when the user follows it, with its comment count.
     */
    private JsonObject seenBy(Req r, JsonObject post) {
        // Works on a copy, so the caller's flags and counts never get into the stored post.
        JsonObject seen = post.deepCopy();
        String postId = post.get("postId").getAsString();
        seen.addProperty("isLikedByUser", follows.getOrDefault(r.userId(), new ArrayList<>()).contains(postId));
        // Counts only Visible comments, replies included, because all of a post's comments sit in
        // one list.
        seen.getAsJsonObject("statistics").addProperty("commentCount", comments.getOrDefault(postId, new ArrayList<>()).stream()
                .filter(DsApiStandInServer::visible).count());
        return seen;
    }

    private static JsonArray page(Req r, JsonArray all) {
        // offset, or else recordIndex, picks the first item; limit, or else maxResults, picks the
        // count; the default is everything. Five items with offset 3 and limit 10 give items 3 and
        // 4.
        int offset = r.q("offset") != null ? Integer.parseInt(r.q("offset"))
                : r.q("recordIndex") != null ? Integer.parseInt(r.q("recordIndex")) : 0;
        String limitText = r.q("limit") != null ? r.q("limit") : r.q("maxResults");
        int limit = limitText != null ? Integer.parseInt(limitText) : all.size();
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private void setImage(JsonObject post, String url) {
        // Replaces any earlier images, with only the original size.
        post.add("images", obj("original", obj("url", url, "mimeType", "image/jpeg", "width", 1024, "height", 768)));
    }

    private JsonArray channels(JsonObject user, JsonObject body) {
        JsonArray list = new JsonArray();
        // Only the caller's own channels can be chosen; ids of other members' channels are
        // ignored.
        JsonArray ids = body.has("userChannelIds") ? body.getAsJsonArray("userChannelIds") : new JsonArray();
        for (JsonElement channel : user.getAsJsonArray("channels")) {
            if (ids.contains(channel.getAsJsonObject().get("userChannelId"))) {
                list.add(obj("displayName", channel.getAsJsonObject().get("displayName"),
                        "provider", channel.getAsJsonObject().get("provider"), "statistics", obj("shareCount", 1)));
            }
        }
        return list;
    }

    private List<JsonObject> commentsOf(Req r, String postId) {
        // Checks the post first, so an unknown post gives 404; its comment list is created on
        // first use.
        post(r, postId);
        return comments.computeIfAbsent(postId, k -> new ArrayList<>());
    }

    private JsonObject comment(Req r, JsonObject stored) {
        // Puts the per-caller like figures and the server's current time on a copy.
        JsonObject c = stored.deepCopy();
        List<Long> likes = commentLikes.getOrDefault(c.get("commentId").getAsString(), new ArrayList<>());
        c.addProperty("numberOfLikes", likes.size());
        c.addProperty("isLikedByUser", likes.contains(r.userId()));
        c.add("currentTime", gson.toJsonTree(new Date()));
        return c;
    }

    private JsonObject ownComment(Req r) {
        JsonObject c = find(commentsOf(r, r.p[1]), "commentId", r.p[2]);
        if (c.getAsJsonObject("creatorInfo").get("userId").getAsLong() != r.userId()) {
            throw new Fail(403, "forbidden");
        }
        return c;
    }

    private JsonObject categoriesFor(long userId) {
        // Subscription flags come from the member's own list; no entry means no category is
        // subscribed.
        List<Long> subscribed = subscriptions.getOrDefault(userId, new ArrayList<>());
        JsonArray list = new JsonArray();
        for (JsonElement category : categories) {
            JsonObject c = category.getAsJsonObject().deepCopy();
            c.addProperty("isSubscribed", subscribed.contains(c.get("id").getAsLong()));
            list.add(c);
        }
        // The landing page default is category 1 for everyone.
        return obj("categories", list, "landingPageDefaultCategory", 1, "enableCategorySubscription", true,
                "requireSubscriptionSelection", false, "subscriptionPrompt", "Pick the topics you follow");
    }

    private JsonObject survey(Req r) {
        // The survey id is the route's first group.
        JsonObject survey = surveys.get(Long.parseLong(r.p[1]));
        if (survey == null) {
            throw new Fail(404, "not_found");
        }
        return survey;
    }

    private JsonObject broadcast(String id) {
        JsonObject b = broadcasts.get(Long.parseLong(id));
        if (b == null) {
            throw new Fail(404, "not_found");
        }
        return b;
    }

    private JsonObject broadcastInfo(JsonObject b) {
        // surveyIds is left out when the broadcast has no survey, because obj skips nulls.
        return obj("id", b.get("id"), "headline", b.get("headline"), "customMessage", b.get("customMessage"),
                "senderInfo", b.get("senderInfo"), "sentDate", b.get("sentDate"), "priority", b.get("priority"),
                "posts", b.get("posts"), "surveyIds", b.get("surveyIds"));
    }

    /**
     * Stores a broadcast and gives each recipient a new notification of it: the listed users, else
     * the members of the listed divisions, else the manager's reports (DirectReports: direct ones,
     * ExtendedReports: all the way down, FullOrganization: those and the manager), else everyone.
     */
    private JsonObject createBroadcast(JsonObject sender, JsonObject body) {
        // Each of the body's recipient filters is optional; a missing one counts as empty.
        JsonArray userIds = body.has("userIds") ? body.getAsJsonArray("userIds") : new JsonArray();
        JsonArray divisionIds = body.has("divisionIds") ? body.getAsJsonArray("divisionIds") : new JsonArray();
        JsonObject hierarchy = body.has("organizationalHierarchy") ? body.getAsJsonObject("organizationalHierarchy") : null;
        long id = nextId++;
        // A scheduledDate becomes both the sent date and the date of every notification, and
        // scheduled() keeps those hidden until it passes.
        Date sent = body.has("scheduledDate") ? gson.fromJson(body.get("scheduledDate"), Date.class) : new Date();
        // headline and customMessage may also arrive as title and message. A negative senderId
        // leaves senderInfo out, and priority defaults to Normal.
        JsonObject b = obj("id", id, "headline", body.has("headline") ? body.get("headline") : body.get("title"),
                "customMessage", body.has("customMessage") ? body.get("customMessage") : body.get("message"),
                "senderInfo", body.has("senderId") && body.get("senderId").getAsLong() < 0 ? null : overview(sender), "sentDate", sent, "priority", body.has("priority") ? body.get("priority") : "Normal",
                "posts", new JsonArray(),
                "images", new JsonObject(), "readConfirmationRequested", body.has("requireAcknowledgement")
                        && body.get("requireAcknowledgement").getAsBoolean());
        // Only an existing post is attached, and only its summary fields.
        if (body.has("postId") && posts.containsKey(body.get("postId").getAsString())) {
            JsonObject p = posts.get(body.get("postId").getAsString());
            b.getAsJsonArray("posts").add(obj("postId", p.get("postId"), "title", p.get("title"), "provider", p.get("provider"),
                    "images", p.get("images"), "sharable", p.get("sharable"), "postType", p.get("postType")));
        }
        if (body.has("imageIdentifier")) {
            // The image URL is built from the identifier that the image upload returned.
            b.add("images", obj("original", obj("url", getDirectoryUrl() + "/files/" + body.get("imageIdentifier").getAsString())));
        }
        // The broadcast lists the divisions it was sent to: those of the body's ids that exist.
        if (divisionIds.size() > 0) {
            b.add("divisions", new JsonArray());
            for (JsonElement division : divisions) {
                if (divisionIds.contains(division.getAsJsonObject().get("divisionId"))) {
                    b.getAsJsonArray("divisions").add(division);
                }
            }
        }
        // An unknown survey id attaches nothing.
        JsonObject survey = body.has("surveyId") ? surveys.get(body.get("surveyId").getAsLong()) : null;
        if (survey != null) {
            b.add("surveyIds", arr(survey.get("surveyId")));
        }
        // A newsletter is likewise linked only if it is stored.
        if (body.has("newsletterId") && newsletters.containsKey(body.get("newsletterId").getAsString())) {
            JsonObject n = newsletters.get(body.get("newsletterId").getAsString());
            b.add("newsletter", obj("newsletterId", n.get("newsletterId"), "title", n.get("title")));
        }
        broadcasts.put(id, b);
        List<Long> recipients = new ArrayList<>();
        for (long userId : users.keySet()) {
            boolean inDivision = false;
            // inDivision is true when any of the member's divisions is among divisionIds.
            for (JsonElement division : users.get(userId).getAsJsonArray("divisionIds")) {
                inDivision |= divisionIds.contains(division);
            }
            // The first non-empty filter decides: user ids, then divisions, then the hierarchy,
            // else everyone. With managerId 1 in the first community, DirectReports and
            // ExtendedReports reach users 2 and 3, and FullOrganization reaches users 1, 2 and 3.
            if (userIds.size() > 0 ? userIds.contains(gson.toJsonTree(userId)) : divisionIds.size() > 0 ? inDivision
                    : hierarchy == null || (userId == hierarchy.get("managerId").getAsLong() ? "FullOrganization".equals(text(hierarchy, "searchType"))
                    : reportsTo(userId, hierarchy.get("managerId").getAsLong(), "DirectReports".equals(text(hierarchy, "searchType"))))) {
                recipients.add(userId);
                // Each recipient's notification takes a new id after the broadcast's and carries
                // its own copy of the survey, so completing it can be marked per member.
                notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(obj("notificationIds", arr(nextId++),
                        "groupedCreatedDate", sent, "notificationType", "ArticleBroadcast", "priority", b.get("priority"), "state", "New",
                        "readConfirmationRequested", b.get("readConfirmationRequested"),
                        "broadcast", obj("broadcastId", id, "headline", b.get("headline"), "customMessage", b.get("customMessage"),
                                "senderInfo", b.get("senderInfo"), "images", b.get("images"), "newsletter", b.get("newsletter"),
                                "post", b.getAsJsonArray("posts").size() > 0 ? b.getAsJsonArray("posts").get(0) : null,
                                "survey", survey != null ? survey.deepCopy() : null)));
            }
        }
        // The manager's statistics and recipient lists read this fixed list.
        broadcastRecipients.put(id, recipients);
        return b;
    }

    /**
     * Whether the user reports to the manager: directly, or (not direct) through other managers.
     */
    private boolean reportsTo(long userId, long managerId, boolean direct) {
        JsonObject user = users.get(userId);
        // A member without managerId, i.e. a manager, reports to no one.
        if (!user.has("managerId")) {
            return false;
        }
        long manager = user.get("managerId").getAsLong();
        // direct checks only the immediate manager; otherwise the check climbs the managerId
        // chain. User 3 reports to user 1 directly.
        return manager == managerId || !direct && reportsTo(manager, managerId, false);
    }

    private static boolean isParticipant(JsonObject conversation, long userId) {
        // Matches on each participant's userId.
        for (JsonElement p : conversation.getAsJsonArray("participants")) {
            if (p.getAsJsonObject().get("userId").getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A conversation between the caller and a user is named "userA-userB" (lower id first) and is
     * opened on first use.
     */
    private JsonObject conversation(Req r) {
        // A new conversation is built in memory but stored only after the caller is found among
        // its two participants, so a request from anyone else leaves nothing behind.
        JsonObject c = conversations.get(r.p[1]);
        if (c == null) {
            c = newConversation(r.p[1]);
        }
        if (!isParticipant(c, r.userId())) {
            throw new Fail(403, "forbidden");
        }
        conversations.putIfAbsent(r.p[1], c);
        // Every message and the conversation get the same current time, written into the stored
        // objects.
        JsonElement now = gson.toJsonTree(new Date());
        for (JsonElement message : c.getAsJsonArray("messages")) {
            message.getAsJsonObject().add("currentTime", now);
        }
        c.add("currentTime", now);
        // total is the number of messages.
        c.addProperty("total", c.getAsJsonArray("messages").size());
        return c;
    }

    private JsonObject newConversation(String id) {
        // The id must be two numbers joined by a dash, both of them members, else 404.
        // Participants are listed in the id's order.
        Matcher m = Pattern.compile("(\\d+)-(\\d+)").matcher(id);
        if (!m.matches() || !users.containsKey(Long.parseLong(m.group(1))) || !users.containsKey(Long.parseLong(m.group(2)))) {
            throw new Fail(404, "not_found");
        }
        JsonArray participants = new JsonArray();
        for (int g = 1; g <= 2; g++) {
            JsonObject u = users.get(Long.parseLong(m.group(g)));
            participants.add(obj("userId", u.get("id"), "firstName", u.get("firstName"), "fullName", u.get("displayName"), "isActive", true));
        }
        return obj("conversationId", id, "conversationType", "Direct", "participants", participants, "messages", new JsonArray());
    }

    private JsonObject addMessage(JsonObject conversation, JsonObject user, String text) {
        // The message id is a string from the counter, and the message is dated now.
        JsonObject message = obj("conversationId", conversation.get("conversationId"), "conversationMessageId", String.valueOf(nextId++),
                "userId", user.get("id"), "userDisplayName", user.get("displayName"), "messageText", text, "createdDate", new Date());
        conversation.getAsJsonArray("messages").add(message);
        return message;
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) {
            // Fields are compared as strings, so a number matches its decimal text. The first
            // match wins; none gives 404.
            if (o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        throw new Fail(404, "not_found");
    }

    private static JsonArray select(List<JsonObject> list, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonObject o : list) {
            // Like find, but collects every match and never fails.
            if (o.get(field).getAsString().equals(value)) {
                found.add(o);
            }
        }
        return found;
    }

    private static String text(JsonObject o, String field) {
        // A missing field or a JSON null reads as an empty string.
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private JsonObject success() {
        return obj("success", true);
    }

    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        // Arguments alternate name and value. A null value leaves its field out, so optional
        // fields are simply absent.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                // Values that are not JSON yet go through gson, so Dates become DATE_FORMAT
                // strings and numbers stay numbers.
                o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : gson.toJsonTree(pairs[i + 1]));
            }
        }
        return o;
    }

    private JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            // Unlike obj, a null item is kept, as the JSON null that toJsonTree gives.
            a.add(item instanceof JsonElement ? (JsonElement) item : gson.toJsonTree(item));
        }
        return a;
    }

    private String base(Req r) {
        // Gives the http address whichever server took the request, so files named in https
        // answers are still fetched over http.
        return getDirectoryUrl();
    }

    /**
     * Where video uploads go: the same routes over https, as the app's uploader takes only https.
     * Started on first use, with a certificate for localhost that signs itself (made by the JDK's
     * keytool); a device that uploads here must trust it.
     */
    private String uploadBase() throws Exception {
        // Made once, on the first video upload, and reused after that.
        if (https == null) {
            File store = File.createTempFile("stand-in", ".p12");
            // createTempFile supplies only a unique name; the empty file it makes is removed so
            // that keytool creates the store itself.
            store.delete();
            store.deleteOnExit();
            // Has the JDK's own keytool make an RSA key pair and a self-signed certificate for
            // localhost, valid for two days, in a PKCS12 store.
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stand-in")
                    .redirectErrorStream(true).start();
            // Reads the tool's output to the end so it cannot stall on a full pipe before waitFor.
            keytool.getInputStream().readAllBytes();
            keytool.waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "stand-in".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "stand-in".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            // Serving needs only key managers; null trust managers and a null random take the
            // defaults.
            tls.init(keyManagers.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            // Uses the same handle, so the https server shares this instance's routes and state.
            https.createContext("/", this::handle);
            https.start();
        }
        return "https://localhost:" + https.getAddress().getPort();
    }

    // ---- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // handle is synchronized on the instance, so requests over http and https run one at a
        // time and the shared maps change under one lock. Each community has its own lock.
        try {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                // A path that matches only under another method moves on to the next route, and
                // ends in 404 if no route fits.
                if (!route.method.equals(exchange.getRequestMethod()) || !m.matches()) {
                    continue;
                }
                Req req = new Req();
                req.exchange = exchange;
                // p[0] is the whole path, then each group.
                req.p = new String[m.groupCount() + 1];
                for (int g = 0; g <= m.groupCount(); g++) {
                    req.p[g] = m.group(g);
                }
                // The raw query is split before decoding, so an encoded & inside a value stays
                // inside it.
                req.query = parseQuery(exchange.getRequestURI().getRawQuery());
                // The body is read for every matched route and kept raw for uploads and forms.
                req.raw = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                // JSON is parsed only for that content type and a non-empty body. A body that is
                // not a JSON object throws and ends in 500.
                if (type != null && type.startsWith("application/json") && req.raw.length > 0) {
                    req.body = new JsonParser().parse(new String(req.raw, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                // Every api route needs a token except those whose pattern contains "/auth/",
                // namely the verifier and the token log-in.
                if (route.auth && !route.pattern.pattern().contains("/auth/")) {
                    req.user = authenticate(exchange);
                    // A pending member may use only the path /users/me itself and the
                    // usageCompliance call. Any other path, /users/me/image included, gets 403
                    // with the policy text under data.CustomMessages.
                    if (policyPending.contains(req.userId())
                            && !path.matches("/api/v1/users/me(/usageCompliance)?")) {
                        throw new Fail(403, "usage_compliance_required", obj("CustomMessages",
                                "Usage policy of " + sphere.get("name").getAsString()
                                        + ": share only what the community publishes, and keep customer data private."));
                    }
                }
                Object result = route.action.run(req);
                // A null result means the action has already sent its own response.
                if (result != null) {
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            // No route matched.
            throw new Fail(404, "not_found");
        } catch (Fail f) {
            // data goes into the body only when it is not null.
            send(exchange, f.status, "application/json; charset=utf-8",
                    gson.toJson(obj("code", f.code, "data", f.data)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any other exception is printed and answered with 500 and the code server_error.
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    gson.toJson(obj("code", "server_error")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        // The token follows "Bearer " (7 characters). No header, another scheme or an unknown
        // token all give unauthorized.
        Object[] token = header != null && header.startsWith("Bearer ") ? accessTokens.get(header.substring(7)) : null;
        if (token == null) {
            throw new Fail(401, "unauthorized");
        }
        // A known token past its expiry gives access_token_expired instead.
        if (((Date) token[1]).before(new Date())) {
            throw new Fail(401, "access_token_expired");
        }
        return users.get((Long) token[0]);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpExchange takes -1 as "no body" and 0 as a chunked body of unknown length, so an
        // empty body is sent as -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // Reads to the end of the stream in 8 KB chunks.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    static Map<String, List<String>> parseQuery(String query) {
        Map<String, List<String>> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            // Splits pairs on & and decodes names and values as form data, so + becomes a space.
            // "id=1&id=2&x" gives id → [1, 2] and x → [""].
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return map;
    }

    private static String enc(String value) {
        // Form encoding: a space becomes + and a colon becomes %3A.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

}
