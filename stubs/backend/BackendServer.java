/*
 * Stand-in for the app's backend (not the real server): a small HTTP server that keeps its state
 * in memory (users, sessions, posts, marks and their likes, follows) and answers the calls of
 * utils/ServerFunction with the JSON the app's domain classes parse ("code" 1 = success).
 * The app's URLs stay http://api.pelvibex.com/...: point Java's http.proxyHost/http.proxyPort at
 * this server and it serves each request by its path (the host is ignored).
 * Run:   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar backend.BackendServer 8080
 *        then start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080
 * Tests: BackendServer.start(0), getPort(), stop().
 * Editorial content that no call creates (config switches) is read from seed.json beside this file.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

public class BackendServer implements HttpHandler {

    /** Answer codes besides 1; 4013 and 4016 are the ones the app tests. */
    public static final int BAD_REQUEST = 4002, NOT_FOUND = 4004, NO_SESSION = 4010,
            BAD_REFRESH_TOKEN = 4013, SESSION_EXPIRED = 4016;
    static final long SESSION_SECONDS = 7 * 24 * 3600;
    static final int PAGE = 10;
    /** Where a photo post's uploaded key is served from. */
    static final String FILES = "http://api.pelvibex.com/files/";

    /** Method, path, handler, session: "must" (4010 without one), "may" (guest allowed) or "none". */
    private static final String[][] ROUTES = {
            {"POST", "/v1/authenticate/mobile/android", "login", "none"},
            {"GET", "/v1/checkSessionToken", "checkSession", "must"},
            {"PUT", "/v1/user/(\\d+)/refreshToken", "refreshToken", "none"},
            {"GET", "/v1/authenticate/imtoken", "imToken", "must"},
            {"GET", "/v1/config/([^/]+)", "config", "may"},
            {"GET", "/v4/homefeeds", "homeFeeds", "may"},
            {"GET", "/v1/followingFeeds", "followingFeeds", "must"},
            {"POST", "/v1/post/(\\d+)/unlike", "postUnlike", "must"},
            {"POST", "/v1/post/(\\d+)/mark", "addMark", "must"},
            {"POST", "/v1/mark/(\\d+)/like", "markLike", "must"},
            {"DELETE", "/v1/mark/(\\d+)/like", "markUnlike", "must"},
            {"POST", "/v1/user/(\\d+)/follow", "follow", "must"},
            {"DELETE", "/v1/user/(\\d+)/follow", "unfollow", "must"},
            {"GET", "/v1/post/uploadToken", "uploadToken", "must"},
            {"POST", "/v3/post", "publish", "must"},
            {"GET", "/v1/user/(\\d+)", "userInfo", "may"},
    };
    private static final Pattern[] PATTERNS = new Pattern[ROUTES.length];
    static {
        for (int i = 0; i < ROUTES.length; i++) {
            PATTERNS[i] = Pattern.compile(ROUTES[i][1]);
        }
    }

    static class User {
        int id;
        String mobile, nickname, imToken, avatar = "", intro = "", cover = "";
        Set<Integer> following = new LinkedHashSet<Integer>();
        Set<Integer> hiddenPosts = new HashSet<Integer>();
    }

    static class Session {
        User user;
        String token, refresh;
        long expires;
    }

    static class Post {
        int id, created;
        User user;
        String type, content, description;
        List<Mark> marks = new ArrayList<Mark>();
    }

    static class Mark {
        int id;
        Post post;
        String tag;
        Set<Integer> likers = new LinkedHashSet<Integer>();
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

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private HttpServer http;
    private int seq = 1, lastCreated;
    private final Map<String, User> usersByMobile = new HashMap<String, User>();
    private final Map<Integer, User> users = new HashMap<Integer, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    private final Map<Integer, Mark> marks = new HashMap<Integer, Mark>();
    private final Set<String> uploadTokens = new HashSet<String>();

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
        int status = 200;
        Map<String, Object> answer;
        try {
            answer = dispatch(ex);
            if (answer == null) {
                status = 404;
                answer = err(NOT_FOUND, "no such call");
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = err(BAD_REQUEST, String.valueOf(e));
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized Map<String, Object> dispatch(HttpExchange ex) throws IOException {
        // Proxy-form requests carry the whole URL; only its path counts. Some URLs hold "//".
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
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
            r.body = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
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
            case "checkSession": return ok(null);
            case "refreshToken": return refreshToken(r);
            case "imToken": return ok(map("imtoken", r.user.imToken, "user_id", String.valueOf(r.user.id)));
            case "config": return config(r);
            case "homeFeeds": return feed(r, false);
            case "followingFeeds": return feed(r, true);
            case "postUnlike": return postUnlike(r);
            case "addMark": return addMark(r);
            case "markLike": return markLike(r, true);
            case "markUnlike": return markLike(r, false);
            case "follow": return follow(r, true);
            case "unfollow": return follow(r, false);
            case "uploadToken": return uploadToken();
            case "publish": return publish(r);
            case "userInfo": return userInfo(r);
            default: throw new IllegalStateException(name);
        }
    }

    // ---- sign-in ----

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
            u.mobile = mobile;
            u.nickname = "user" + u.id;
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

    // ---- posts, marks, follows ----

    /** Newest first, PAGE at a time; ?ts= gives the posts created before ts, "next" the cursor. */
    private Map<String, Object> feed(Req r, boolean followedOnly) {
        long ts = r.query.containsKey("ts") ? Long.parseLong(r.query.get("ts")) : 0;
        List<Post> all = new ArrayList<Post>(posts.values());
        List<Object> page = new ArrayList<Object>();
        long next = ts;
        for (int i = all.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Post p = all.get(i);
            if ((ts > 0 && p.created >= ts)
                    || (followedOnly && !r.user.following.contains(p.user.id))
                    || (r.user != null && r.user.hiddenPosts.contains(p.id))) {
                continue;
            }
            page.add(postJson(p, r.user));
            next = p.created;
        }
        return ok(map("next", next, "posts", page));
    }

    private Map<String, Object> postJson(Post p, User viewer) {
        List<Object> ms = new ArrayList<Object>();
        for (Mark m : p.marks) {
            ms.add(markJson(m, viewer));
        }
        Map<String, Object> user = userJson(p.user, viewer);
        return map("post_id", p.id, "type", p.type, "content", p.content, "created", p.created,
                "reason", 0, "user", user, "marks", ms);
    }

    private Map<String, Object> markJson(Mark m, User viewer) {
        return map("mark_id", m.id, "tag", m.tag, "likes", m.likers.size(),
                "is_liked", viewer != null && m.likers.contains(viewer.id));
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

    /** Likes a user got: the likes on the marks of the user's posts. */
    private int likesOf(User u) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.user == u) {
                for (Mark m : p.marks) {
                    n += m.likers.size();
                }
            }
        }
        return n;
    }

    private int followers(User u) {
        int n = 0;
        for (User other : users.values()) {
            if (other.following.contains(u.id)) {
                n++;
            }
        }
        return n;
    }

    /** "Not interested": the post leaves the caller's home feed. */
    private Map<String, Object> postUnlike(Req r) {
        if (!posts.containsKey(r.id())) {
            return err(NOT_FOUND, "no such post");
        }
        r.user.hiddenPosts.add(r.id());
        return ok(null);
    }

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
        data.put("boardcast", followers(r.user));
        return ok(data);
    }

    private Mark mark(Post p, String tag, User by) {
        for (Mark m : p.marks) {
            if (m.tag.equals(tag)) {
                m.likers.add(by.id);
                return m;
            }
        }
        Mark m = new Mark();
        m.id = seq++;
        m.post = p;
        m.tag = tag;
        m.likers.add(by.id);
        p.marks.add(m);
        marks.put(m.id, m);
        return m;
    }

    private Map<String, Object> markLike(Req r, boolean like) {
        Mark m = marks.get(r.id());
        if (m == null) {
            return err(NOT_FOUND, "no such mark");
        }
        if (like) {
            m.likers.add(r.user.id);
        } else {
            m.likers.remove(r.user.id);
        }
        return ok(map("likes", m.likers.size(), "is_liked", like));
    }

    private Map<String, Object> follow(Req r, boolean follow) {
        User u = users.get(r.id());
        if (u == null) {
            return err(NOT_FOUND, "no such user");
        }
        if (follow) {
            r.user.following.add(u.id);
        } else {
            r.user.following.remove(u.id);
        }
        return ok(map("is_following", following(r.user, u)));
    }

    private Map<String, Object> uploadToken() {
        String token = newToken();
        uploadTokens.add(token);
        return ok(map("upload_token", token));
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
        // Strictly rising times keep ?ts= paging exact when posts come in the same second.
        p.created = lastCreated = Math.max((int) now(), lastCreated + 1);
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
        return ok(map("post_id", p.id, "content", p.content, "tags", tags, "boardcast", followers(r.user)));
    }

    private Map<String, Object> userInfo(Req r) {
        User u = users.get(r.id());
        if (u == null) {
            return err(NOT_FOUND, "no such user");
        }
        int postCount = 0;
        for (Post p : posts.values()) {
            if (p.user == u) {
                postCount++;
            }
        }
        Map<String, Object> data = userJson(u, r.user);
        data.put("likes", likesOf(u));
        data.putAll(map("intro", u.intro, "auth_desc", "", "origin_avatar", u.avatar, "is_blocked", false,
                "cover", u.cover, "count", map("posts", postCount, "followers", followers(u),
                        "following", u.following.size(), "favorites", 0)));
        return ok(data);
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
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
