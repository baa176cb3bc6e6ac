// Stand-in for the app's API server, which cannot be had: in-memory state and the POST /_/... endpoints.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** All state and every endpoint. Callers hold the lock on this object. */
final class Api {
    /** An error answer: http 200 means {ErrorCode: code, ErrorMessage} in a normal reply. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http, code;
        Fail(int http, int code, String message) { super(message); this.http = http; this.code = code; }
    }

    static final class User {
        final String id;
        String deviceId, sid, phone, pendingPhone, email, emailToken, fbId, password, gcm;
        boolean verified, emailVerified, loggedOut;
        Double lat, lng;
        final Set<String> blocked = new HashSet<>(), hidden = new HashSet<>(), contacts = new HashSet<>();
        final Map<String, Long> opened = new HashMap<>(), reads = new HashMap<>();
        final Map<String, Notif> notifs = new LinkedHashMap<>();
        final List<JsonObject> popups = new ArrayList<>();
        User(String id) { this.id = id; }
    }

    static final class Post {
        final String id, author, spaceId;
        final long time = now();
        String clientId, message, imageId;
        boolean hasImage, deleted;
        int pollType, reports;
        Double lat, lng;
        final Set<String> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>(), subscribers = new LinkedHashSet<>(), readers = new HashSet<>();
        final Map<String, String> answers = new HashMap<>();
        final List<Comment> comments = new ArrayList<>();
        Post(String id, String author, String spaceId) { this.id = id; this.author = author; this.spaceId = spaceId; }
    }

    static final class Comment {
        final String id, postId, author, message;
        final long time = now();
        final Set<String> likes = new LinkedHashSet<>();
        boolean deleted;
        Comment(String id, String postId, String author, String message) { this.id = id; this.postId = postId; this.author = author; this.message = message; }
    }

    static final class Chat {
        final String id, postId, commentId, starter, other;
        final List<Msg> msgs = new ArrayList<>();
        final Set<String> left = new HashSet<>(), muted = new HashSet<>();
        final List<JsonObject> events = new ArrayList<>();
        long lastActivity = now();
        Chat(String id, String postId, String commentId, String starter, String other) {
            this.id = id; this.postId = postId; this.commentId = commentId; this.starter = starter; this.other = other;
        }
        String otherOf(String uid) { return uid.equals(starter) ? other : starter; }
    }

    static final class Msg {
        final String from, text, imageUrl;
        final long time = now();
        final boolean system;
        boolean seen, imageSeen;
        Msg(String from, String text, String imageUrl, boolean system) { this.from = from; this.text = text; this.imageUrl = imageUrl; this.system = system; }
    }

    /** What happened to one post since the user last looked: one activity row per post. */
    static final class Notif {
        final String postId;
        int hearts, comments, answers;
        long time;
        boolean read;
        Notif(String postId) { this.postId = postId; }
    }

    static final int PAGE = 40;
    static final String[] PALETTE = {"f93822", "2fb5f3", "8dc63f", "f7941d", "662d91", "00a99d", "ed1e79", "fbb03b"};
    static final String[] POLL_OPTIONS = {"Yes", "No"};

    final JsonObject data;
    final Map<String, JsonObject> spaces = new LinkedHashMap<>(), streams = new LinkedHashMap<>();
    final Map<String, String> streamSpace = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>(), byDevice = new HashMap<>(), byPhone = new HashMap<>(),
            bySid = new HashMap<>(), alias = new HashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    /** The den (a group besides friends that a user can post to) of each phone number: its name and tag. */
    final Map<String, String[]> dens = new HashMap<>();
    final Supplier<String> base;
    final Consumer<String> log;
    final SecureRandom random = new SecureRandom();
    final User other;
    int seq = 1000, eventSeq;

    Api(JsonObject data, Supplier<String> base, Consumer<String> log) {
        this.data = data; this.base = base; this.log = log;
        objects(arr(data, "SpaceGroups")).flatMap(g -> objects(arr(g, "Spaces"))).forEach(space -> {
            spaces.put(str(space, "Id"), space);
            objects(arr(space, "Streams")).forEach(st -> { streams.put(str(st, "Id"), st); streamSpace.put(str(st, "Id"), str(space, "Id")); });
        });
        if (!spaces.containsKey("activity") || !spaces.containsKey("messages"))
            throw new IllegalStateException("the data file must define the spaces activity and messages");
        other = newUser(null);
        other.verified = true;
        objects(arr(data, "SeedPosts")).forEach(e -> addPost(other, str(spaceDef(str(e, "Space")), "Id"), str(e, "Message")));
    }

    // ---------------------------------------------------------------- dispatch

    JsonObject call(String path, JsonObject q) {
        switch (path) {
            case "/_/v3/hello": return hello(q);
            case "/_/tickle": return tickle(q);
            case "/_/signup": return signup(q);
            case "/_/login": return login(q);
            case "/_/fb-login": return fbLogin(q);
            case "/_/request-password-change": {
                User u = findLogin(str(q, "Login"));
                if (u == null) throw new Fail(200, 404, "No account with that email or phone number.");
                log.accept("password reset link for " + str(q, "Login") + ": " + base.get() + "/continue?uid=" + u.id);
                return new JsonObject();
            }
            default: return call(path, q, viewer(q));
        }
    }

    private JsonObject call(String path, JsonObject q, User v) {
        switch (path) {
            case "/_/auth": return obj("CurrentUser", user(ensureSid(v)));
            case "/_/logout":
                if (v.sid != null) bySid.remove(v.sid);
                v.sid = null; v.loggedOut = true;
                return new JsonObject();
            case "/_/update-location": location(v, obj(q, "Location")); return new JsonObject();
            case "/_/v3/add-phone-number": return requestCode(v, str(q, "PhoneNumber"), str(q, "CountryCode"), bool(q, "CallMeMaybe"));
            case "/_/add-phone-number": return requestCode(v, str(q, "PhoneNumber"), str(q, "SelectedCountryCode"), false);
            case "/_/resend-phone-verification":
                if (v.pendingPhone == null) throw new Fail(200, 404, "There is no phone number waiting for a code.");
                return requestCode(v, v.pendingPhone, null, false);
            case "/_/v3/verify-phone-number": return verifyCode(v, q);
            case "/_/add-email": {
                String email = str(q, "Email");
                if (email == null || !email.contains("@")) throw new Fail(200, 400, "Please enter a valid email address.");
                v.email = email.trim().toLowerCase(); v.emailVerified = false;
                return sendEmailLink(v);
            }
            case "/_/resend-email-verification":
                if (v.email == null) throw new Fail(200, 404, "There is no email address to verify.");
                return sendEmailLink(v);
            case "/_/connect-contacts": {
                for (JsonElement c : arr(q, "Contacts")) {
                    for (JsonElement h : arr(c.getAsJsonObject(), "Emails")) v.contacts.add(h.getAsString());
                    for (JsonElement h : arr(c.getAsJsonObject(), "PhoneNumbers")) v.contacts.add(h.getAsString());
                }
                log.accept("contacts of " + v.id + ": " + arr(q, "Contacts").size() + " uploaded");
                return obj("StatusId", "status-" + v.id + "-" + (++seq));
            }
            case "/_/stream-ready": return obj("Ready", true, "NumFriends", friends(v).size(), "CountComplete", true);
            case "/_/invite-contacts":
                log.accept(v.id + " invites " + arr(q, "Contacts").size() + " contacts" + (str(q, "SecretId") == null ? "" : " to " + str(q, "SecretId")));
                return new JsonObject();
            case "/_/unlink-all": {
                int n = friends(v).size() + (v.fbId == null ? 0 : 1);
                v.contacts.clear(); v.fbId = null;
                return obj("UnlinkCount", n);
            }
            case "/_/v3/list-all-spaces":
                location(v, obj(q, "Location"));
                return obj("SpaceGroups", list(objects(arr(data, "SpaceGroups")).map(g -> obj("Title", str(g, "Title"),
                        "Spaces", list(objects(arr(g, "Spaces")).map(s -> space(s, v)))))),
                        "NearbyMapUrl", base.get() + "/map.png", "DefaultSpace", str(data, "DefaultSpace"));
            case "/_/v3/list-spaces":
                location(v, obj(q, "Location"));
                return obj("Spaces", list(spaces.values().stream().map(s -> space(s, v))), "Requirement", v.verified ? null : "verified-account",
                        "DefaultSpace", str(data, "DefaultSpace"));
            case "/_/v3/explore-spaces":
                return obj("Lists", list(objects(arr(data, "SpaceGroups"))
                        .map(g -> list(objects(arr(g, "Spaces")).filter(s -> !special(str(s, "Id"))).map(s -> space(s, v))))
                        .filter(l -> l.size() > 0).map(l -> obj("Spaces", l))));
            case "/_/v3/open-space":
                spaceDef(str(q, "SpaceId"));
                v.opened.put(str(q, "SpaceId"), now());
                return new JsonObject();
            case "/_/v3/fetch-streams": return fetchStreams(v, q);
            case "/_/stream": return feed(v, q);
            case "/_/v2-multi-stream": return obj("Streams", list(objects(arr(q, "Streams")).map(r -> feed(v, r))));
            case "/_/multi-stream":
                return obj("Friends", feed(v, obj(q, "Friends")), "Explore", feed(v, obj(q, "Explore")), "Categories",
                        list(ordinarySpaces().map(s -> obj("Title", str(s, "Name"), "Id", str(s, "Id"), "ImageUrl", icon(s), "Type", "collection"))));
            case "/_/streams":
                return obj("legacyStreams", list(ordinarySpaces().filter(s -> defaultStream(s) != null).map(s -> obj("Id", str(s, "Id"),
                        "StreamType", "collection", "Title", str(s, "Name"), "PostPlaceholderText", str(s, "PostPlaceholderText"),
                        "Contents", feed(v, obj("Id", defaultStream(s))), "ImageUrl", icon(s)))));
            case "/_/v3/updates":
                return obj("Secrets", list(notifs(v).filter(n -> !n.read).map(n -> post(posts.get(n.postId), v, false))));
            case "/_/notifications": return obj("Notifications", list(notifs(v).map(n -> notification(n, v))));
            case "/_/mark-notifications-read":
                for (Notif n : v.notifs.values()) n.read = true;
                return new JsonObject();
            case "/_/v3/post": return newPost(v, q);
            case "/_/verify-post": return checkPost(v, q);
            case "/_/v3/open": {
                Post p = post(str(q, "Id"), 404);
                p.readers.add(v.id);
                v.reads.putIfAbsent(p.id, now());
                return obj("Secret", post(p, v, true));
            }
            case "/_/v3/mark-read":
                for (JsonElement id : arr(q, "ReadTokens")) {
                    Post p = posts.get(id.getAsString());
                    if (p == null) continue;
                    p.readers.add(v.id);
                    v.reads.putIfAbsent(p.id, now());
                }
                return new JsonObject();
            case "/_/delete": {
                Post p = post(str(q, "Id"), 200);
                if (!p.author.equals(v.id)) throw new Fail(200, 403, "You can only delete your own posts.");
                p.deleted = true;
                return new JsonObject();
            }
            case "/_/like": vote(v, post(str(q, "Id"), 200), 1); return new JsonObject();
            case "/_/unlike": vote(v, post(str(q, "Id"), 200), 0); return new JsonObject();
            case "/_/v3/dislike": {
                Post p = post(str(q, "Id"), 200);
                vote(v, p, p.dislikes.contains(v.id) ? 0 : -1);
                return new JsonObject();
            }
            case "/_/subscribe": post(str(q, "Id"), 200).subscribers.add(v.id); return new JsonObject();
            case "/_/unsubscribe": post(str(q, "Id"), 200).subscribers.remove(v.id); return new JsonObject();
            case "/_/v3/dismiss": case "/_/dismiss-promo": {
                String id = str(q, "Id");
                boolean promo = promos().stream().anyMatch(p -> str(p, "Id").equals(id));
                if (!promo) post(id, 200);
                v.hidden.add(id);
                return obj("Message", promo ? "Got it. That card will not come back." : "You will not see that post again.");
            }
            case "/_/report-content": {
                Post p = post(str(q, "Id"), 200);
                String reason = str(q, "Reason");
                v.hidden.add(p.id);
                if (++p.reports >= 3 && !p.deleted) {
                    p.deleted = true;
                    users.get(p.author).popups.add(obj("Id", "removed-" + p.id, "Title", "Post removed",
                            "Message", "Your post \"" + excerpt(p.message, 40) + "\" was removed after several reports."));
                }
                log.accept("report: " + v.id + " reported post " + p.id + " for " + reason);
                return obj("Message", "Thanks for the report" + (reason == null ? "" : " (" + reason + ")") + ". The post is hidden for you.");
            }
            case "/_/answer": {
                Post p = post(str(q, "SecretId"), 200);
                String answer = str(q, "AnswerId");
                if (p.pollType == 0) throw new Fail(200, 400, "That post has no poll.");
                if (!List.of(POLL_OPTIONS).contains(answer)) throw new Fail(200, 400, "That is not one of the answers.");
                if (p.answers.put(v.id, answer) == null && !p.author.equals(v.id)) notify(p.author, p, n -> n.answers++);
                return new JsonObject();
            }
            case "/_/v3/comment": return newComment(v, q);
            case "/_/like-comment": case "/_/unlike-comment": {
                Comment c = comment(q);
                boolean like = path.equals("/_/like-comment");
                if (like && c.likes.add(v.id) && !c.author.equals(v.id)) notify(c.author, posts.get(c.postId), n -> n.hearts++);
                if (!like) c.likes.remove(v.id);
                return new JsonObject();
            }
            case "/_/delete-comment": {
                Comment c = comment(q);
                if (!c.author.equals(v.id) && !posts.get(c.postId).author.equals(v.id))
                    throw new Fail(200, 403, "You can only delete your own comments or comments on your posts.");
                c.deleted = true;
                return new JsonObject();
            }
            case "/_/report-comment": {
                Comment c = comment(q);
                v.hidden.add(c.id);
                log.accept("report: " + v.id + " reported comment " + c.id);
                return obj("Message", "Thanks for the report. The comment is hidden for you.");
            }
            case "/_/block-author": {
                Post p = post(str(q, "SecretId"), 200);
                String target = str(q, "CommentId") == null ? p.author : comment(q).author;
                if (target.equals(v.id)) throw new Fail(200, 400, "You cannot block yourself.");
                v.blocked.add(target);
                log.accept(v.id + " blocks " + target);
                return new JsonObject();
            }
            case "/_/image-search":
                // No image library stands behind this server: the search always finds nothing.
                return obj("Images", new JsonArray());
            case "/_/reload-promo": {
                for (JsonObject promo : promos())
                    if (str(promo, "Id").equals(str(q, "ContentId")) && !v.hidden.contains(str(promo, "Id")) && shown(promo, v))
                        return obj("Arguments", oldPromo(promo, v).getAsJsonObject("Arguments"));
                throw new Fail(200, 404, "No such promo: " + str(q, "ContentId"));
            }
            case "/_/v3/start-chat": return startChat(v, q);
            case "/_/v3/chat-list": return obj("Chats", list(myChats(v).stream().map(c -> chat(c, v))));
            case "/_/v3/open-chat": {
                Chat c = chat(str(q, "SessionId"), v, 404);
                if (bool(q, "View")) seen(c, v);
                return obj("Chat", chat(c, v));
            }
            case "/_/v3/send-message": {
                Chat c = chat(str(q, "SessionId"), v, 200);
                if (c.left.contains(c.otherOf(v.id))) throw new Fail(200, 410, "This chat has ended.");
                String imageUrl = null;
                if (str(q, "ImageData") != null) imageUrl = base.get() + "/img/" + storeImage(str(q, "ImageData"));
                else if (str(q, "Message") == null || str(q, "Message").trim().isEmpty()) throw new Fail(200, 400, "Write a message first.");
                // A photo message carries empty text: the client reads a null Message as a read mark.
                message(c, v.id, imageUrl == null ? str(q, "Message") : "", imageUrl, false);
                return obj("ImageUrl", imageUrl);
            }
            case "/_/v3/typing": event(chat(str(q, "SessionId"), v, 200), v.id, "typing", null); return new JsonObject();
            case "/_/v3/chat-screenshot":
                message(chat(str(q, "SessionId"), v, 200), v.id, "/me took a screenshot", null, true);
                return new JsonObject();
            case "/_/v3/chat-image-seen": {
                Chat c = chat(str(q, "SessionId"), v, 200);
                for (Msg m : c.msgs) if (str(q, "ImageUrl") != null && str(q, "ImageUrl").startsWith(String.valueOf(m.imageUrl))) m.imageSeen = true;
                event(c, v.id, "image_seen", null);
                return new JsonObject();
            }
            case "/_/v3/leave-chat": {
                Chat c = chat(str(q, "Id"), v, 200);
                message(c, v.id, "/me left the chat", null, true);
                c.left.add(v.id);
                return new JsonObject();
            }
            case "/_/v3/mute-chat": chat(str(q, "Id"), v, 200).muted.add(v.id); return new JsonObject();
            case "/_/v3/report-chat": {
                Chat c = chat(str(q, "ChatSessionId"), v, 200);
                c.left.add(v.id);
                log.accept("report: " + v.id + " reported chat " + c.id);
                return obj("Message", "Thanks for the report. The chat is closed.");
            }
            case "/_/v3/chat-events": {
                // Not in SecretApi: the stand-in for the live chat channel (o.kb polls it).
                Chat c = chat(str(q, "SessionId"), v, 200);
                if (str(q, "Event") != null) {
                    if ("message_delivered".equals(str(q, "Event"))) seen(c, v);
                    else event(c, v.id, str(q, "Event"), null);
                }
                long after = q.has("After") ? q.get("After").getAsLong() : 0;
                return obj("Events", list(c.events.stream().filter(e -> e.get("Seq").getAsLong() > after && !v.id.equals(str(e, "From")))), "Last", eventSeq);
            }
            default: throw new Fail(404, 404, "No such endpoint: " + path);
        }
    }

    // ---------------------------------------------------------------- accounts

    User viewer(JsonObject q) {
        JsonObject h = obj(q, "Headers");
        String sid = str(h, "X-Whispr-Sid"), uid = str(h, "X-User-Id");
        // The session id is checked when sent; otherwise the user id that hello (or login) handed out.
        User u = sid != null && !sid.isEmpty() ? (bySid.containsKey(sid) ? bySid.get(sid) : users.get(sid)) : users.get(uid);
        if (u == null || u.loggedOut) throw new Fail(401, 401, "Not logged in.");
        return resolve(u);
    }

    private User optViewer(JsonObject q) {
        try { return viewer(q); } catch (Fail f) { return null; }
    }

    User resolve(User u) { return alias.getOrDefault(u.id, u); }

    User newUser(String deviceId) {
        User u = new User("u" + (++seq));
        u.deviceId = deviceId;
        users.put(u.id, u);
        if (deviceId != null) byDevice.put(deviceId, u);
        return u;
    }

    private User ensureSid(User u) {
        if (u.sid == null) { u.sid = token(24); bySid.put(u.sid, u); }
        u.loggedOut = false;
        return u;
    }

    private JsonObject hello(JsonObject q) {
        String device = str(q, "UserId");
        if (device == null || device.isEmpty()) throw new Fail(200, 400, "Missing device id.");
        User u = byDevice.get(device);
        if (u == null) { u = newUser(device); log.accept("hello: new user " + u.id + " on device " + device); }
        u = resolve(u);
        u.loggedOut = false;
        if (str(q, "SessionId") != null) u.gcm = str(q, "SessionId");
        location(u, obj(q, "Location"));
        return obj("UserId", u.id);
    }

    private JsonObject tickle(JsonObject q) {
        User v = optViewer(q);
        if (v != null) {
            if (str(q, "GcmDeviceToken") != null) v.gcm = str(q, "GcmDeviceToken");
            location(v, obj(q, "Location"));
        }
        Map<String, Integer> s = stats(v);
        JsonObject sp = new JsonObject();
        s.forEach(sp::addProperty);
        sp.addProperty("PhoneVerified", v != null && v.verified);
        sp.addProperty("EmailVerified", v != null && v.emailVerified);
        // One kind of fish per stat, at most ten of each.
        JsonArray fish = list(Stream.of("HeartsReceived:f93822", "CommentsReceived:2fb5f3", "PostsCreated:8dc63f")
                .map(k -> k.split(":")).filter(k -> s.get(k[0]) > 0)
                .map(k -> obj("Count", Math.min(10, s.get(k[0])), "Color", k[1], "Url", base.get() + "/fish/" + k[1] + ".png")));
        JsonArray countries = list(obj(data, "Countries").keySet().stream().map(JsonPrimitive::new));
        JsonObject x = obj(data, "Experiments");
        return obj("CurrentUser", v == null ? null : user(v), "NotificationCount", v == null ? 0 : unreadNotifs(v),
                "Fishtank", obj("Fish", fish), "AccountVerified", v != null && v.verified, "SP", sp, "X", x,
                "Config", obj("SocialInvitesEnabled", bool(x, "SocialInvitesEnabled")), "CountryCodes", countries,
                "SyncContacts", v != null && v.verified && v.contacts.isEmpty(), "Score", String.valueOf(karma(s)),
                "Popup", v == null || v.popups.isEmpty() ? null : v.popups.remove(0));
    }

    private JsonObject signup(JsonObject q) {
        String email = lower(str(q, "Email")), phone = canonical(str(q, "PhoneNumber"), str(q, "SelectedCountryCode"));
        if (email == null && phone == null) throw new Fail(200, 400, "Enter an email address or a phone number.");
        if (str(q, "Password") == null || str(q, "Password").length() < 4) throw new Fail(200, 400, "Choose a password of at least 4 characters.");
        if (findLogin(email) != null || phone != null && byPhone.containsKey(phone)) throw new Fail(200, 409, "There is already an account with that login.");
        User u = newUser(str(q, "DeviceId"));
        u.email = email; u.password = str(q, "Password");
        if (email != null) sendEmailLink(u);
        if (phone != null) requestCode(u, phone, null, false);
        location(u, obj(q, "Location"));
        return obj("CurrentUser", user(ensureSid(u)));
    }

    private JsonObject login(JsonObject q) {
        User u = findLogin(str(q, "Login"));
        if (u == null || u.password == null || !u.password.equals(str(q, "Password")))
            throw new Fail(200, 403, "Wrong login or password.");
        boolean unknownDevice = str(q, "DeviceId") != null && !str(q, "DeviceId").equals(u.deviceId);
        if (str(q, "DeviceId") != null) { u.deviceId = str(q, "DeviceId"); byDevice.put(u.deviceId, u); }
        return obj("CurrentUser", user(ensureSid(u)), "UnrecognizedDeviceId", unknownDevice);
    }

    private JsonObject fbLogin(JsonObject q) {
        String token = str(q, "AccessToken");
        if (token == null || token.isEmpty()) throw new Fail(200, 400, "Missing Facebook access token.");
        String fbId = str(q, "UserId") != null ? str(q, "UserId") : "fb" + Math.abs(token.hashCode());
        User v = optViewer(q), u = null;
        for (User x : users.values()) if (fbId.equals(x.fbId)) u = x;
        if (bool(q, "Connect") && v != null) {
            if (u != null && u != v) throw new Fail(200, 409, "That Facebook account is linked to another user.");
            u = v;
        }
        if (u == null) u = newUser(str(q, "DeviceId"));
        u.fbId = fbId;
        log.accept("facebook " + (bool(q, "Connect") ? "connect" : "login") + " of " + u.id + " as " + fbId + " from " + str(q, "Source"));
        return obj("CurrentUser", user(ensureSid(u)), "LongLivedToken", "llt-" + token(16), "UnrecognizedDeviceId", false);
    }

    private User findLogin(String login) {
        if (login == null) return null;
        for (User u : users.values()) if (login.trim().equalsIgnoreCase(u.email)) return u;
        return byPhone.get(canonical(login, "US"));
    }

    private JsonObject requestCode(User v, String number, String region, boolean call) {
        String phone = canonical(number, region);
        if (phone == null) throw new Fail(200, 400, "Please enter a valid phone number.");
        String code = codes.containsKey(phone) && phone.equals(v.pendingPhone) ? codes.get(phone) : String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        v.pendingPhone = phone;
        log.accept(call ? "calling " + phone + " to read out verification code: " + code : "verification code for " + phone + ": " + code);
        return new JsonObject();
    }

    private JsonObject verifyCode(User v, JsonObject q) {
        String phone = canonical(str(q, "PhoneNumber"), str(q, "CountryCode"));
        if (phone == null || !codes.containsKey(phone)) throw new Fail(200, 404, "Request a verification code first.");
        if (!codes.get(phone).equals(trim(str(q, "VerificationCode")))) throw new Fail(200, 403, "That code is not right. Please try again.");
        codes.remove(phone);
        v.pendingPhone = null;
        User owner = byPhone.get(phone);
        if (owner != null && owner != v) {
            alias.put(v.id, owner);
            if (v.sid != null) bySid.put(v.sid, owner);
            owner.loggedOut = false;
            log.accept("phone " + phone + " verified: " + v.id + " logs in as " + owner.id);
        } else {
            if (v.phone != null) byPhone.remove(v.phone);
            v.phone = phone; v.verified = true;
            byPhone.put(phone, v);
            log.accept("phone " + phone + " verified for " + v.id);
        }
        return new JsonObject();
    }

    private JsonObject sendEmailLink(User u) {
        u.emailToken = token(12);
        log.accept("verification mail for " + u.email + ": " + base.get() + "/verify-email?t=" + u.emailToken);
        return new JsonObject();
    }

    String canonical(String number, String region) {
        if (number == null) return null;
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() < 6) return null;
        if (number.trim().startsWith("+")) return "+" + digits;
        String cc = str(obj(data, "Countries"), region == null ? "US" : region.toUpperCase());
        return "+" + (cc == null ? "" : cc) + digits;
    }

    private void location(User u, JsonObject loc) {
        if (loc == null || !loc.has("Latitude")) return;
        u.lat = loc.get("Latitude").getAsDouble();
        u.lng = loc.get("Longitude").getAsDouble();
    }

    /** Whether a's uploaded contacts hold b's phone number or email. */
    private static boolean knows(User a, User b) {
        return b.phone != null && a.contacts.contains(sha1(b.phone)) || b.email != null && a.contacts.contains(sha1(b.email));
    }

    private Set<User> friends(User v) {
        return users.values().stream().filter(u -> u != v && !alias.containsKey(u.id) && (knows(v, u) || knows(u, v)))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    Map<String, Integer> stats(User v) {
        Map<String, Integer> s = new LinkedHashMap<>();
        for (String k : new String[]{"HeartsReceived", "HeartsGiven", "ReadsReceived", "PostsRead", "PostsCreated", "CommentsCreated",
                "CommentHeartsReceived", "CommentHeartsGiven", "CommentsReceived", "AllEdges", "IncomingEdges", "OutgoingEdges", "SharedEdges"})
            s.put(k, 0);
        if (v == null) return s;
        for (Post p : posts.values()) {
            boolean mine = p.author.equals(v.id);
            if (mine && !p.deleted) {
                s.merge("PostsCreated", 1, Integer::sum);
                s.merge("HeartsReceived", p.likes.size(), Integer::sum);
                s.merge("ReadsReceived", p.readers.size(), Integer::sum);
            }
            if (p.likes.contains(v.id)) s.merge("HeartsGiven", 1, Integer::sum);
            for (Comment c : p.comments) {
                if (c.deleted) continue;
                if (mine && !c.author.equals(v.id)) s.merge("CommentsReceived", 1, Integer::sum);
                if (c.author.equals(v.id)) { s.merge("CommentsCreated", 1, Integer::sum); s.merge("CommentHeartsReceived", c.likes.size(), Integer::sum); }
                if (c.likes.contains(v.id)) s.merge("CommentHeartsGiven", 1, Integer::sum);
            }
        }
        s.put("PostsRead", v.reads.size());
        for (User u : friends(v)) {
            s.merge("AllEdges", 1, Integer::sum);
            if (knows(v, u)) s.merge("OutgoingEdges", 1, Integer::sum);
            if (knows(u, v)) s.merge("IncomingEdges", 1, Integer::sum);
            if (knows(v, u) && knows(u, v)) s.merge("SharedEdges", 1, Integer::sum);
        }
        return s;
    }

    static int karma(Map<String, Integer> s) {
        return 2 * s.get("HeartsReceived") + s.get("CommentsReceived") + s.get("PostsCreated") + s.get("CommentHeartsReceived");
    }

    JsonObject user(User u) {
        String[] den = u.phone == null ? null : dens.get(u.phone);
        return obj("Id", u.id, "SessionId", u.sid, "Email", u.email, "PhoneNumber", u.phone, "FC", friends(u).size(), "FbId", u.fbId, "emailVerified", u.emailVerified, "accountVerified", u.verified,
                "DenName", den == null ? null : den[0], "DenTag", den == null ? null : den[1]);
    }

    // ---------------------------------------------------------------- spaces and streams

    static boolean special(String spaceId) { return "activity".equals(spaceId) || "messages".equals(spaceId); }

    JsonObject spaceDef(String id) {
        JsonObject s = spaces.get(id);
        if (s == null) throw new Fail(200, 404, "No such space: " + id);
        return s;
    }

    /** The space of a space id or of a sub-stream id, or null. */
    String spaceOf(String id) {
        return id == null ? null : spaces.containsKey(id) ? id : streamSpace.get(id);
    }

    static String defaultStream(JsonObject space) {
        return objects(arr(space, "Streams")).filter(st -> bool(st, "Default")).map(st -> str(st, "Id")).findFirst()
                .orElse(arr(space, "Streams").size() == 0 ? null : str(arr(space, "Streams").get(0).getAsJsonObject(), "Id"));
    }

    /** The unmet requirement of a space for this user, or null. */
    static String requirement(JsonObject space, User v) {
        String r = str(space, "Requirement");
        if ("verified-account".equals(r) && v.verified || "facebook".equals(r) && v.fbId != null) return null;
        return r;
    }

    private String icon(JsonObject space) {
        String url = str(space, "IconUrl");
        return url == null ? null : url.replace("{base}", base.get());
    }

    private JsonObject space(JsonObject s, User v) {
        String id = str(s, "Id");
        int count;
        if ("activity".equals(id)) count = unreadNotifs(v);
        else if ("messages".equals(id)) count = (int) myChats(v).stream().filter(c -> hasNew(c, v)).count();
        else {
            long since = v.opened.getOrDefault(id, 0L);
            count = (int) posts.values().stream().filter(p -> p.spaceId.equals(id) && !p.author.equals(v.id) && p.time > since
                    && !v.reads.containsKey(p.id) && visible(p, v)).count();
        }
        JsonArray streamList = arr(s, "Streams").size() == 0 ? null : list(objects(arr(s, "Streams")).map(st -> stream(st, s, v, false)));
        JsonArray chatList = "messages".equals(id) ? list(myChats(v).stream().map(c -> chat(c, v))) : null;
        return obj("Count", count, "Id", id, "Name", str(s, "Name"), "BackgroundColorHex", str(s, "BackgroundColorHex"),
                "Requirement", requirement(s, v), "PostPlaceholderText", str(s, "PostPlaceholderText"), "IconUrl", icon(s),
                "SpaceType", str(s, "SpaceType"), "Streams", streamList, "New", false, "GID", str(s, "GID"), "Chats", chatList);
    }

    private JsonObject stream(JsonObject st, JsonObject space, User v, boolean withItems) {
        JsonObject out = obj("Id", str(st, "Id"), "Name", str(st, "Name"), "Default", bool(st, "Default"), "CanDownvote", bool(space, "CanDownvote"));
        if (withItems) out.add("Items", list(items(str(st, "Id"), v).stream().limit(PAGE)));
        return out;
    }

    private JsonObject fetchStreams(User v, JsonObject q) {
        String spaceId = str(q, "Id"), streamId = str(q, "StreamId");
        location(v, obj(q, "Location"));
        JsonArray out;
        if (spaceId != null && !spaceId.isEmpty()) out = list(objects(arr(spaceDef(spaceId), "Streams")).map(st -> stream(st, spaces.get(spaceId), v, true)));
        else if (streams.containsKey(streamId)) out = list(Stream.of(stream(streams.get(streamId), spaces.get(streamSpace.get(streamId)), v, true)));
        // Neither named: the logged-out feed (the old splash's backdrop), the default space's streams.
        else if (streamId == null) out = list(objects(arr(spaces.get(str(data, "DefaultSpace")), "Streams")).map(st -> stream(st, spaces.get(str(data, "DefaultSpace")), v, true)));
        else throw new Fail(200, 404, "No such stream: " + streamId);
        // Never an empty Streams list: the client reads its first element.
        return out.size() == 0 ? new JsonObject() : obj("Streams", out);
    }

    /** Old-style paged feed (FeedRequest / StreamRequest): ContinuationToken is the offset of the next page. */
    private JsonObject feed(User v, JsonObject r) {
        if (r == null) r = new JsonObject();
        String id = str(r, "Id"), type = str(r, "Type");
        final String streamId = streams.containsKey(id) ? id : spaces.containsKey(id) ? defaultStream(spaces.get(id))
                : "friends".equals(type) && spaces.containsKey("friends") ? defaultStream(spaces.get("friends"))
                : defaultStream(spaces.get(str(data, "DefaultSpace")));
        int max = r.has("Max") && r.get("Max").getAsInt() > 0 ? r.get("Max").getAsInt() : PAGE;
        // The first page comes from fetch-streams, so a request without a token continues after it.
        int from = str(r, "ContinuationToken") != null ? Integer.parseInt(str(r, "ContinuationToken")) : bool(r, "PullToRefresh") ? 0 : PAGE;
        List<JsonObject> all = streamId == null ? List.of() : items(streamId, v);
        return obj("Id", id, "Type", type, "Secrets", list(all.stream().skip(from).limit(max)),
                "Promos", list(promos().stream().filter(p -> streamId != null && str(p, "Space").equals(streamSpace.get(streamId))
                        && !v.hidden.contains(str(p, "Id")) && shown(p, v)).map(p -> oldPromo(p, v))),
                "ContinuationToken", from + max < all.size() ? String.valueOf(from + max) : null);
    }

    /** The items of a sub-stream as this user sees them, newest first. */
    private List<JsonObject> items(String streamId, User v) {
        JsonObject st = streams.get(streamId), space = spaces.get(streamSpace.get(streamId));
        String sort = str(st, "Sort"), spaceId = str(space, "Id");
        List<JsonObject> out = new ArrayList<>();
        if ("updates".equals(sort)) return notifs(v).map(n -> notificationItem(n, v)).collect(Collectors.toList());
        if ("mine".equals(sort)) {
            for (Post p : newestFirst())
                if (p.author.equals(v.id) && !p.deleted)
                    out.add(obj("Id", "a-" + p.id, "ItemType", "secret-activity", "Message", p.message, "SentTime", p.time,
                            "Notification", obj("Secret", post(p, v, false), "IsRead", true, "NumHearts", p.likes.size(),
                                    "NumComments", visibleComments(p, v).size(), "NumAnswers", p.answers.size(), "UpdateTime", p.time)));
            return out;
        }
        if (requirement(space, v) != null) return out;
        List<Post> list = newestFirst().stream().filter(p -> p.spaceId.equals(spaceId) && visible(p, v)).collect(Collectors.toList());
        if ("popular".equals(sort)) list.sort(Comparator.comparingInt((Post p) -> p.likes.size() - p.dislikes.size() + p.comments.size()).reversed());
        if (str(st, "Id").equals(defaultStream(space)))
            for (JsonObject promo : promos())
                if (spaceId.equals(str(promo, "Space")) && !v.hidden.contains(str(promo, "Id")) && shown(promo, v))
                    out.add(obj("Id", str(promo, "Id"), "ItemType", "promo", "Text", str(promo, "Text"), "Label", str(promo, "Label"),
                            "Action", str(promo, "Action"), "ImageUrl", str(promo, "ImageUrl")));
        for (Post p : list) out.add(post(p, v, false));
        return out;
    }

    private static boolean shown(JsonObject promo, User v) {
        String to = str(promo, "ShowTo");
        return to == null || "unverified".equals(to) && !v.verified || "nofacebook".equals(to) && v.fbId == null;
    }

    /**
     * A promo card as the older feed carries it (Promos beside Secrets): the data file's card, with its
     * button, a count of the viewer's friends on the server, and a cross to dismiss it.
     */
    private JsonObject oldPromo(JsonObject promo, User v) {
        return obj("Id", str(promo, "Id"), "Type", "action", "Position", 0, "Arguments", obj("ContentId", str(promo, "Id"),
                "Text", str(promo, "Text"), "Count", friends(v).size(), "Dismissible", true, "Url", str(promo, "Url"),
                "Actions", list(Stream.of(obj("ActionId", str(promo, "Id") + "-1", "ButtonAction", str(promo, "ButtonAction"),
                        "ButtonText", str(promo, "Label"))))));
    }

    private List<JsonObject> promos() { return objects(arr(data, "Promos")).collect(Collectors.toList()); }

    private Stream<JsonObject> ordinarySpaces() { return spaces.values().stream().filter(s -> !special(str(s, "Id"))); }

    private List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts.values());
        list.sort(Comparator.comparingLong((Post p) -> p.time).thenComparing(p -> Integer.parseInt(p.id.substring(1))).reversed());
        return list;
    }

    boolean visible(Post p, User v) {
        return p != null && !p.deleted && !v.hidden.contains(p.id) && !v.blocked.contains(p.author);
    }

    // ---------------------------------------------------------------- posts and comments

    Post post(String id, int http) {
        Post p = id == null ? null : posts.get(id);
        if (p == null || p.deleted) throw new Fail(http, 404, "That post is gone.");
        return p;
    }

    Post addPost(User author, String spaceId, String message) {
        Post p = new Post("p" + (++seq), author.id, spaceId);
        p.message = message;
        p.subscribers.add(author.id);
        posts.put(p.id, p);
        return p;
    }

    private JsonObject newPost(User v, JsonObject q) {
        String spaceId = spaceOf(str(q, "SpaceId")) != null ? spaceOf(str(q, "SpaceId")) : spaceOf(str(q, "StreamId"));
        if (spaceId == null) spaceId = str(data, "DefaultSpace");
        JsonObject space = spaceDef(spaceId);
        if (special(spaceId)) throw new Fail(200, 400, "You cannot post in " + str(space, "Name") + ".");
        if (requirement(space, v) != null) throw new Fail(200, 403, "Verify your account to post in " + str(space, "Name") + ".");
        String message = trim(str(q, "Message"));
        boolean image = str(q, "ImageData") != null;
        if ((message == null || message.isEmpty()) && !image) throw new Fail(200, 400, "Write something first.");
        final String space_ = spaceId, text = message;
        if (!image && posts.values().stream().anyMatch(x -> x.author.equals(v.id) && x.spaceId.equals(space_) && !x.deleted && x.message.equals(text)))
            throw new Fail(200, 409, "You already posted that here.");
        Post p = addPost(v, spaceId, message == null ? "" : message);
        p.clientId = str(q, "ClientId");
        p.pollType = q.has("PollType") ? q.get("PollType").getAsInt() : 0;
        if (image) { p.imageId = storeImage(str(q, "ImageData")); p.hasImage = true; }
        JsonObject loc = obj(q, "Location");
        if (loc != null && loc.has("Latitude")) { p.lat = loc.get("Latitude").getAsDouble(); p.lng = loc.get("Longitude").getAsDouble(); }
        else if (v.lat != null) { p.lat = v.lat; p.lng = v.lng; }
        long mine = posts.values().stream().filter(x -> x.author.equals(v.id)).count();
        log.accept("post " + p.id + " in " + spaceId + " by " + v.id + ": " + excerpt(p.message, 60));
        boolean rate = mine == 5;
        return obj("Secret", post(p, v, true), "ShouldInviteFriends", mine == 3, "ShouldRateApp", rate,
                "RateAppUrl", rate ? "market://details?id=ly.secret.android" : null,
                "RateAppCopy", rate ? obj("Title", "Enjoying the app?", "Message", "You have posted " + mine + " times. Would you rate the app?",
                        "ButtonYes", "Rate it", "ButtonLater", "Later", "ButtonNever", "Never") : null);
    }

    private JsonObject checkPost(User v, JsonObject q) {
        String message = trim(str(q, "Message"));
        int faces = arr(q, "Faces").size();
        JsonArray allowed = list(ordinarySpaces().filter(s -> requirement(s, v) == null).map(s -> space(s, v)));
        String title = null, text = null, segment = null;
        boolean prevent = false;
        if ((message == null || message.isEmpty()) && !bool(q, "HasImage")) {
            title = "Nothing to post"; text = "Write something or add a photo."; prevent = true; segment = "empty";
        } else if (bool(q, "HasImage") && faces > 0) {
            title = "Faces in your photo"; segment = "faces";
            text = "Your photo shows " + faces + (faces == 1 ? " face" : " faces") + ". Posting faces can reveal who you are.";
        } else if (message != null && (message.matches("(?s).*[\\w.+-]+@[\\w-]+\\.[\\w.]+.*") || message.matches("(?s).*\\d{3}[ .-]?\\d{3}[ .-]?\\d{4}.*"))) {
            title = "Personal details"; segment = "contact-details";
            text = "Your post seems to contain an email address or phone number.";
        }
        return obj("Title", title, "Message", text, "CancelButtonText", title == null ? null : "Edit",
                "ProceedButtonText", title == null || prevent ? null : "Post anyway", "PreventPosting", prevent, "SegmentId", segment, "Spaces", allowed);
    }

    private JsonObject newComment(User v, JsonObject q) {
        Post p = post(str(q, "SecretId"), 404);
        String message = trim(str(q, "Message"));
        if (message == null || message.isEmpty()) throw new Fail(400, 400, "Write a comment first.");
        if (users.get(p.author).blocked.contains(v.id)) throw new Fail(403, 403, "You cannot comment on this post.");
        Comment c = new Comment("c" + (++seq), p.id, v.id, message);
        p.comments.add(c);
        p.subscribers.add(v.id);
        for (String uid : p.subscribers) if (!uid.equals(v.id)) notify(uid, p, n -> n.comments++);
        boolean first = p.comments.stream().filter(x -> x.author.equals(v.id)).count() == 1 && !p.author.equals(v.id);
        return obj("Comment", comment(c, p, v), "ResponseTitle", first ? "Comment posted" : null,
                "ResponseMessage", first ? "You will hear about new comments on this post. Unsubscribe from its menu." : null);
    }

    private Comment comment(JsonObject q) {
        Post p = post(str(q, "SecretId"), 200);
        for (Comment c : p.comments) if (c.id.equals(str(q, "CommentId")) && !c.deleted) return c;
        throw new Fail(200, 404, "That comment is gone.");
    }

    private void vote(User v, Post p, int vote) {
        boolean added = vote > 0 && p.likes.add(v.id);
        if (vote > 0) p.dislikes.remove(v.id);
        if (vote == 0) { p.likes.remove(v.id); p.dislikes.remove(v.id); }
        if (vote < 0) { p.dislikes.add(v.id); p.likes.remove(v.id); }
        if (added && !p.author.equals(v.id)) notify(p.author, p, n -> n.hearts++);
    }

    private void notify(String uid, Post p, Consumer<Notif> change) {
        User u = users.get(uid);
        Notif n = u.notifs.remove(p.id);
        if (n == null) n = new Notif(p.id);
        change.accept(n);
        n.time = now(); n.read = false;
        u.notifs.put(p.id, n);
    }

    /** The user's activity on posts still visible to them, newest first. */
    private Stream<Notif> notifs(User v) {
        List<Notif> list = new ArrayList<>(v.notifs.values());
        java.util.Collections.reverse(list);
        return list.stream().filter(n -> visible(posts.get(n.postId), v));
    }

    private int unreadNotifs(User v) { return (int) notifs(v).filter(n -> !n.read).count(); }

    private List<Comment> visibleComments(Post p, User v) {
        return p.comments.stream().filter(c -> !c.deleted && !v.hidden.contains(c.id) && !v.blocked.contains(c.author)).collect(Collectors.toList());
    }

    /** Place of a user among the post's participants (author first, then commenters), for avatar colours and symbols. */
    private int participant(Post p, String uid) {
        List<String> list = new ArrayList<>();
        list.add(p.author);
        for (Comment c : p.comments) if (!list.contains(c.author)) list.add(c.author);
        int i = list.indexOf(uid);
        return i < 0 ? list.size() : i;
    }

    private String colour(Post p, String uid) { return PALETTE[participant(p, uid) % PALETTE.length]; }

    private String avatar(Post p, String uid) { return base.get() + "/avatar/" + (participant(p, uid) % 12) + ".png"; }

    JsonObject post(Post p, User v, boolean withComments) {
        boolean owner = p.author.equals(v.id);
        JsonObject spaceDef = spaces.get(p.spaceId);
        String label = str(spaceDef, "Name");
        if (!owner && p.lat != null && v.lat != null && distanceKm(p.lat, p.lng, v.lat, v.lng) < 16) label = "Nearby";
        JsonObject poll = null;
        if (p.pollType != 0) {
            JsonArray options = new JsonArray(), results = new JsonArray();
            for (String o : POLL_OPTIONS) {
                JsonObject option = obj("Id", o, "DisplayText", o);
                options.add(option);
                results.add(obj("Option", option, "Count", (int) p.answers.values().stream().filter(o::equals).count()));
            }
            poll = obj("Id", "poll-" + p.id, "AnswerCount", p.answers.size(), "Answered", p.answers.containsKey(v.id), "Options", options,
                    "ResultGroups", List.of(obj("Results", results, "ResultsSubtext", p.answers.size() + " answers", "DisplayText", "Results",
                            "UpdateOptimistically", true)));
        }
        List<Comment> comments = visibleComments(p, v);
        JsonArray commentList = withComments ? list(comments.stream().map(c -> comment(c, p, v))) : null;
        return obj("Id", p.id, "ClientId", owner ? p.clientId : null, "Message", p.message, "DeliveredLabel", owner ? "You" : label,
                "IsLiked", p.likes.contains(v.id), "IsSubscribed", p.subscribers.contains(v.id), "CanComment", true,
                "HasImage", p.hasImage, "PollType", p.pollType, "AverageColorHex", PALETTE[Math.abs(p.id.hashCode()) % PALETTE.length],
                "ImageUrls", p.hasImage ? obj("default", base.get() + "/img/" + p.imageId) : null, "Comments", commentList,
                "LikeCount", p.likes.size() - p.dislikes.size(), "IsOwner", owner, "IsSpecial", false, "SentTime", p.time, "Poll", poll,
                "CanMessage", !owner && !v.blocked.contains(p.author), "ItemType", "secret", "IsDisliked", p.dislikes.contains(v.id),
                "CanDownvote", bool(spaceDef, "CanDownvote"), "CommentCount", comments.size(), "ReadTime", v.reads.getOrDefault(p.id, 0L));
    }

    JsonObject comment(Comment c, Post p, User v) {
        String[] rgb = {colour(p, c.author).substring(0, 2), colour(p, c.author).substring(2, 4), colour(p, c.author).substring(4, 6)};
        return obj("SecretId", p.id, "CommentId", c.id, "AvatarSymbolUrl", avatar(p, c.author), "Message", c.message, "SentTime", c.time,
                "IsOwner", c.author.equals(v.id), "IsAuthor", c.author.equals(p.author), "IsLiked", c.likes.contains(v.id),
                "AvatarColorR", Integer.parseInt(rgb[0], 16), "AvatarColorG", Integer.parseInt(rgb[1], 16), "AvatarColorB", Integer.parseInt(rgb[2], 16),
                "LikeCount", c.likes.size(), "CanMessage", !c.author.equals(v.id) && !v.blocked.contains(c.author));
    }

    private JsonObject notification(Notif n, User v) {
        return obj("Secret", post(posts.get(n.postId), v, false), "IsRead", n.read, "NumHearts", n.hearts, "NumComments", n.comments,
                "NumAnswers", n.answers, "UpdateTime", n.time);
    }

    private JsonObject notificationItem(Notif n, User v) {
        List<String> parts = new ArrayList<>();
        if (n.hearts > 0) parts.add(n.hearts + (n.hearts == 1 ? " heart" : " hearts"));
        if (n.comments > 0) parts.add(n.comments + (n.comments == 1 ? " comment" : " comments"));
        if (n.answers > 0) parts.add(n.answers + (n.answers == 1 ? " answer" : " answers"));
        return obj("Id", "n-" + n.postId, "ItemType", "notification", "Title", String.join(", ", parts),
                "Description", excerpt(posts.get(n.postId).message, 80), "SentTime", n.time, "ReadTime", n.read ? n.time : 0,
                "Notification", notification(n, v));
    }

    // ---------------------------------------------------------------- chats

    Chat chat(String id, User v, int http) {
        Chat c = id == null ? null : chats.get(id);
        if (c == null || !c.starter.equals(v.id) && !c.other.equals(v.id)) throw new Fail(http, 404, "That chat is gone.");
        return c;
    }

    private JsonObject startChat(User v, JsonObject q) {
        Post p = post(str(q, "SecretId"), 404);
        String commentId = str(q, "CommentId");
        if (commentId == null || commentId.isEmpty()) return obj("Chat", chat(openChat(v, users.get(p.author), p, null), v));
        Comment c = p.comments.stream().filter(x -> x.id.equals(commentId) && !x.deleted).findFirst()
                .orElseThrow(() -> new Fail(404, 404, "That comment is gone."));
        return obj("Chat", chat(openChat(v, users.get(c.author), p, commentId), v));
    }

    Chat openChat(User v, User target, Post p, String commentId) {
        if (target.id.equals(v.id)) throw new Fail(400, 400, "You cannot chat with yourself.");
        if (target.blocked.contains(v.id) || v.blocked.contains(target.id)) throw new Fail(403, 403, "You cannot chat with this person.");
        for (Chat c : chats.values())
            if (c.postId.equals(p.id) && c.left.isEmpty() && (c.starter.equals(v.id) && c.other.equals(target.id) || c.starter.equals(target.id) && c.other.equals(v.id)))
                return c;
        Chat c = new Chat("s" + (++seq), p.id, commentId, v.id, target.id);
        chats.put(c.id, c);
        log.accept("chat " + c.id + " started by " + v.id + " with " + target.id + " about " + p.id);
        return c;
    }

    private List<Chat> myChats(User v) {
        List<Chat> list = new ArrayList<>();
        for (Chat c : chats.values())
            if ((c.starter.equals(v.id) || c.other.equals(v.id)) && !c.left.contains(v.id) && !v.blocked.contains(c.otherOf(v.id))) list.add(c);
        list.sort(Comparator.comparingLong((Chat c) -> c.lastActivity).reversed());
        return list;
    }

    private boolean hasNew(Chat c, User v) {
        return !c.muted.contains(v.id) && c.msgs.stream().anyMatch(m -> !m.from.equals(v.id) && !m.seen);
    }

    void message(Chat c, String from, String text, String imageUrl, boolean system) {
        Msg m = new Msg(from, text, imageUrl, system);
        c.msgs.add(m);
        c.lastActivity = m.time;
        JsonObject e = event(c, from, "message", null);
        e.add("Message", chatMessage(m, c.otherOf(from)));
    }

    JsonObject event(Chat c, String from, String type, String text) {
        JsonObject e = obj("Seq", ++eventSeq, "Event", type, "SessionId", c.id, "From", from, "Text", text);
        c.events.add(e);
        return e;
    }

    private void seen(Chat c, User v) {
        boolean any = false;
        for (Msg m : c.msgs) if (!m.from.equals(v.id) && !m.seen) { m.seen = true; any = true; }
        if (any) event(c, v.id, "message_delivered", null);
    }

    private JsonObject chatMessage(Msg m, String viewer) {
        return obj("Self", m.from.equals(viewer), "Message", m.text, "ImageUrl", m.imageUrl, "Seen", m.seen, "SentTime", m.time,
                "SystemMessage", m.system, "ImageSeen", m.imageSeen);
    }

    JsonObject chat(Chat c, User v) {
        Post p = posts.get(c.postId);
        String otherId = c.otherOf(v.id);
        JsonArray msgs = list(c.msgs.stream().map(m -> chatMessage(m, v.id)));
        Comment original = c.commentId == null ? null : p.comments.stream().filter(x -> x.id.equals(c.commentId)).findFirst().orElse(null);
        long age = now() - c.msgs.stream().mapToLong(m -> m.time).min().orElse(now());
        return obj("SessionId", c.id, "Title", excerpt(p.message, 40), "MyColorHex", colour(p, v.id), "OtherColorHex", colour(p, otherId),
                "NewMessage", hasNew(c, v), "OtherIsOP", otherId.equals(p.author), "OriginalSecret", post(p, v, false),
                "PercentExpired", Math.min(1f, age / 86400f), "Messages", msgs, "MyAvatarUrl", avatar(p, v.id),
                "OtherAvatarUrl", avatar(p, otherId), "OriginalComment", original == null ? null : comment(original, p, v));
    }

    // ---------------------------------------------------------------- helpers

    private String storeImage(String base64) {
        String id = "i" + (++seq);
        try {
            images.put(id, Base64.getMimeDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            throw new Fail(200, 400, "The image could not be read.");
        }
        return id;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    String token(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    static String sha1(String s) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String excerpt(String s, int n) { return s == null ? "" : s.length() <= n ? s : s.substring(0, n - 1) + "…"; }

    static String trim(String s) { return s == null ? null : s.trim(); }

    static String lower(String s) { return s == null || s.trim().isEmpty() ? null : s.trim().toLowerCase(); }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static JsonObject obj(JsonObject o, String k) {
        return o == null || !o.has(k) || !o.get(k).isJsonObject() ? null : o.getAsJsonObject(k);
    }

    static Stream<JsonObject> objects(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject);
    }

    static JsonArray list(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonArray arr(JsonObject o, String k) {
        return o == null || !o.has(k) || !o.get(k).isJsonArray() ? new JsonArray() : o.getAsJsonArray(k);
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], element(v));
        }
        return o;
    }

    private static JsonElement element(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(element(x));
            return a;
        }
        throw new IllegalArgumentException("not JSON: " + v);
    }
}
