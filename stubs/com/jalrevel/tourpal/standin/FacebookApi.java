package com.jalrevel.tourpal.standin;

import com.jalrevel.tourpal.standin.StandInServer.Answer;
import com.jalrevel.tourpal.standin.StandInServer.Req;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jalrevel.tourpal.standin.StandInServer.json;
import static com.jalrevel.tourpal.standin.StandInServer.map;

/**
 * Part of the local stand-in server for the app's outside servers (for local runs and tests): a
 * plain stand-in for Facebook, which isn't rebuilt. One stand-in user signs in; the albums and
 * photos are kept in memory while the server runs.
 * <ul>
 * <li>dialogs, as the SDK's web dialog loads them: /{version}/dialog/oauth signs the user in with
 * the permissions asked for, redirecting to the SDK's redirect_uri with a token, as Facebook does
 * on success; /{version}/dialog/share and /feed report the link posted, redirecting with a post_id;</li>
 * <li>the Graph API: me (or the user's id), {user}/albums (list with paging, and create),
 * {album}/photos (list with paging, and upload), me/photos (upload, into the user's "Timeline
 * Photos"), {user or photo}/picture (the profile picture, or the uploaded picture). Calls need a
 * token that the sign-in handed out.</li>
 * </ul>
 */
final class FacebookApi {

    static final String USER_ID = "100000000000001";
    static final String USER_NAME = "Tour Tester";
    private static final Pattern GRAPH = Pattern.compile("/(v\\d+\\.\\d+)/+(.*)");
    private static final int PAGE = 25;

    private static final Set<String> tokens = new HashSet<>();
    private static final List<Map<String, Object>> albums = new ArrayList<>();
    private static final Map<String, byte[]> pictures = new LinkedHashMap<>();
    private static long nextId = 200000000000001L;

    private FacebookApi() {
    }

    static synchronized void load() {
        tokens.clear();
        albums.clear();
        pictures.clear();
    }

    static synchronized Answer handle(Req r) throws IOException {
        Matcher m = GRAPH.matcher(r.path);
        if (!m.matches()) return null;
        String[] seg = m.group(2).split("/+");
        if (seg.length == 2 && seg[0].equals("dialog")) return dialog(r, seg[1]);
        String node = seg[0].equals("me") ? USER_ID : seg[0];
        if (seg.length == 2 && seg[1].equals("picture")) {
            byte[] picture = pictures.get(node);
            return picture != null ? new Answer(200, "image/png", picture) : StandInServer.image("user");
        }
        if (!tokens.contains(r.get("access_token", ""))) {
            return error(r, 190, "OAuthException", "Invalid OAuth access token.");
        }
        if (seg.length == 1 && node.equals(USER_ID)) {
            return json(r, 200, map("id", USER_ID, "name", USER_NAME, "first_name", "Tour", "last_name", "Tester"));
        }
        if (seg.length == 2 && seg[1].equals("albums") && node.equals(USER_ID)) {
            if (r.method.equals("POST")) {
                return json(r, 200, map("id", album(r.get("name", "")).get("id")));
            }
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> a : albums) {
                data.add(map("id", a.get("id"), "name", a.get("name"), "created_time", a.get("created_time")));
            }
            return page(r, data);
        }
        if (seg.length == 2 && seg[1].equals("photos")) {
            Map<String, Object> album = node.equals(USER_ID) ? timeline() : find(node);
            if (album == null) return error(r, 100, "GraphMethodException", "Unsupported request: no object " + node);
            List<Object> photos = Json.list(album.get("photos"));
            if (r.method.equals("POST")) {
                byte[] source = r.files.get("source");
                if (source == null) return error(r, 324, "OAuthException", "Requires upload file");
                String id = String.valueOf(nextId++);
                pictures.put(id, source);
                photos.add(0, map("id", id, "name", r.get("caption", ""), "created_time", now()));
                return json(r, 200, map("id", id, "post_id", USER_ID + "_" + id));
            }
            List<Object> data = new ArrayList<>();
            for (Object p : photos) {
                Map<String, Object> photo = Json.obj(p);
                data.add(map("id", photo.get("id"), "source", r.base + "/" + m.group(1) + "/" + photo.get("id") + "/picture"));
            }
            return page(r, data);
        }
        return error(r, 100, "GraphMethodException", "Unsupported " + r.method + " request: " + m.group(2));
    }

    /** The sign-in or share dialog: straight on to the SDK's redirect address, as Facebook's page after "Continue". */
    private static Answer dialog(Req r, String name) {
        String to = r.get("redirect_uri", "fbconnect://success");
        if (name.equals("oauth")) {
            String token = "standin-" + Long.toHexString(System.nanoTime());
            tokens.add(token);
            // "signature.payload", the payload naming the user (unpadded: the SDK reads the answer's
            // fields by splitting at '=')
            String payload = Base64.getEncoder().withoutPadding().encodeToString(
                    Json.write(map("user_id", USER_ID, "algorithm", "HMAC-SHA256")).getBytes(StandardCharsets.UTF_8));
            String signed = Base64.getUrlEncoder().withoutPadding().encodeToString(token.getBytes(StandardCharsets.UTF_8)) + "." + payload;
            return redirect(to + "#access_token=" + enc(token) + "&expires_in=5184000&signed_request=" + enc(signed)
                    + "&granted_scopes=" + enc(r.get("scope", "public_profile")) + "&denied_scopes="
                    + "&state=" + enc(r.get("state", "")) + "&e2e=" + enc(r.get("e2e", "")));
        }
        if (name.equals("share") || name.equals("feed")) {
            return redirect(to + "?post_id=" + enc(USER_ID + "_" + nextId++));
        }
        return redirect(to + "?error_code=100&error_message=" + enc("Unknown dialog " + name));
    }

    private static Map<String, Object> album(String name) {
        Map<String, Object> a = map("id", String.valueOf(nextId++), "name", name, "created_time", now(),
                "photos", new ArrayList<>());
        albums.add(a);
        return a;
    }

    private static Map<String, Object> find(String id) {
        for (Map<String, Object> a : albums) {
            if (a.get("id").equals(id)) return a;
        }
        return null;
    }

    /** The album that me/photos uploads go into, made on the first one. */
    private static Map<String, Object> timeline() {
        for (Map<String, Object> a : albums) {
            if (a.get("name").equals("Timeline Photos")) return a;
        }
        return album("Timeline Photos");
    }

    /** One page of the list from the cursor "after", with "next" while more follow; an empty one has no paging. */
    private static Answer page(Req r, List<Object> all) {
        int from = Math.min(all.size(), Math.max(0, Integer.parseInt(r.get("after", "0"))));
        int limit = Math.max(1, r.getInt("limit", PAGE));
        int to = Math.min(all.size(), from + limit);
        Map<String, Object> paging = map("cursors", map("before", String.valueOf(from), "after", String.valueOf(to)));
        if (to < all.size()) {
            StringBuilder next = new StringBuilder(r.base + r.path + "?limit=" + limit + "&after=" + to);
            for (String name : new String[]{"access_token", "fields"}) {
                if (r.get(name) != null) next.append('&').append(name).append('=').append(enc(r.get(name)));
            }
            paging.put("next", next.toString());
        }
        // an empty list comes without paging, as on Facebook
        Map<String, Object> answer = map("data", new ArrayList<>(all.subList(from, to)));
        if (from < to) answer.put("paging", paging);
        return json(r, 200, answer);
    }

    private static Answer error(Req r, int code, String type, String message) {
        return json(r, 400, map("error", map("message", message, "type", type, "code", code)));
    }

    private static Answer redirect(String to) {
        return new Answer(302, "text/plain", new byte[0], to);
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"));
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
