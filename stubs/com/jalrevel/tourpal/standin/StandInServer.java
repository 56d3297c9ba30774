package com.jalrevel.tourpal.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Local stand-in server for the app's outside servers, for local runs and tests. One port of
 * 127.0.0.1 serves all of them (their paths do not collide):
 * <ul>
 * <li>the app backend: /2/cities, /2/cities/{id}, /2/cities/{id}/tours, /2/tours,
 * /Mobileapi03/restore, /Mobileapi03/chkcoupon, /Mobileapi03/purchaseCity, /Mobileapi03/useTour,
 * /Mobileapi03/versionnocheck/ (BackendApi);</li>
 * <li>Foursquare /v2/venues/search and /v2/venues/{id}, HERE /routing/7.2/calculateroute.json,
 * izi.TRAVEL /mtgobjects/{uuid}[/children/android], Ticketmaster /discovery/v2/events.json and
 * /mfxapi/v1/events, OMG one /Partners/v1/GetEvents, Yandex /api/v1.5/tr.json/translate, Google
 * Places /maps/api/place/autocomplete/json and /details/json (OutsideApis);</li>
 * <li>Facebook's dialogs and Graph API: /{version}/dialog/..., /{version}/{node}[/{edge}] (FacebookApi);</li>
 * <li>files: /media/img/{key}/..., /media/audio/{file}, /media/maps/{file} and the izi media host's
 * /{contentProviderUuid}/{uuid}_WxH.jpg | .m4a | .mbtiles.</li>
 * </ul>
 * The app reaches it through the system property {@code tourpal.server} (e.g.
 * {@code -Dtourpal.server=http://127.0.0.1:8080}), which replaces every server base address.
 * Several of those addresses are static finals, read once when their class loads, so set the
 * property before the app's classes load; start() keeps one server per class loader and hands
 * back the running one's address when called again.
 * <p>
 * Data: JSON and media files in a directory: the system property {@code tourpal.server.data}, else
 * {@code stubs/server-data} under the working directory (the repo root, also Maven's working
 * directory for tests), else the first {@code stubs/server-data} found walking up from where this
 * class was loaded. The {@code {server}} marker in the data's URLs becomes this server's own
 * address at serve time. Purchases reported while running are kept in memory only.
 * <p>
 * Alone: {@code javac -d /tmp/standin stubs/com/jalrevel/tourpal/standin/*.java && java -cp
 * /tmp/standin com.jalrevel.tourpal.standin.StandInServer 8080} (port 0 = a free port); it prints
 * its address.
 */
public final class StandInServer {

    private static HttpServer server;
    private static String address;
    static File dataDir;

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = a free port) and returns its address, e.g.
     * "http://127.0.0.1:8080". If it already runs, returns the running server's address.
     */
    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return address;
        }
        dataDir = findDataDir();
        BackendApi.load();
        OutsideApis.load();
        FacebookApi.load();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", StandInServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        address = "http://127.0.0.1:" + s.getAddress().getPort();
        return address;
    }

    /**
     * For tests: the backend's data as at the start again (purchases recorded since are dropped), and
     * no one signed in to Facebook, with nothing shared there.
     */
    public static synchronized void reset() throws IOException {
        if (server != null) {
            BackendApi.load();
            FacebookApi.load();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            address = null;
        }
    }

    private static File findDataDir() {
        String set = System.getProperty("tourpal.server.data");
        if (set != null) {
            return new File(set);
        }
        File here = new File("stubs/server-data");
        if (here.isDirectory()) {
            return here.getAbsoluteFile();
        }
        try {
            File dir = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/server-data");
                if (f.isDirectory()) {
                    return f;
                }
            }
        } catch (URISyntaxException | RuntimeException e) {
            // no code source: fall through
        }
        throw new IllegalStateException("stubs/server-data not found; set -Dtourpal.server.data");
    }

    static Object readJson(String path) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dataDir, path).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * One request: method, decoded path, the query and form parameters merged (a multipart form's
     * files apart), and the address to write into URLs.
     */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final String base;

        Req(String method, String path, String base) {
            this.method = method;
            this.path = path;
            this.base = base;
        }

        String get(String name) {
            return get(name, null);
        }

        String get(String name, String def) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? def : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double getDouble(String name, double def) {
            return toDouble(get(name), def);
        }
    }

    /** One answer: status, content type, body, and where a redirect leads. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        Answer(int status, String type, byte[] body) {
            this(status, type, body, null);
        }

        Answer(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    static Answer json(Req r, int status, Object o) {
        String text = Json.write(o).replace("{server}", r.base);
        return new Answer(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            Req r = request(ex);
            a = BackendApi.handle(r);
            if (a == null) a = OutsideApis.handle(r);
            if (a == null) a = FacebookApi.handle(r);
            if (a == null) a = media(r);
            if (a == null) a = json(r, 404, map("error", "not found", "path", r.path));
        } catch (Exception e) {
            e.printStackTrace();
            a = new Answer(500, "application/json; charset=utf-8",
                    Json.write(map("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        if (a.location != null) ex.getResponseHeaders().set("Location", a.location);
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
    }

    private static Req request(HttpExchange ex) throws IOException {
        int port = ex.getLocalAddress().getPort();
        String host = ex.getRequestHeaders().getFirst("Host");
        // The izi client sends "Host: api.izi.travel"; only a Host naming this port is used in URLs.
        String base = host != null && host.endsWith(":" + port) ? "http://" + host : "http://127.0.0.1:" + port;
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), base);
        addParams(r, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        // a gzipped body (Facebook's SDK sends its forms so, and names the encoding on a GET too)
        if (body.length > 0 && "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            addParams(r, new String(body, StandardCharsets.ISO_8859_1));
        } else if (body.length > 0 && type.startsWith("multipart/form-data")) {
            addParts(r, body, type.substring(type.indexOf("boundary=") + 9));
        }
        return r;
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** A multipart form's fields: text ones join the parameters, those with a file name the files. */
    private static void addParts(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String mark = "--" + boundary;
        for (int at = all.indexOf(mark); at >= 0; ) {
            int next = all.indexOf("\r\n" + mark, at + mark.length());
            int head = all.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) break;
            String headers = all.substring(at, head);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                String value = all.substring(head + 4, next);
                if (headers.contains("filename=")) {
                    r.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    r.params.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                            .add(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    /** Adds "a=1&b=2" pairs; an empty name (the "?&" of paths ending in "?") is skipped. */
    private static void addParams(Req r, String raw) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (name.isEmpty()) continue;
            r.params.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s.replace('+', ' ');
        }
    }

    /** Files: /media/img/{key}/..., /media/audio/{file}, /media/maps/{file}, and the izi media paths. */
    private static Answer media(Req r) throws IOException {
        String[] seg = r.path.substring(1).split("/");
        if (seg.length >= 3 && seg[0].equals("media") && seg[1].equals("img")) {
            return image(seg[2].replaceFirst("\\.[a-z]+$", ""));
        }
        if (seg.length == 3 && seg[0].equals("media") && (seg[1].equals("audio") || seg[1].equals("maps"))) {
            return file(seg[1], seg[2]);
        }
        if (seg.length == 2 && OutsideApis.isIziContentProvider(seg[0])) {
            String name = seg[1];
            if (name.endsWith(".m4a")) {
                return pick("audio", name, "audio/wav");
            }
            if (name.endsWith(".mbtiles")) {
                return file("maps", name);
            }
            return image(name.replaceFirst("_\\d+x\\d+(\\.jpg)?$", ""));
        }
        return null;
    }

    /** images/{key}.png, or for other keys one of the images chosen by the key. */
    static Answer image(String key) throws IOException {
        File f = new File(dataDir, "images/" + key + ".png");
        if (f.isFile()) {
            return new Answer(200, "image/png", Files.readAllBytes(f.toPath()));
        }
        return pick("images", key, "image/png");
    }

    private static Answer pick(String dir, String key, String type) throws IOException {
        File[] files = new File(dataDir, dir).listFiles();
        java.util.Arrays.sort(files);
        File f = files[Math.floorMod(key.hashCode(), files.length)];
        return new Answer(200, type, Files.readAllBytes(f.toPath()));
    }

    private static Answer file(String dir, String name) throws IOException {
        File f = new File(new File(dataDir, dir), name);
        if (name.contains("..") || !f.isFile()) {
            return null;
        }
        String type = name.endsWith(".wav") ? "audio/wav" : "application/x-sqlite3";
        return new Answer(200, type, Files.readAllBytes(f.toPath()));
    }

    // ---- small helpers shared by the APIs

    static double toDouble(Object o, double def) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? def : Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String str(Object o) {
        return o == null ? "" : o instanceof Double || o instanceof Long ? Json.write(o) : o.toString();
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Parses "lat,lng" (also "geo!lat,lng"); null when it is not two numbers. */
    static double[] latLng(String s) {
        if (s == null) return null;
        String[] p = s.replace("geo!", "").split(",");
        if (p.length < 2) return null;
        double lat = toDouble(p[0], Double.NaN);
        double lng = toDouble(p[1].split(";")[0], Double.NaN);
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
    }

    /** True when every word of the query appears in one of the texts (case-insensitive). */
    static boolean matches(String query, Object... texts) {
        StringBuilder all = new StringBuilder();
        for (Object t : texts) all.append(' ').append(str(t).toLowerCase());
        for (String w : query.toLowerCase().trim().split("\\s+")) {
            if (!w.isEmpty() && all.indexOf(w) < 0) return false;
        }
        return true;
    }
}
