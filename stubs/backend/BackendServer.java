/*
 * Stand-in for the app's backend (not the real server): a small HTTP server that keeps its state
 * in memory (users, sessions, posts, marks and their likes, comments, follows, favorites, blocks,
 * tag subscriptions, notifications, uploaded files) and answers the calls of utils/ServerFunction
 * with the JSON the app's domain classes parse ("code" 1 = success).
 * The app's URLs stay http://api.pelvibex.com/...: point Java's http.proxyHost/http.proxyPort at
 * this server and it serves each request by its path (the host is ignored).
 * Run:   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar backend.BackendServer 8080
 *        then start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080
 * Tests: BackendServer.start(0), getPort(), stop().
 * Editorial content that no call creates (config switches, tag groups, hot and default tags,
 * banners, topics, the default avatar a new user gets) is read from seed.json beside this file;
 * its images are small solid PNGs made at start and served under /files/ like uploads.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer implements HttpHandler {

    /** Answer codes besides 1; 4013 and 4016 are the ones the app tests. */
    public static final int BAD_REQUEST = 4002, NOT_YOURS = 4003, NOT_FOUND = 4004, TAKEN = 4005,
            NO_SESSION = 4010, BAD_REFRESH_TOKEN = 4013, SESSION_EXPIRED = 4016, NOT_VERIFIABLE = 4020;
    static final long SESSION_SECONDS = 7 * 24 * 3600;
    static final int PAGE = 10;
    /** Where uploaded keys (photos, avatars, covers) and the seed's images are served from. */
    static final String FILES = "http://api.pelvibex.com/files/";

    /** Method, path, handler, session: "must" (4010 without one), "may" (guest allowed) or "none". */
    private static final String[][] ROUTES = {
            {"POST", "/v1/authenticate/mobile/android", "login", "none"},
            {"POST", "/v1/authenticate/(wechat|weibo|qq)", "socialLogin", "none"},
            {"GET", "/v1/checkSessionToken", "checkSession", "must"},
            {"PUT", "/v1/user/(\\d+)/refreshToken", "refreshToken", "none"},
            {"GET", "/v1/authenticate/imtoken", "imToken", "must"},
            {"GET", "/v1/config/([^/]+)", "config", "may"},
            {"GET", "/v1/account/list", "accounts", "must"},
            {"POST", "/v1/account/link/mobile/mob", "linkMobile", "must"},
            {"POST", "/v1/account/link/(wechat|weibo|qq)", "link", "must"},
            {"DELETE", "/v1/account/link/(wechat|weibo|qq)", "unlink", "must"},
            {"POST", "/v1/feedback", "feedback", "must"},
            {"GET", "/v4/homefeeds", "homeFeeds", "may"},
            {"GET", "/v1/followingFeeds", "followingFeeds", "must"},
            {"GET", "/v1/post/(\\d+)", "postInfo", "may"},
            {"DELETE", "/v[13]/post/(\\d+)", "postDelete", "must"},
            {"GET", "/v1/post/(\\d+)/marks/(\\d+)", "postMarks", "may"},
            {"POST", "/v1/post/(\\d+)/unlike", "postUnlike", "must"},
            {"POST", "/v1/post/(\\d+)/report", "postReport", "must"},
            {"POST", "/v1/post/(\\d+)/favorite", "favorite", "must"},
            {"DELETE", "/v1/post/(\\d+)/favorite", "unfavorite", "must"},
            {"GET", "/v1/user/favorites", "favorites", "must"},
            {"POST", "/v1/post/(\\d+)/mark", "addMark", "must"},
            {"GET", "/v1/mark/(\\d+)", "markInfo", "may"},
            {"DELETE", "/v1/mark/(\\d+)", "markDelete", "must"},
            {"GET", "/v1/mark/(\\d+)/likes", "markLikes", "may"},
            {"POST", "/v1/mark/(\\d+)/like", "markLike", "must"},
            {"DELETE", "/v1/mark/(\\d+)/like", "markUnlike", "must"},
            {"GET", "/v1/mark/(\\d+)/comment", "markComments", "may"},
            {"POST", "/v1/mark/(\\d+)/comment", "markComment", "must"},
            {"DELETE", "/v1/comment/(\\d+)", "commentDelete", "must"},
            {"GET", "/v3/post/(\\d+)/comments", "postComments", "may"},
            {"POST", "/v3/post/(\\d+)/comment", "postComment", "must"},
            {"DELETE", "/v3/post/comment/(\\d+)", "commentDelete", "must"},
            {"POST", "/v1/user/(\\d+)/follow", "follow", "must"},
            {"DELETE", "/v1/user/(\\d+)/follow", "unfollow", "must"},
            {"GET", "/v1/user/(\\d+)/following/(\\d+)", "followingList", "may"},
            {"GET", "/v1/user/(\\d+)/followers/(\\d+)", "followersList", "may"},
            {"POST", "/v1/user/(\\d+)/block", "block", "must"},
            {"DELETE", "/v1/user/(\\d+)/block", "unblock", "must"},
            {"POST", "/v1/user/(\\d+)/report", "userReport", "must"},
            {"PUT", "/v1/user/(avatar|cover|nickname)", "userUpdate", "must"},
            {"POST", "/v1/(\\d+)/intro", "intro", "must"},
            {"GET", "/v1/user/suggest", "suggest", "must"},
            {"GET", "/v1/post/uploadToken", "uploadToken", "must"},
            {"POST", "/v3/post", "publish", "must"},
            {"GET", "/v1/user/(\\d+)", "userInfo", "may"},
            {"GET", "/v3/user/(\\d+)/posts", "userPosts", "may"},
            {"GET", "/v1/user/(\\d+)/tags", "userTags", "may"},
            {"GET", "/v2/notification/counts?", "unread", "must"},
            {"GET", "/v[12]/notification", "notifications", "must"},
            {"GET", "/v2/notification/(like|mark|follow|comment)", "notifications", "must"},
            {"GET", "/v1/explore/hot", "exploreHot", "may"},
            {"GET", "/v1/tag/hot", "hotTags", "may"},
            {"GET", "/v3/search/groups", "groups", "may"},
            {"GET", "/v3/search/group/(\\d+)/tags", "groupTags", "may"},
            {"GET", "/v3/search/group/(\\d+)/photos", "groupPhotos", "may"},
            {"GET", "/v3/search/new/user/post", "newUserPosts", "may"},
            {"GET", "/v3/search/tag/([^/]+)/photo", "tagPhotos", "may"},
            {"GET", "/v1/search/tag/([^/]+)", "tagPhotos", "may"},
            {"GET", "/v3/search/post/info/([^/]+)", "tagInfo", "may"},
            {"GET", "/v3/search/post/([^/]+)", "tagPosts", "may"},
            {"GET", "/v1/search/topsearch/([^/]*)", "topSearch", "may"},
            {"GET", "/v1/search/recommend", "searchRecommend", "may"},
            {"GET", "/v1/search/recommend/userinfo", "topUsers", "may"},
            {"GET", "/v1/tag/([^/]+)/subscribe", "tagSubscribed", "may"},
            {"POST", "/v1/tag/(\\d+)/subscribe", "subscribe", "must"},
            {"DELETE", "/v1/tag/(\\d+)/subscribe", "unsubscribe", "must"},
            {"GET", "/v3/recommend/(banner|tagbanner)", "banners", "may"},
            {"GET", "/v3/recommend/topics", "topics", "may"},
            {"GET", "/v3/recommend/topic/(\\d+)", "topic", "may"},
            {"GET", "/v3/recommend/posts", "recommendPosts", "may"},
            {"GET", "/v1/rank/(today|likes)", "rankUsers", "may"},
            {"GET", "/v1/rank/tag/(\\d+)", "rankTags", "may"},
            {"GET", "/v1/welcome/tags", "welcomeTags", "may"},
            {"POST", "/v1/welcome/preference", "preference", "must"},
    };
    private static final Pattern[] PATTERNS = new Pattern[ROUTES.length];
    static {
        for (int i = 0; i < ROUTES.length; i++) {
            PATTERNS[i] = Pattern.compile(ROUTES[i][1]);
        }
    }

    static class User {
        int id, joined;
        String mobile, nickname, imToken, avatar = "", intro = "", cover = "";
        /** Kept in the order they were made: lists show the newest first. */
        Set<Integer> following = new LinkedHashSet<Integer>(), followers = new LinkedHashSet<Integer>();
        Set<Integer> hiddenPosts = new HashSet<Integer>(), blocked = new HashSet<Integer>();
        Set<Integer> subscriptions = new LinkedHashSet<Integer>();
        /** Post id -> when it was made a favorite. */
        Map<Integer, Integer> favorites = new LinkedHashMap<Integer, Integer>();
        /** Provider (mobile, wechat, weibo, qq) -> the linked id. */
        Map<String, String> accounts = new HashMap<String, String>();
    }

    static class Session {
        User user;
        String token, refresh;
        long expires;
    }

    static class Post {
        int id, created;
        User user;
        String type, content, description, place = "";
        List<Mark> marks = new ArrayList<Mark>();
        /** A text post's (topic's) own comments; photo posts are commented on through their marks. */
        List<Comment> comments = new ArrayList<Comment>();
    }

    static class Mark {
        int id, created;
        Post post;
        User user;
        String tag;
        /** Liker id -> when the like was given. */
        Map<Integer, Integer> likers = new LinkedHashMap<Integer, Integer>();
        List<Comment> comments = new ArrayList<Comment>();
    }

    static class Comment {
        int id, created;
        User user, replyTo;
        String content, place;
        Post post;
        Mark mark;
    }

    static class Tag {
        int id, group;
        String name, image = "";
    }

    /** type: LIKE, MARK, FOLLOW, COMMENT, REPLY, POST_COMMENT or POST_REPLY. */
    static class Note {
        int created;
        boolean read;
        User to, from;
        String type;
        Post post;
        Mark mark;
    }

    /** One request: the path's groups, query, JSON body and the caller (null for a guest). */
    static class Req {
        Matcher path;
        Map<String, String> query = new HashMap<String, String>();
        JsonObject body;
        String token;
        User user;

        int id() {
            return Integer.parseInt(path.group(1));
        }

        /** A path part as the app sent it, URL-encoded (a tag name may hold "/" as %2F). */
        String arg(int i) {
            try {
                return URLDecoder.decode(path.group(i), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        long ts() {
            String ts = query.get("ts");
            return ts == null || ts.isEmpty() ? 0 : Long.parseLong(ts);
        }
    }

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private HttpServer http;
    private int seq = 1, lastStamp;
    private final Map<String, User> usersByMobile = new HashMap<String, User>();
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    private final Map<Integer, Mark> marks = new HashMap<Integer, Mark>();
    private final Map<Integer, Comment> comments = new HashMap<Integer, Comment>();
    private final Map<String, Tag> tagsByName = new LinkedHashMap<String, Tag>();
    private final Map<Integer, Tag> tagsById = new HashMap<Integer, Tag>();
    private final List<Note> notes = new ArrayList<Note>();
    private final List<String> reports = new ArrayList<String>(), feedback = new ArrayList<String>();
    private final Set<String> uploadTokens = new HashSet<String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    BackendServer() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("backend/seed.json is not on the class path");
        }
        try {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            files.put(e.getKey(), png(Integer.parseInt(e.getValue().getAsString(), 16)));
        }
        for (JsonElement g : seed.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            for (JsonElement name : group.getAsJsonArray("tags")) {
                Tag t = tag(name.getAsString());
                t.group = group.get("group_id").getAsInt();
                t.image = group.get("image").getAsString();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening on port " + server.getPort());
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Lets a session run out before its time, as tests need for the 4016 answer. */
    public synchronized void expireSession(String token) {
        sessions.get(token).expires = 0;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        if (path.startsWith("/files/")) {
            file(ex, path.substring("/files/".length()));
            return;
        }
        int status = 200;
        Map<String, Object> answer;
        try {
            answer = dispatch(ex, path);
            if (answer == null) {
                status = 404;
                answer = err(NOT_FOUND, "no such call");
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = err(BAD_REQUEST, String.valueOf(e));
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Proxy-form requests carry the whole URL; only its path counts. Some URLs hold "//". */
    private synchronized Map<String, Object> dispatch(HttpExchange ex, String path) throws IOException {
        for (int i = 0; i < ROUTES.length; i++) {
            Matcher m = PATTERNS[i].matcher(path);
            if (!ROUTES[i][0].equals(ex.getRequestMethod()) || !m.matches()) {
                continue;
            }
            Req r = new Req();
            r.path = m;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (!r.query.containsKey(kv[0])) {
                        r.query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    }
                }
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            r.body = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            r.token = ex.getRequestHeaders().getFirst("LIKE-SESSION-TOKEN");
            if (!"none".equals(ROUTES[i][3])) {
                if (r.token != null && !r.token.isEmpty()) {
                    Session s = sessions.get(r.token);
                    if (s == null) {
                        return err(NO_SESSION, "unknown session");
                    }
                    if (s.expires < now()) {
                        return err(SESSION_EXPIRED, "session expired");
                    }
                    r.user = s.user;
                } else if ("must".equals(ROUTES[i][3])) {
                    return err(NO_SESSION, "session required");
                }
            }
            return call(ROUTES[i][2], r);
        }
        return null;
    }

    private Map<String, Object> call(String name, Req r) {
        switch (name) {
            case "login": return login(r);
            case "socialLogin": return err(NOT_VERIFIABLE, "the " + r.path.group(1) + " token can't be verified here");
            case "checkSession": return ok(null);
            case "refreshToken": return refreshToken(r);
            case "imToken": return ok(map("imtoken", r.user.imToken, "user_id", String.valueOf(r.user.id)));
            case "config": return config(r);
            case "accounts": return accounts(r);
            case "linkMobile": return linkMobile(r);
            case "link": return link(r);
            case "unlink": r.user.accounts.remove(r.path.group(1)); return ok(null);
            case "feedback": return feedback(r);
            case "homeFeeds": return feed(r, false);
            case "followingFeeds": return feed(r, true);
            case "postInfo": return postInfo(r);
            case "postDelete": return postDelete(r);
            case "postMarks": return postMarks(r);
            case "postUnlike": return postUnlike(r);
            case "postReport": return report(r, "post", posts.containsKey(r.id()));
            case "favorite": return favorite(r, true);
            case "unfavorite": return favorite(r, false);
            case "favorites": return favorites(r);
            case "addMark": return addMark(r);
            case "markInfo": return markInfo(r);
            case "markDelete": return markDelete(r);
            case "markLikes": return markLikes(r);
            case "markLike": return markLike(r, true);
            case "markUnlike": return markLike(r, false);
            case "markComments": return comments(r, true);
            case "markComment": return addComment(r, true);
            case "postComments": return comments(r, false);
            case "postComment": return addComment(r, false);
            case "commentDelete": return commentDelete(r);
            case "follow": return follow(r, true);
            case "unfollow": return follow(r, false);
            case "followingList": return userList(r, true);
            case "followersList": return userList(r, false);
            case "block": return block(r, true);
            case "unblock": return block(r, false);
            case "userReport": return report(r, "user", users.containsKey(r.id()));
            case "userUpdate": return userUpdate(r);
            case "intro": return intro(r);
            case "suggest": return suggest(r);
            case "uploadToken": return uploadToken();
            case "publish": return publish(r);
            case "userInfo": return userInfo(r);
            case "userPosts": return userPosts(r);
            case "userTags": return userTags(r);
            case "unread": return unread(r);
            case "notifications": return notifications(r);
            case "exploreHot": return ok(map("hot_users", hotUsers(r.user, 10), "hot_tags", hotTags(false)));
            case "hotTags": return ok(hotTags(true));
            case "groups": return groups();
            case "groupTags": return groupTags(r);
            case "groupPhotos": return groupPhotos(r);
            case "newUserPosts": return newUserPosts(r);
            case "tagPhotos": return tagPhotos(r);
            case "tagInfo": return tagInfo(r);
            case "tagPosts": return tagPosts(r);
            case "topSearch": return topSearch(r);
            case "searchRecommend": return searchRecommend(r);
            case "topUsers": return topUsers(r);
            case "tagSubscribed": return tagSubscribed(r);
            case "subscribe": return subscribe(r, true);
            case "unsubscribe": return subscribe(r, false);
            case "banners": return banners(r);
            case "topics": return topics();
            case "topic": return topic(r);
            case "recommendPosts": return recommendPosts(r);
            case "rankUsers": return rankUsers(r);
            case "rankTags": return rankTags(r);
            case "welcomeTags": return welcomeTags();
            case "preference": return preference(r);
            default: throw new IllegalStateException(name);
        }
    }

    // ---- sign-in and accounts ----

    /** The SMS code check belongs to the sign-in service: any non-empty code passes. */
    private Map<String, Object> login(Req r) {
        String mobile = r.str("mobile");
        if (mobile.isEmpty() || r.str("code").isEmpty()) {
            return err(BAD_REQUEST, "mobile and code required");
        }
        User u = usersByMobile.get(mobile);
        if (u == null) {
            u = new User();
            u.id = seq++;
            u.joined = (int) now();
            u.mobile = mobile;
            u.accounts.put("mobile", mobile);
            u.nickname = "user" + u.id;
            u.avatar = FILES + "default_avatar.png";
            u.imToken = newToken();
            usersByMobile.put(mobile, u);
            users.put(u.id, u);
        }
        return ok(sessionData(newSession(u)));
    }

    private Map<String, Object> refreshToken(Req r) {
        String refresh = r.str("refresh_token");
        for (Session s : sessions.values()) {
            if (s.refresh.equals(refresh) && s.user.id == r.id()) {
                sessions.remove(s.token);
                return ok(sessionData(newSession(s.user)));
            }
        }
        return err(BAD_REFRESH_TOKEN, "bad refresh token");
    }

    private Session newSession(User u) {
        Session s = new Session();
        s.user = u;
        s.token = newToken();
        s.refresh = newToken();
        s.expires = now() + SESSION_SECONDS;
        sessions.put(s.token, s);
        return s;
    }

    private Map<String, Object> sessionData(Session s) {
        return map("session_token", s.token, "refresh_token", s.refresh, "user_id", s.user.id,
                "expires_in", SESSION_SECONDS);
    }

    private Map<String, Object> config(Req r) {
        JsonElement value = seed.getAsJsonObject("switches").get(r.path.group(1));
        if (value == null) {
            return err(NOT_FOUND, "no such switch");
        }
        return ok(map("key", r.path.group(1), "value", value.getAsString()));
    }

    /** Unlinked providers are left out (null to the caller). */
    private Map<String, Object> accounts(Req r) {
        Map<String, Object> linked = new LinkedHashMap<String, Object>(r.user.accounts);
        return ok(map("linked_accounts", linked));
    }

    /** Linking a number works like signing in with it: any non-empty code passes. */
    private Map<String, Object> linkMobile(Req r) {
        String mobile = r.str("mobile");
        if (mobile.isEmpty() || r.str("code").isEmpty()) {
            return err(BAD_REQUEST, "mobile and code required");
        }
        User owner = usersByMobile.get(mobile);
        if (owner != null && owner != r.user) {
            return err(TAKEN, "number linked to another account");
        }
        usersByMobile.remove(r.user.mobile);
        r.user.mobile = mobile;
        r.user.accounts.put("mobile", mobile);
        usersByMobile.put(mobile, r.user);
        return ok(map("provider_key", mobile, "user_id", String.valueOf(r.user.id), "provider_id", "mobile"));
    }

    /** A social account can't be verified here: the given openid is recorded as it comes. */
    private Map<String, Object> link(Req r) {
        String provider = r.path.group(1), uid = r.str("uid");
        if (uid.isEmpty()) {
            return err(BAD_REQUEST, "uid required");
        }
        for (User other : users.values()) {
            if (other != r.user && uid.equals(other.accounts.get(provider))) {
                return err(TAKEN, provider + " account linked to another account");
            }
        }
        r.user.accounts.put(provider, uid);
        return ok(map("provider_key", uid, "user_id", String.valueOf(r.user.id), "provider_id", provider));
    }

    private Map<String, Object> feedback(Req r) {
        if (r.str("feedback").trim().isEmpty()) {
            return err(BAD_REQUEST, "feedback required");
        }
        feedback.add(r.user.id + ": " + r.str("feedback"));
        return ok(null);
    }

    private Map<String, Object> report(Req r, String what, boolean exists) {
        if (!exists) {
            return err(NOT_FOUND, "no such " + what);
        }
        reports.add(what + " " + r.id() + " by " + r.user.id + ": " + r.str("reason"));
        return ok(null);
    }

    // ---- posts and their lists ----

    /** Newest first, PAGE at a time; ?ts= gives the posts created before ts, "next" the cursor. */
    private Map<String, Object> page(Req r, List<Post> candidates) {
        long ts = r.ts();
        List<Object> page = new ArrayList<Object>();
        long next = ts;
        for (int i = candidates.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Post p = candidates.get(i);
            if ((ts > 0 && p.created >= ts) || !visible(p, r.user)) {
                continue;
            }
            page.add(postJson(p, r.user));
            next = p.created;
        }
        return map("next", next, "posts", page);
    }

    /** What a viewer's lists leave out: posts marked "not interested" and posts of blocked users. */
    private boolean visible(Post p, User viewer) {
        return viewer == null || (!viewer.hiddenPosts.contains(p.id) && !viewer.blocked.contains(p.user.id));
    }

    /** The home page's feeds hold photo posts only: it reads every post's content as an image URL. */
    private Map<String, Object> feed(Req r, boolean followedOnly) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if ("PHOTO".equals(p.type) && (!followedOnly || r.user.following.contains(p.user.id))) {
                list.add(p);
            }
        }
        return ok(page(r, list));
    }

    /** The fields the app's post classes read (feeds, user posts, search, favorites, ranks). */
    private Map<String, Object> postJson(Post p, User viewer) {
        List<Object> ms = new ArrayList<Object>();
        for (Mark m : p.marks) {
            ms.add(markJson(m, viewer));
        }
        String image = "PHOTO".equals(p.type) ? p.content : "";
        List<Object> last = new ArrayList<Object>();
        for (Comment c : p.comments.subList(Math.max(0, p.comments.size() - 3), p.comments.size())) {
            last.add(commentJson(c));
        }
        return map("post_id", p.id, "type", p.type, "content", p.content, "description", p.description,
                "created", p.created, "place", p.place, "reason", 0, "user", userJson(p.user, viewer),
                "marks", ms, "thumbnail", image, "preview", image, "raw_image", image,
                "host_tag", p.marks.isEmpty() ? null : p.marks.get(0).tag,
                "favorited", viewer != null && viewer.favorites.containsKey(p.id),
                "total_comments", p.comments.size(), "comments", last);
    }

    private Map<String, Object> markJson(Mark m, User viewer) {
        return map("mark_id", m.id, "tag", m.tag, "likes", m.likers.size(),
                "is_liked", viewer != null && m.likers.containsKey(viewer.id));
    }

    private Map<String, Object> userJson(User u, User viewer) {
        return map("user_id", u.id, "nickname", u.nickname, "avatar", u.avatar,
                "likes", String.valueOf(likesOf(u)), "auth_type", 0,
                "is_following", following(viewer, u));
    }

    /** 0 not following, 1 following, 2 following each other. */
    private int following(User viewer, User u) {
        if (viewer == null || !viewer.following.contains(u.id)) {
            return 0;
        }
        return u.following.contains(viewer.id) ? 2 : 1;
    }

    /** Likes a user got: the likes on the marks of the user's posts (given after since). */
    private int likesOf(User u, int since) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.user == u) {
                for (Mark m : p.marks) {
                    for (int at : m.likers.values()) {
                        n += at >= since ? 1 : 0;
                    }
                }
            }
        }
        return n;
    }

    private int likesOf(User u) {
        return likesOf(u, 0);
    }

    private List<Post> postsOf(User u) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.user == u) {
                list.add(p);
            }
        }
        return list;
    }

    private Map<String, Object> postInfo(Req r) {
        Post p = posts.get(r.id());
        return p == null ? err(NOT_FOUND, "no such post") : ok(postJson(p, r.user));
    }

    private Map<String, Object> postDelete(Req r) {
        Post p = posts.get(r.id());
        if (p == null) {
            return err(NOT_FOUND, "no such post");
        }
        if (p.user != r.user) {
            return err(NOT_YOURS, "not your post");
        }
        for (Mark m : new ArrayList<Mark>(p.marks)) {
            removeMark(m);
        }
        for (Comment c : p.comments) {
            comments.remove(c.id);
        }
        posts.remove(p.id);
        for (User u : users.values()) {
            u.favorites.remove(p.id);
        }
        return ok(null);
    }

    /** The marks of a post from the given index on, each with its comments, oldest first. */
    private Map<String, Object> postMarks(Req r) {
        Post p = posts.get(r.id());
        if (p == null) {
            return err(NOT_FOUND, "no such post");
        }
        List<Object> list = new ArrayList<Object>();
        for (Mark m : p.marks.subList(Math.min(Integer.parseInt(r.path.group(2)), p.marks.size()), p.marks.size())) {
            Map<String, Object> mark = markJson(m, r.user);
            mark.putAll(map("total_comments", m.comments.size(), "user", userJson(m.user, r.user),
                    "comments", commentsJson(m.comments, true)));
            list.add(mark);
        }
        return ok(map("marks", list));
    }

    /** "Not interested": the post leaves the caller's home feed. */
    private Map<String, Object> postUnlike(Req r) {
        if (!posts.containsKey(r.id())) {
            return err(NOT_FOUND, "no such post");
        }
        r.user.hiddenPosts.add(r.id());
        return ok(null);
    }

    private Map<String, Object> favorite(Req r, boolean add) {
        if (!posts.containsKey(r.id())) {
            return err(NOT_FOUND, "no such post");
        }
        if (add) {
            r.user.favorites.put(r.id(), stamp());
        } else {
            r.user.favorites.remove(r.id());
        }
        return ok(map("favorited", add));
    }

    /** The caller's favorites, latest favorite first; ts and next count in favorite times. */
    private Map<String, Object> favorites(Req r) {
        List<Map.Entry<Integer, Integer>> all = new ArrayList<Map.Entry<Integer, Integer>>(r.user.favorites.entrySet());
        long ts = r.ts(), next = ts;
        List<Object> page = new ArrayList<Object>();
        for (int i = all.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Post p = posts.get(all.get(i).getKey());
            if ((ts > 0 && all.get(i).getValue() >= ts) || p == null) {
                continue;
            }
            page.add(postJson(p, r.user));
            next = all.get(i).getValue();
        }
        return ok(map("next", next, "posts", page));
    }

    /** content is the uploaded key of a PHOTO post (served from FILES) or the text of a TEXT post. */
    private Map<String, Object> publish(Req r) {
        String type = r.str("type"), content = r.str("content");
        if (content.isEmpty()) {
            return err(BAD_REQUEST, "content required");
        }
        Post p = new Post();
        p.id = seq++;
        p.user = r.user;
        p.type = type;
        p.content = "PHOTO".equals(type) ? FILES + content : content;
        p.description = r.str("description");
        p.place = r.str("place");
        // Strictly rising times keep ?ts= paging exact when posts come in the same second.
        p.created = stamp();
        posts.put(p.id, p);
        List<String> tags = new ArrayList<String>();
        JsonArray given = r.body.has("tags") ? r.body.getAsJsonArray("tags") : new JsonArray();
        for (JsonElement t : given) {
            String tag = t.getAsString().trim();
            if (!tag.isEmpty() && !tags.contains(tag)) {
                mark(p, tag, r.user);
                tags.add(tag);
            }
        }
        return ok(map("post_id", p.id, "content", p.content, "tags", tags, "boardcast", r.user.followers.size()));
    }

    // ---- marks, likes, comments ----

    /** Adds a tag to a post, liked by whoever adds it; an existing tag of the post gets the like. */
    private Map<String, Object> addMark(Req r) {
        Post p = posts.get(r.id());
        if (p == null) {
            return err(NOT_FOUND, "no such post");
        }
        String tag = r.str("tag").trim();
        if (tag.isEmpty()) {
            return err(BAD_REQUEST, "tag required");
        }
        Mark m = mark(p, tag, r.user);
        Map<String, Object> data = markJson(m, r.user);
        data.put("boardcast", r.user.followers.size());
        return ok(data);
    }

    private Mark mark(Post p, String tag, User by) {
        for (Mark m : p.marks) {
            if (m.tag.equals(tag)) {
                like(m, by);
                return m;
            }
        }
        Mark m = new Mark();
        m.id = seq++;
        m.post = p;
        m.user = by;
        m.tag = tag(tag).name;
        m.created = stamp();
        m.likers.put(by.id, m.created);
        p.marks.add(m);
        marks.put(m.id, m);
        notify(p.user, by, "MARK", p, m);
        return m;
    }

    private void like(Mark m, User by) {
        if (!m.likers.containsKey(by.id)) {
            m.likers.put(by.id, stamp());
            notify(m.post.user, by, "LIKE", m.post, m);
        }
    }

    private Map<String, Object> markLike(Req r, boolean like) {
        Mark m = marks.get(r.id());
        if (m == null) {
            return err(NOT_FOUND, "no such mark");
        }
        if (like) {
            like(m, r.user);
        } else {
            m.likers.remove(r.user.id);
        }
        return ok(map("likes", m.likers.size(), "is_liked", like));
    }

    private Map<String, Object> markInfo(Req r) {
        Mark m = marks.get(r.id());
        if (m == null) {
            return err(NOT_FOUND, "no such mark");
        }
        Map<String, Object> data = markJson(m, r.user);
        data.putAll(map("user", userJson(m.user, r.user), "created", m.created, "post_id", m.post.id));
        return ok(data);
    }

    /** Who liked a mark, latest first. */
    private Map<String, Object> markLikes(Req r) {
        Mark m = marks.get(r.id());
        if (m == null) {
            return err(NOT_FOUND, "no such mark");
        }
        List<Object> likes = new ArrayList<Object>();
        for (int id : m.likers.keySet()) {
            likes.add(0, map("user", userJson(users.get(id), r.user), "created", m.likers.get(id)));
        }
        return ok(map("likes", likes));
    }

    /** The mark's maker or the post's owner may take a mark off a post. */
    private Map<String, Object> markDelete(Req r) {
        Mark m = marks.get(r.id());
        if (m == null) {
            return err(NOT_FOUND, "no such mark");
        }
        if (m.user != r.user && m.post.user != r.user) {
            return err(NOT_YOURS, "not your mark");
        }
        removeMark(m);
        return ok(null);
    }

    private void removeMark(Mark m) {
        m.post.marks.remove(m);
        marks.remove(m.id);
        for (Comment c : m.comments) {
            comments.remove(c.id);
        }
    }

    /** ?order=asc gives the oldest first (the default is the latest first). */
    private Map<String, Object> comments(Req r, boolean onMark) {
        List<Comment> list;
        if (onMark) {
            Mark m = marks.get(r.id());
            if (m == null) {
                return err(NOT_FOUND, "no such mark");
            }
            list = m.comments;
        } else {
            Post p = posts.get(r.id());
            if (p == null) {
                return err(NOT_FOUND, "no such post");
            }
            list = p.comments;
        }
        return ok(map("total_comments", list.size(),
                "comments", commentsJson(list, "asc".equals(r.query.get("order")) || !onMark)));
    }

    private List<Object> commentsJson(List<Comment> list, boolean oldestFirst) {
        List<Object> out = new ArrayList<Object>();
        for (Comment c : list) {
            if (oldestFirst) {
                out.add(commentJson(c));
            } else {
                out.add(0, commentJson(c));
            }
        }
        return out;
    }

    private Map<String, Object> commentJson(Comment c) {
        Map<String, Object> user = map("user_id", c.user.id, "nickname", c.user.nickname,
                "avatar", c.user.avatar, "auth_type", 0);
        Map<String, Object> reply = c.replyTo == null ? null
                : map("user_id", c.replyTo.id, "nickname", c.replyTo.nickname);
        return map("comment_id", c.id, "content", c.content, "created", c.created, "place", c.place,
                "user", user, "reply", reply);
    }

    /** A comment on a mark or on a text post; reply_id (a user id) makes it a reply to that user. */
    private Map<String, Object> addComment(Req r, boolean onMark) {
        Mark m = onMark ? marks.get(r.id()) : null;
        Post p = onMark ? (m == null ? null : m.post) : posts.get(r.id());
        if (p == null) {
            return err(NOT_FOUND, onMark ? "no such mark" : "no such post");
        }
        String content = r.str("content").trim();
        if (content.isEmpty()) {
            return err(BAD_REQUEST, "content required");
        }
        Comment c = new Comment();
        c.id = seq++;
        c.user = r.user;
        c.content = content;
        c.place = r.str("place");
        c.created = stamp();
        c.post = p;
        c.mark = m;
        String replyId = r.str("reply_id");
        c.replyTo = replyId.isEmpty() ? null : users.get(Integer.parseInt(replyId));
        (onMark ? m.comments : p.comments).add(c);
        comments.put(c.id, c);
        String prefix = onMark ? "" : "POST_";
        if (c.replyTo != null) {
            notify(c.replyTo, r.user, prefix + "REPLY", p, m);
        }
        if (c.replyTo != p.user) {
            notify(p.user, r.user, prefix + "COMMENT", p, m);
        }
        return ok(map("comment_id", c.id, "total_comments", (onMark ? m.comments : p.comments).size()));
    }

    /** The comment's writer or the post's owner may delete a comment. */
    private Map<String, Object> commentDelete(Req r) {
        Comment c = comments.get(r.id());
        if (c == null) {
            return err(NOT_FOUND, "no such comment");
        }
        if (c.user != r.user && c.post.user != r.user) {
            return err(NOT_YOURS, "not your comment");
        }
        (c.mark != null ? c.mark.comments : c.post.comments).remove(c);
        comments.remove(c.id);
        return ok(null);
    }

    // ---- users ----

    private Map<String, Object> follow(Req r, boolean follow) {
        User u = users.get(r.id());
        if (u == null) {
            return err(NOT_FOUND, "no such user");
        }
        if (u == r.user) {
            return err(BAD_REQUEST, "can't follow yourself");
        }
        if (follow && r.user.following.add(u.id)) {
            u.followers.add(r.user.id);
            notify(u, r.user, "FOLLOW", null, null);
        } else if (!follow) {
            r.user.following.remove(u.id);
            u.followers.remove(r.user.id);
        }
        return ok(map("is_following", following(r.user, u)));
    }

    /** Following or followers of a user, latest first; the last path part is the page number from 0. */
    private Map<String, Object> userList(Req r, boolean following) {
        User u = users.get(r.id());
        if (u == null) {
            return err(NOT_FOUND, "no such user");
        }
        List<Integer> ids = new ArrayList<Integer>(following ? u.following : u.followers);
        Collections.reverse(ids);
        int from = Math.min(Integer.parseInt(r.path.group(2)) * PAGE, ids.size());
        List<Object> list = new ArrayList<Object>();
        for (int id : ids.subList(from, Math.min(from + PAGE, ids.size()))) {
            list.add(userJson(users.get(id), r.user));
        }
        return ok(map(following ? "follows" : "fans", list));
    }

    /** A blocked user's posts leave the blocker's feeds and lists. */
    private Map<String, Object> block(Req r, boolean block) {
        if (!users.containsKey(r.id()) || r.id() == r.user.id) {
            return err(NOT_FOUND, "no such user");
        }
        if (block) {
            r.user.blocked.add(r.id());
        } else {
            r.user.blocked.remove(r.id());
        }
        return ok(map("is_blocked", block));
    }

    /** avatar and cover are uploaded keys (served from FILES). */
    private Map<String, Object> userUpdate(Req r) {
        String field = r.path.group(1), value = r.str(field).trim();
        if (value.isEmpty()) {
            return err(BAD_REQUEST, field + " required");
        }
        if ("avatar".equals(field)) {
            r.user.avatar = FILES + value;
        } else if ("cover".equals(field)) {
            r.user.cover = FILES + value;
        } else {
            for (User u : users.values()) {
                if (u != r.user && value.equals(u.nickname)) {
                    return err(TAKEN, "nickname taken");
                }
            }
            r.user.nickname = value;
        }
        return ok(map(field, "nickname".equals(field) ? value : FILES + value));
    }

    private Map<String, Object> intro(Req r) {
        if (r.id() != r.user.id) {
            return err(NOT_YOURS, "not your intro");
        }
        r.user.intro = r.str("intro");
        return ok(map("intro", r.user.intro));
    }

    /** Tags the caller used lately, and the seed's defaults. */
    private Map<String, Object> suggest(Req r) {
        List<Mark> mine = new ArrayList<Mark>();
        for (Mark m : marks.values()) {
            if (m.user == r.user) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparingInt((Mark m) -> -m.created));
        Set<String> names = new LinkedHashSet<String>();
        for (Mark m : mine) {
            if (names.size() < PAGE) {
                names.add(m.tag);
            }
        }
        List<Object> suggests = new ArrayList<Object>(), defaults = new ArrayList<Object>();
        for (String n : names) {
            suggests.add(map("tag", n));
        }
        for (JsonElement n : seed.getAsJsonArray("default_tags")) {
            defaults.add(map("tag", n.getAsString()));
        }
        return ok(map("suggests", suggests, "defaults", defaults));
    }

    private Map<String, Object> uploadToken() {
        String token = newToken();
        uploadTokens.add(token);
        return ok(map("upload_token", token));
    }

    private Map<String, Object> userInfo(Req r) {
        User u = users.get(r.id());
        if (u == null) {
            return err(NOT_FOUND, "no such user");
        }
        Map<String, Object> data = userJson(u, r.user);
        data.put("likes", likesOf(u));
        data.putAll(map("intro", u.intro, "auth_desc", "", "origin_avatar", u.avatar,
                "is_blocked", r.user != null && r.user.blocked.contains(u.id),
                "cover", u.cover, "count", map("posts", postsOf(u).size(), "followers", u.followers.size(),
                        "following", u.following.size(), "favorites", u.favorites.size())));
        return ok(data);
    }

    private Map<String, Object> userPosts(Req r) {
        User u = users.get(r.id());
        return u == null ? err(NOT_FOUND, "no such user") : ok(page(r, postsOf(u)));
    }

    /** The tags a user subscribes to, each with its latest photo (none yet: the tag's image as its thumbnail). */
    private Map<String, Object> userTags(Req r) {
        User u = users.get(r.id());
        if (u == null) {
            return err(NOT_FOUND, "no such user");
        }
        List<Object> ranks = new ArrayList<Object>();
        for (int id : u.subscriptions) {
            Tag t = tagsById.get(id);
            List<Post> tagged = tagged(Collections.singleton(t.name), r.user);
            ranks.add(0, map("tag_id", t.id, "tag", t.name,
                    "post", tagged.isEmpty() ? map("thumbnail", tagImage(t)) : postJson(tagged.get(tagged.size() - 1), r.user)));
        }
        return ok(map("ranks", ranks));
    }

    /** Users by the likes they got, most first (since: only likes given from then on). */
    private List<User> byLikes(int since, int limit) {
        List<User> list = new ArrayList<User>();
        final Map<User, Integer> likes = new HashMap<User, Integer>();
        for (User u : users.values()) {
            likes.put(u, likesOf(u, since));
            if (likes.get(u) > 0) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingInt((User u) -> -likes.get(u)));
        return list.subList(0, Math.min(limit, list.size()));
    }

    private List<Object> hotUsers(User viewer, int limit) {
        List<Object> list = new ArrayList<Object>();
        for (User u : byLikes(0, limit)) {
            Map<String, Object> user = userJson(u, viewer);
            user.put("likes", likesOf(u));
            list.add(user);
        }
        return list;
    }

    // ---- notifications ----

    private void notify(User to, User from, String type, Post post, Mark mark) {
        if (to == from) {
            return;
        }
        Note n = new Note();
        n.to = to;
        n.from = from;
        n.type = type;
        n.post = post;
        n.mark = mark;
        n.created = stamp();
        notes.add(n);
    }

    /** The category a notification type counts under: like, mark, follow or comment. */
    private static String category(Note n) {
        return n.type.endsWith("COMMENT") || n.type.endsWith("REPLY") ? "comment" : n.type.toLowerCase();
    }

    /** The caller's notifications (of one category if the path names it), latest first; they count as read. */
    private Map<String, Object> notifications(Req r) {
        String category = r.path.groupCount() > 0 ? r.path.group(1) : null;
        long ts = r.ts();
        int next = (int) ts;
        List<Object> list = new ArrayList<Object>();
        for (int i = notes.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Note n = notes.get(i);
            if (n.to != r.user || (ts > 0 && n.created >= ts) || (category != null && !category.equals(category(n)))
                    || (n.post != null && !posts.containsKey(n.post.id)) || r.user.blocked.contains(n.from.id)) {
                continue;
            }
            n.read = true;
            Map<String, Object> from = userJson(n.from, r.user);
            from.put("likes", likesOf(n.from));
            Map<String, Object> post = n.post == null ? null : postJson(n.post, r.user);
            list.add(map("type", n.type, "user", from, "post", post, "timestamp", n.created,
                    "mark_id", n.mark == null ? 0 : n.mark.id,
                    "tags", n.mark == null ? new ArrayList<String>() : Collections.singletonList(n.mark.tag)));
            next = n.created;
        }
        return ok(map("notifications", list, "ts", next));
    }

    private Map<String, Object> unread(Req r) {
        Map<String, Object> count = map("like", 0, "comment", 0, "follow", 0, "mark", 0);
        for (Note n : notes) {
            if (n.to == r.user && !n.read && (n.post == null || posts.containsKey(n.post.id))) {
                count.put(category(n), (Integer) count.get(category(n)) + 1);
            }
        }
        return ok(map("count", count));
    }

    // ---- tags, search and explore ----

    private Tag tag(String name) {
        Tag t = tagsByName.get(name.toLowerCase());
        if (t == null) {
            t = new Tag();
            t.id = seq++;
            t.name = name;
            tagsByName.put(name.toLowerCase(), t);
            tagsById.put(t.id, t);
        }
        return t;
    }

    /** The tag of that name, or an unsaved one (id 0) that no post has yet: looking up makes no tag. */
    private Tag known(String name) {
        Tag t = tagsByName.get(name.toLowerCase());
        if (t == null) {
            t = new Tag();
            t.name = name;
        }
        return t;
    }

    /** Posts (oldest first) with a mark of one of the names, that the viewer may see. */
    private List<Post> tagged(Set<String> names, User viewer) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            for (Mark m : p.marks) {
                if (names.contains(m.tag) && visible(p, viewer)) {
                    list.add(p);
                    break;
                }
            }
        }
        return list;
    }

    private int tagLikes(String name) {
        int n = 0;
        for (Mark m : marks.values()) {
            n += m.tag.equals(name) ? m.likers.size() : 0;
        }
        return n;
    }

    /** A tag's picture: its latest photo, else the seed's picture of its group. */
    private String tagImage(Tag t) {
        List<Post> tagged = tagged(Collections.singleton(t.name), null);
        for (int i = tagged.size() - 1; i >= 0; i--) {
            if ("PHOTO".equals(tagged.get(i).type)) {
                return tagged.get(i).content;
            }
        }
        return t.image;
    }

    private Map<String, Object> tagJson(Tag t) {
        return map("id", t.id, "tag_id", t.id, "tag", t.name, "name", t.name, "group", t.group,
                "likes", tagLikes(t.name), "image", tagImage(t), "avatar", tagImage(t),
                "post_count", tagged(Collections.singleton(t.name), null).size());
    }

    /** Full shape for v1/tag/hot; only the names for explore/hot. */
    private List<Object> hotTags(boolean full) {
        List<Object> list = new ArrayList<Object>();
        for (JsonElement n : seed.getAsJsonArray("hot_tags")) {
            list.add(full ? tagJson(tag(n.getAsString())) : map("tag", n.getAsString()));
        }
        return list;
    }

    private Map<String, Object> groups() {
        List<Object> list = new ArrayList<Object>();
        for (JsonElement g : seed.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            list.add(map("group_id", group.get("group_id").getAsInt(), "group_name", group.get("group_name").getAsString()));
        }
        return ok(map("groups", list));
    }

    private Set<String> groupTagNames(int group) {
        Set<String> names = new LinkedHashSet<String>();
        for (Tag t : tagsByName.values()) {
            if (t.group == group) {
                names.add(t.name);
            }
        }
        return names;
    }

    private Map<String, Object> groupTags(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (String n : groupTagNames(r.id())) {
            list.add(tagJson(tag(n)));
        }
        return list.isEmpty() ? err(NOT_FOUND, "no such group") : ok(map("tags", list));
    }

    private Map<String, Object> groupPhotos(Req r) {
        Set<String> names = groupTagNames(r.id());
        return names.isEmpty() ? err(NOT_FOUND, "no such group") : ok(page(r, tagged(names, r.user)));
    }

    /** Posts of users who joined in the seed's last new_user_days. */
    private Map<String, Object> newUserPosts(Req r) {
        long since = now() - seed.get("new_user_days").getAsInt() * 24L * 3600;
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.user.joined >= since) {
                list.add(p);
            }
        }
        return ok(page(r, list));
    }

    /** Photos of one tag, with the tag's info and the seed banner that opens it (if any). */
    private Map<String, Object> tagPhotos(Req r) {
        Tag t = known(r.arg(1));
        List<Post> photos = new ArrayList<Post>();
        for (Post p : tagged(Collections.singleton(t.name), r.user)) {
            if ("PHOTO".equals(p.type)) {
                photos.add(p);
            }
        }
        Map<String, Object> data = page(r, photos);
        data.put("info", map("id", t.id, "name", t.name, "avatar", tagImage(t), "description", ""));
        for (JsonElement b : seed.getAsJsonArray("banners")) {
            if (t.name.equals(b.getAsJsonObject().get("tag").getAsString())) {
                data.put("banner", map("id", b.getAsJsonObject().get("banner_id").getAsInt(), "type", 3,
                        "logo", b.getAsJsonObject().get("pic").getAsString(), "search_tag", t.name,
                        "banner_tag", t.name, "url", "", "info", "", "count", 0));
            }
        }
        return ok(data);
    }

    private Map<String, Object> tagInfo(Req r) {
        Tag t = known(r.arg(1));
        List<Post> tagged = tagged(Collections.singleton(t.name), r.user);
        Set<Integer> people = new HashSet<Integer>();
        int comments = 0;
        for (Post p : tagged) {
            people.add(p.user.id);
            comments += p.comments.size();
        }
        for (Mark m : marks.values()) {
            if (m.tag.equals(t.name)) {
                people.addAll(m.likers.keySet());
                comments += m.comments.size();
            }
        }
        return ok(map("tag", map("id", t.id, "name", t.name, "avatar", tagImage(t), "description", "",
                "post_count", tagged.size(), "user_count", people.size(), "comment_count", comments)));
    }

    /** Every post of one tag (photos and text topics), with each one's last comments. */
    private Map<String, Object> tagPosts(Req r) {
        return ok(page(r, tagged(Collections.singleton(known(r.arg(1)).name), r.user)));
    }

    /** Tags and users whose names hold the typed text. */
    private Map<String, Object> topSearch(Req r) {
        String typed = r.arg(1).toLowerCase();
        List<Object> tags = new ArrayList<Object>(), found = new ArrayList<Object>();
        for (Tag t : tagsByName.values()) {
            if (tags.size() < PAGE && t.name.toLowerCase().contains(typed)) {
                tags.add(tagJson(t));
            }
        }
        for (User u : users.values()) {
            if (found.size() < PAGE && u.nickname.toLowerCase().contains(typed)) {
                found.add(userJson(u, r.user));
            }
        }
        return ok(map("tags", tags, "users", found));
    }

    private Map<String, Object> searchRecommend(Req r) {
        List<Object> tags = new ArrayList<Object>();
        for (JsonElement n : seed.getAsJsonArray("hot_tags")) {
            tags.add(tagJson(tag(n.getAsString())));
        }
        return ok(map("tags", tags, "users", hotUsers(r.user, PAGE)));
    }

    /** Most liked users besides the caller, with followers and their latest posts. */
    /** Liked users with six posts or more (each row shows six), with their six latest. */
    private Map<String, Object> topUsers(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (User u : byLikes(0, Integer.MAX_VALUE)) {
            List<Post> mine = postsOf(u);
            if (u == r.user || list.size() == PAGE || mine.size() < 6) {
                continue;
            }
            List<Object> latest = new ArrayList<Object>();
            for (int i = mine.size() - 1; i >= mine.size() - 6; i--) {
                latest.add(postJson(mine.get(i), r.user));
            }
            Map<String, Object> user = userJson(u, r.user);
            user.putAll(map("likes", likesOf(u), "followers", u.followers.size(), "posts", latest));
            list.add(user);
        }
        return ok(map("users", list));
    }

    /** Whether the caller subscribes to a tag named in the path; tag is null for an unknown name. */
    private Map<String, Object> tagSubscribed(Req r) {
        Tag t = tagsByName.get(r.arg(1).toLowerCase());
        return ok(map("tag", t == null ? null : map("id", t.id, "name", t.name,
                "subscribed", r.user != null && r.user.subscriptions.contains(t.id))));
    }

    private Map<String, Object> subscribe(Req r, boolean on) {
        if (!tagsById.containsKey(r.id())) {
            return err(NOT_FOUND, "no such tag");
        }
        if (on) {
            r.user.subscriptions.add(r.id());
        } else {
            r.user.subscriptions.remove(r.id());
        }
        return ok(map("subscribed", on));
    }

    /** Tags of the seed's groups, for the welcome screen. */
    private Map<String, Object> welcomeTags() {
        List<Object> list = new ArrayList<Object>();
        for (Tag t : tagsByName.values()) {
            if (t.group > 0) {
                list.add(tagJson(t));
            }
        }
        return ok(map("tags", list));
    }

    /** The chosen tags, and every tag of the chosen groups, become subscriptions. */
    private Map<String, Object> preference(Req r) {
        JsonArray tags = r.body.has("tags") ? r.body.getAsJsonArray("tags") : new JsonArray();
        JsonArray groups = r.body.has("groups") ? r.body.getAsJsonArray("groups") : new JsonArray();
        for (JsonElement id : tags) {
            if (tagsById.containsKey(id.getAsInt())) {
                r.user.subscriptions.add(id.getAsInt());
            }
        }
        for (JsonElement g : groups) {
            for (String n : groupTagNames(g.getAsInt())) {
                r.user.subscriptions.add(tag(n).id);
            }
        }
        return ok(map("subscriptions", r.user.subscriptions.size()));
    }

    // ---- recommend and ranks ----

    private Map<String, Object> banners(Req r) {
        String kind = r.path.group(1);
        return ok(map("banner".equals(kind) ? "banners" : "tagbanners", seed.getAsJsonArray(kind + "s")));
    }

    /** The seed's topics without their pages. */
    private Map<String, Object> topics() {
        List<Object> list = new ArrayList<Object>();
        for (JsonElement t : seed.getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject().deepCopy();
            topic.remove("content");
            list.add(topic);
        }
        return ok(map("topics", list));
    }

    private Map<String, Object> topic(Req r) {
        for (JsonElement t : seed.getAsJsonArray("topics")) {
            if (t.getAsJsonObject().get("topic_id").getAsInt() == r.id()) {
                return ok(t);
            }
        }
        return err(NOT_FOUND, "no such topic");
    }

    /** Posts whose marks got at least the seed's recommend_min_likes likes in all. */
    private Map<String, Object> recommendPosts(Req r) {
        List<Post> list = new ArrayList<Post>();
        int min = seed.get("recommend_min_likes").getAsInt();
        for (Post p : posts.values()) {
            int likes = 0;
            for (Mark m : p.marks) {
                likes += m.likers.size();
            }
            if (likes >= min) {
                list.add(p);
            }
        }
        return ok(page(r, list));
    }

    /** today: likes given in the last 24 hours; likes: all likes. Up to 100 users. */
    private Map<String, Object> rankUsers(Req r) {
        int since = "today".equals(r.path.group(1)) ? (int) now() - 24 * 3600 : 0;
        List<Object> ranks = new ArrayList<Object>();
        for (User u : byLikes(since, 100)) {
            ranks.add(map("rank", ranks.size() + 1, "user", userJson(u, r.user), "likes", likesOf(u, since), "up", 0));
        }
        return ok(map("ranks", ranks));
    }

    /** The most liked tags (as many as the path says), each with its most liked post. */
    private Map<String, Object> rankTags(Req r) {
        final Map<String, Integer> likes = new HashMap<String, Integer>();
        final Map<String, Mark> best = new HashMap<String, Mark>();
        for (Mark m : marks.values()) {
            if (!visible(m.post, r.user)) {
                continue;
            }
            likes.put(m.tag, (likes.containsKey(m.tag) ? likes.get(m.tag) : 0) + m.likers.size());
            if (!best.containsKey(m.tag) || best.get(m.tag).likers.size() < m.likers.size()) {
                best.put(m.tag, m);
            }
        }
        List<String> names = new ArrayList<String>(likes.keySet());
        names.sort(Comparator.comparingInt((String n) -> -likes.get(n)).thenComparing(n -> n));
        List<Object> ranks = new ArrayList<Object>();
        for (String n : names.subList(0, Math.min(r.id(), names.size()))) {
            ranks.add(map("tag_id", tag(n).id, "tag", n, "likes", likes.get(n),
                    "post", postJson(best.get(n).post, r.user)));
        }
        return ok(map("ranks", ranks));
    }

    // ---- file storage ----

    /** POST stores the body under the key for a holder of an issued upload token; GET serves it. */
    private void file(HttpExchange ex, String key) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (this) {
            if ("POST".equals(ex.getRequestMethod())) {
                if (key.isEmpty() || !uploadTokens.contains(ex.getRequestHeaders().getFirst("UpToken"))) {
                    send(ex, 401, "application/json", gson.toJson(map("error", "bad upload token")).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                files.put(key, body);
                send(ex, 200, "application/json", gson.toJson(map("key", key, "hash", sha1(body))).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] data = files.get(key);
            if (data == null || !"GET".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String k = key.toLowerCase();
            send(ex, 200, k.endsWith(".png") ? "image/png" : k.endsWith(".gif") ? "image/gif" : "image/jpeg", data);
        }
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 16x16 PNG of one colour (RGB). */
    static byte[] png(int rgb) {
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Seconds, but strictly rising, so ?ts= paging stays exact when things happen in the same second. */
    private int stamp() {
        return lastStamp = Math.max((int) now(), lastStamp + 1);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return map("code", 1, "message", "success", "data", data);
    }

    static Map<String, Object> err(int code, String message) {
        return map("code", code, "message", message);
    }
}
