// Stand-in for the app's API server, which cannot be had: a small HTTP server on 127.0.0.1 for tests and the shell.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's POST /_/... API (JSON bodies, the "Headers" object inside the body, replies with
 * ErrorCode/ErrorMessage) and the web pages and images under the same base. State lives in memory.
 * The spaces come from a data file: the constructor argument, else the system property
 * {@code standin.spaces}, else {@code stubs/server/spaces.json} under the working directory.
 */
public final class StandInServer {
    public static final String DEFAULT_DATA = "stubs/server/spaces.json";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int wantedPort;
    private final Api api;
    private final Pages pages;
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private ExecutorService executor;
    private volatile String base;
    private final Map<String, Integer> outages = new ConcurrentHashMap<>();

    /** Any free port, the default data file. */
    public StandInServer() throws IOException { this(0); }

    public StandInServer(int port) throws IOException {
        this(Paths.get(System.getProperty("standin.spaces", DEFAULT_DATA)), port);
    }

    public StandInServer(Path dataFile, int port) throws IOException {
        this.wantedPort = port;
        JsonObject data;
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        this.api = new Api(data, this::baseUrl, this::log);
        this.pages = new Pages(api);
    }

    public synchronized StandInServer start() throws IOException {
        if (http != null) return this;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        log("listening on " + base);
        return this;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        http = null;
    }

    /** http://127.0.0.1:PORT, without a trailing slash (kept after stop). */
    public String baseUrl() {
        if (base == null) throw new IllegalStateException("not started");
        return base;
    }

    public int port() { return Integer.parseInt(baseUrl().substring(baseUrl().lastIndexOf(':') + 1)); }

    /** Every line the server printed so far (verification codes, posts, chats, reports, errors). */
    public List<String> logLines() {
        synchronized (logLines) { return new ArrayList<>(logLines); }
    }

    // ------------------------------------------------------------ acting as another user (tests, shell)

    /** The id of the built-in other user, who wrote the seed posts. */
    public String otherUserId() { return api.other.id; }

    /** The other user posts in a space; returns the post id. */
    public String seedPost(String spaceId, String message) {
        synchronized (api) {
            String id = api.addPost(api.other, Api.str(api.spaceDef(spaceId), "Id"), message).id;
            log("post " + id + " in " + spaceId + " by " + api.other.id + ": " + message);
            return id;
        }
    }

    /** The user with this phone posts in a space (as from another device); returns the post id. */
    public String userPosts(String phone, String spaceId, String message) {
        synchronized (api) {
            Api.User u = api.byPhone.get(api.canonical(phone, "US"));
            String id = api.addPost(u, Api.str(api.spaceDef(spaceId), "Id"), message).id;
            log("post " + id + " in " + spaceId + " by " + u.id + ": " + message);
            return id;
        }
    }

    /** The other user comments on a post; returns the comment id. */
    public String otherUserComments(String postId, String message) {
        return Api.str(asOther("/_/v3/comment", "SecretId", postId, "Message", message).getAsJsonObject("Comment"), "CommentId");
    }

    public void otherUserLikes(String postId) { asOther("/_/like", "Id", postId); }

    /** The other user deletes one of their posts. */
    public void otherUserDeletesPost(String postId) { asOther("/_/delete", "Id", postId); }

    /** The other user opens a chat with the author of a post (or of one of its comments); returns the chat session id. */
    public String otherUserStartsChat(String postId, String commentId) {
        return Api.str(asOther("/_/v3/start-chat", "SecretId", postId, "CommentId", commentId).getAsJsonObject("Chat"), "SessionId");
    }

    public void otherUserSendsMessage(String chatSessionId, String text) {
        asOther("/_/v3/send-message", "SessionId", chatSessionId, "Message", text);
    }

    public void otherUserTyping(String chatSessionId) { asOther("/_/v3/typing", "SessionId", chatSessionId); }

    /** The other user sends a photo (the image file's bytes) in a chat. */
    public void otherUserSendsPhoto(String chatSessionId, byte[] image) {
        asOther("/_/v3/send-message", "SessionId", chatSessionId, "ImageData", java.util.Base64.getEncoder().encodeToString(image));
    }

    /** The other user opens a chat and reads what was sent to them. */
    public void otherUserReadsChat(String chatSessionId) { asOther("/_/v3/open-chat", "SessionId", chatSessionId, "View", true); }

    /** The user with this phone number (verified through the app) posts in a space; returns the post id. */
    public String userWithPhonePosts(String phone, String spaceId, String message) {
        synchronized (api) {
            Api.User u = api.byPhone.get(api.canonical(phone, "US"));
            if (u == null) throw new IllegalStateException("no user with phone " + phone);
            String id = api.addPost(u, Api.str(api.spaceDef(spaceId), "Id"), message).id;
            log("post " + id + " in " + spaceId + " by " + u.id + ": " + message);
            return id;
        }
    }

    public void otherUserLeavesChat(String chatSessionId) { asOther("/_/v3/leave-chat", "Id", chatSessionId); }

    /** A user who signed up on another device with this email and password; returns the user id. */
    public String userWithLogin(String email, String password) {
        synchronized (api) {
            Api.User u = api.newUser(null);
            u.email = email;
            u.password = password;
            return u.id;
        }
    }

    /** The code last sent to a phone number ("+15551234567", or a US number without +1), or null. */
    public String lastVerificationCode(String phone) {
        synchronized (api) { return api.codes.get(api.canonical(phone, "US")); }
    }

    /** The push registration id the server holds for the user with this phone (from hello or tickle), or null. */
    public String pushToken(String phone) {
        synchronized (api) { return api.byPhone.get(api.canonical(phone, "US")).gcm; }
    }

    /** The server ends the session of the user with this phone (as when the account is removed): their next request gets 401. */
    public void endSession(String phone) {
        synchronized (api) {
            Api.User u = api.byPhone.get(api.canonical(phone, "US"));
            if (u.sid != null) api.bySid.remove(u.sid);
            u.sid = null;
            u.loggedOut = true;
        }
    }

    /** A post with its comments as the newest user (the app's, once it signed up) sees it: counts, IsLiked, IsSubscribed. */
    public JsonObject postSeenByNewestUser(String postId) {
        synchronized (api) {
            Api.User newest = null;
            for (Api.User u : api.users.values()) newest = u;
            return api.post(api.posts.get(postId), newest, true);
        }
    }

    /** The newest chat session id, or null. */
    public String lastChatSessionId() {
        synchronized (api) {
            String last = null;
            for (String id : api.chats.keySet()) last = id;
            return last;
        }
    }

    private JsonObject asOther(String path, Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "Headers";
        all[1] = Api.obj("X-User-Id", api.other.id);
        System.arraycopy(kv, 0, all, 2, kv.length);
        synchronized (api) {
            try {
                return api.call(path, Api.obj(all));
            } catch (Api.Fail f) {
                throw new IllegalStateException(path + ": " + f.getMessage(), f);
            }
        }
    }

    /** The next request to this path (e.g. "/_/v3/list-spaces") fails with this HTTP status, as a server in trouble would. */
    public void failNext(String path, int httpStatus) { outages.put(path, httpStatus); }

    /** Turns one of the client experiments (e.g. "DisableCamera") on or off for the replies that carry them. */
    /** Gives the user with this phone a den, with its name and the tag that picks it in a post. */
    public void setDen(String phone, String name, String tag) {
        synchronized (api) { api.dens.put(api.canonical(phone, "US"), new String[] {name, tag}); }
    }

    public void setExperiment(String name, boolean on) {
        synchronized (api) { Api.obj(api.data, "Experiments").addProperty(name, on); }
    }

    // ------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/_/")) {
                if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8)); return; }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement parsed;
                try {
                    parsed = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                } catch (JsonParseException e) {
                    send(ex, 400, "text/plain", ("not JSON: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Integer outage = outages.remove(path);
                if (outage != null) {
                    log(path + " -> HTTP " + outage);
                    send(ex, outage, "application/json; charset=UTF-8",
                            gson.toJson(Api.obj("ErrorCode", outage, "ErrorMessage", "Service unavailable")).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject reply = new JsonObject();
                int status = 200;
                synchronized (api) {
                    try {
                        JsonObject answer = api.call(path, parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
                        reply.addProperty("ErrorCode", 0);
                        for (Map.Entry<String, JsonElement> e : answer.entrySet()) reply.add(e.getKey(), e.getValue());
                    } catch (Api.Fail f) {
                        status = f.http;
                        reply.addProperty("ErrorCode", f.code);
                        reply.addProperty("ErrorMessage", f.getMessage());
                        if (f.http != 401) log(path + " -> " + f.code + " " + f.getMessage());
                    }
                }
                send(ex, status, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                Pages.Page page;
                synchronized (api) { page = pages.serve(path, ex.getRequestURI().getRawQuery()); }
                send(ex, page.status, page.type, page.body);
            }
        } catch (RuntimeException e) {
            log(path + " failed: " + e);
            send(ex, 500, "application/json; charset=UTF-8",
                    gson.toJson(Api.obj("ErrorCode", 500, "ErrorMessage", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private void log(String line) {
        logLines.add(line);
        System.out.println("[stand-in server] " + line);
    }

    /**
     * Runs the server alone: {@code java stubs.server.StandInServer [port] [spaces.json]} (port 8089 by default), prints
     * its address and serves until killed. Standard input takes commands that act as the other user:
     * {@code post <space> <text>}, {@code comment <postId> <text>}, {@code like <postId>}, {@code chat <postId>},
     * {@code say <chatSessionId> <text>}, {@code typing <chatSessionId>}, {@code code <phone>}.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer server = (args.length > 1 ? new StandInServer(Paths.get(args[1]), port) : new StandInServer(port)).start();
        System.out.println(server.baseUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = (line.trim() + "  ").split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "post": System.out.println(server.seedPost(w[1], w[2].trim())); break;
                    case "comment": System.out.println(server.otherUserComments(w[1], w[2].trim())); break;
                    case "like": server.otherUserLikes(w[1]); break;
                    case "chat": System.out.println(server.otherUserStartsChat(w[1], null)); break;
                    case "say": server.otherUserSendsMessage(w[1], w[2].trim()); break;
                    case "typing": server.otherUserTyping(w[1]); break;
                    case "code": System.out.println(server.lastVerificationCode(w[1])); break;
                    case "": break;
                    default: System.out.println("commands: post <space> <text> | comment <postId> <text> | like <postId> | chat <postId>"
                            + " | say <session> <text> | typing <session> | code <phone>");
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        Thread.currentThread().join(); // standard input closed: serve until killed
    }
}
