// Stand-in for the app's API server, which cannot be had: the plain web pages and images it serves under the API base.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** GET pages: settings (/v3/continue), posting guidelines, terms and friends, and generated or uploaded images. */
final class Pages {
    static final class Page {
        final int status;
        final String type;
        final byte[] body;
        Page(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private final Api api;

    Pages(Api api) { this.api = api; }

    /** Callers hold the lock on the Api. */
    Page serve(String path, String query) {
        Map<String, String> q = params(query);
        String name = path.replaceAll("^/+|/+$", "");
        switch (name) {
            case "v3/continue": case "continue": return settings(q);
            case "posting-guidelines": return guidelines(q.get("gid"));
            case "terms": case "tos": return html(200, "Terms of Service", "<p>This is the stand-in server's terms page. Be kind; posts are anonymous, not lawless.</p>");
            case "privacy": return html(200, "Privacy", "<p>This stand-in server keeps everything in memory and forgets it when it stops.</p>");
            case "android-attribution": case "attribution": return html(200, "Attribution", "<p>Built with Gson, Retrofit, OkHttp, Glide, Rebound, libphonenumber and the Android support libraries.</p>");
            case "verify-email": {
                for (Api.User u : api.users.values())
                    if (u.emailToken != null && u.emailToken.equals(q.get("t"))) {
                        u.emailVerified = true;
                        return html(200, "Email verified", "<p id=\"verified\">" + esc(u.email) + " is verified.</p>");
                    }
                return html(404, "Unknown link", "<p>This verification link is not known.</p>");
            }
            case "map.png": return png(0x2fb5f3, 7);
            default:
        }
        if (name.startsWith("guidelines/")) return guidelines(name.substring("guidelines/".length()));
        // Image URLs get a density suffix from the client ("...png@xhdpi"); it is ignored.
        String image = name.replaceAll("@.*$", "");
        if (image.startsWith("ssi/")) {
            Api.Post p = api.posts.get(image.substring(4));
            if (p == null || p.deleted) return html(404, "Not found", "<p>No such post.</p>");
            if (p.imageId != null) return bytes(api.images.get(p.imageId));
            return png(Integer.parseInt(Api.PALETTE[Math.abs(p.id.hashCode()) % Api.PALETTE.length], 16), 4);
        }
        if (image.startsWith("img/") && api.images.containsKey(image.substring(4))) return bytes(api.images.get(image.substring(4)));
        if (image.matches("(avatar|icon|fish)/[\\w-]+\\.png")) {
            String key = image.substring(image.indexOf('/') + 1, image.length() - 4);
            int colour = key.matches("[0-9a-f]{6}") ? Integer.parseInt(key, 16)
                    : Integer.parseInt(Api.PALETTE[Math.abs(key.hashCode()) % Api.PALETTE.length], 16);
            return png(colour, 2 + Math.abs(key.hashCode()) % 6);
        }
        return html(404, "Not found", "<p>There is no page at /" + esc(name) + ".</p>");
    }

    /** The settings page; its links call the app's bridge secret_hooks.callApi(action, jsonParams). */
    private Page settings(Map<String, String> q) {
        Api.User u = q.containsKey("uid") ? api.users.get(q.get("uid")) : api.bySid.get(q.get("sid"));
        if (u == null) return html(404, "Settings", "<p id=\"unknown-user\">This account is not known.</p>");
        u = api.resolve(u);
        String base = api.base.get();
        StringBuilder b = new StringBuilder();
        b.append("<div id=\"main\" data-title=\"Settings\">\n");
        if (q.get("action") != null) b.append("<p id=\"action-done\">Done: ").append(esc(q.get("action"))).append("</p>\n");
        b.append("<p id=\"account\">").append(u.verified ? "Phone number " + esc(u.phone) + " is verified." : "Your phone number is not verified.").append("</p>\n");
        b.append("<p id=\"karma\">Karma: ").append(Api.karma(api.stats(u))).append("</p>\n");
        if (!u.verified) b.append(link("create-account", "createAccount", "{\"continueAction\":\"verified\"}", "Verify your phone number"));
        b.append(link("invite-friends", "inviteFriends", "{}", "Invite friends"));
        b.append(link("add-friends", "inviteCoworkers", "{}", "Add friends from work"));
        b.append(link("rate", "openLink", "{\"link\":\"https://play.google.com/store/apps/details?id=ly.secret.android\",\"deepLink\":\"market://details?id=ly.secret.android\"}", "Rate the app"));
        b.append("<p><a id=\"about\" href=\"#\" onclick=\"show('about-section'); return false;\">About</a></p>\n</div>\n");
        b.append("<div id=\"about-section\" data-title=\"About\" style=\"display:none\">\n");
        for (String[] page : new String[][]{{"terms", "Terms of Service"}, {"privacy", "Privacy"}, {"android-attribution", "Attribution"}}) {
            String url = base + "/" + page[0] + "?ma=true";
            b.append(link(page[0], "openLink", "{\"link\":\"" + url + "\",\"deepLink\":\"" + url + "\"}", page[1]));
        }
        b.append("</div>\n");
        String script = "<script>\n"
                + "var current = 'main';\n"
                + "function hook(action, params) { if (window.secret_hooks) secret_hooks.callApi(action, params); }\n"
                + "function show(id) {\n"
                + "  document.getElementById(current).style.display = 'none';\n"
                + "  current = id;\n"
                + "  document.getElementById(id).style.display = 'block';\n"
                + "  hook('setTitle', JSON.stringify({title: document.getElementById(id).getAttribute('data-title')}));\n"
                + "}\n"
                + "function act(el) { hook(el.getAttribute('data-action'), el.getAttribute('data-params')); return false; }\n"
                + "// The app evaluates alert(secret.api.callback({action: \"backPressed\"})): true keeps the page, false leaves it.\n"
                + "var secret = {api: {callback: function (m) {\n"
                + "  if (m && m.action === 'backPressed' && current !== 'main') { show('main'); return true; }\n"
                + "  return false;\n"
                + "}}};\n"
                + "window.onload = function () { hook('setTitle', JSON.stringify({title: 'Settings'})); };\n"
                + "</script>\n";
        return html(200, "Settings", script + b);
    }

    private static String link(String id, String action, String params, String text) {
        return "<p><a id=\"" + id + "\" href=\"#\" data-action=\"" + action + "\" data-params='" + params.replace("&", "&amp;").replace("'", "&#39;")
                + "' onclick=\"return act(this)\">" + esc(text) + "</a></p>\n";
    }

    private Page guidelines(String gid) {
        JsonObject g = Api.obj(Api.obj(api.data, "Guidelines"), gid == null ? "" : gid);
        if (g == null) return html(404, "Posting guidelines", "<p>There are no guidelines called " + esc(gid) + ".</p>");
        StringBuilder b = new StringBuilder("<ol id=\"rules\">\n");
        for (JsonElement rule : Api.arr(g, "Rules")) b.append("<li>").append(esc(rule.getAsString())).append("</li>\n");
        return html(200, Api.str(g, "Title"), b.append("</ol>\n").toString());
    }

    private static Page html(int status, String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
        return new Page(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Page bytes(byte[] data) {
        boolean png = data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P';
        return new Page(200, png ? "image/png" : "image/jpeg", data);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> params(String query) {
        Map<String, String> out = new HashMap<>();
        if (query == null) return out;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A 48x48 PNG: the colour in a checker pattern of the given cell count over white. */
    static Page png(int rgb, int cells) {
        int size = 48, cell = Math.max(1, size / cells);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int c = ((x / cell + y / cell) % 2 == 0) ? rgb : 0xffffff;
                raw.write(c >> 16 & 0xff); raw.write(c >> 8 & 0xff); raw.write(c & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Page(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v);
    }
}
