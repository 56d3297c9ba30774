/*
 * Answers the app's calls to several third-party web APIs from JSON data files, sending each
 * request by its path to one handler that builds an answer in that API's shape; handle gives null
 * for a path none of them serves. The handlers read the static lists that load fills, so load has
 * to run before the first handle call. Event searches for all three ticket APIs share findEvents,
 * and the Places and Geocoding handlers share one place list, wordStart and findPlace.
 */
package com.jalrevel.tourpal.standin;

import com.jalrevel.tourpal.standin.StandInServer.Answer;
import com.jalrevel.tourpal.standin.StandInServer.Req;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jalrevel.tourpal.standin.StandInServer.json;
import static com.jalrevel.tourpal.standin.StandInServer.km;
import static com.jalrevel.tourpal.standin.StandInServer.latLng;
import static com.jalrevel.tourpal.standin.StandInServer.map;
import static com.jalrevel.tourpal.standin.StandInServer.matches;
import static com.jalrevel.tourpal.standin.StandInServer.str;
import static com.jalrevel.tourpal.standin.StandInServer.toDouble;
import static java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME;

/**
 * Part of the local stand-in server for the app's outside servers (for local runs and tests): the
 * third-party APIs. Foursquare v2 venues (foursquare/venues.json), HERE routing 7.2 (computed
 * from the waypoints), izi.TRAVEL mtgobjects (izi/tours.json, tours with their children),
 * Ticketmaster Discovery v2 and International, OMG one (one event list, events/events.json,
 * answered in each API's shape), Yandex translate v1.5 (translate/dictionary.json, a word table)
 * and the Google Places and Geocoding web APIs (places/places.json).
 */
final class OutsideApis {

    private static List<Object> venues;
    private static List<Object> iziTours;
    private static List<Object> events;
    private static Map<String, Object> dictionary;
    private static List<Object> places;
    private static final Set<String> iziProviders = new HashSet<>();

    private OutsideApis() {
    }

    static void load() throws IOException {
        venues = Json.list(StandInServer.readJson("foursquare/venues.json"));
        iziTours = Json.list(StandInServer.readJson("izi/tours.json"));
        events = Json.list(StandInServer.readJson("events/events.json"));
        dictionary = Json.obj(StandInServer.readJson("translate/dictionary.json"));
        places = Json.list(StandInServer.readJson("places/places.json"));
        iziProviders.clear();
        for (Object t : iziTours) {
            iziProviders.add(str(Json.obj(Json.obj(t).get("content_provider")).get("uuid")));
        }
    }

    static boolean isIziContentProvider(String uuid) {
        return iziProviders.contains(uuid);
    }

    static Answer handle(Req r) {
        String p = r.path;
        if (p.equals("/v2/venues/search")) return venueSearch(r);
        if (p.startsWith("/v2/venues/") && p.length() > 11) return venue(r, p.substring(11));
        if (p.equals("/routing/7.2/calculateroute.json")) return route(r);
        if (p.startsWith("/mtgobjects/")) return izi(r, p.substring(12).split("/"));
        if (p.equals("/discovery/v2/events.json")) return discovery(r);
        if (p.equals("/mfxapi/v1/events")) return international(r);
        if (p.equals("/Partners/v1/GetEvents")) return omg(r);
        if (p.equals("/api/v1.5/tr.json/translate")) return translate(r);
        if (p.equals("/maps/api/place/autocomplete/json")) return autocomplete(r);
        if (p.equals("/maps/api/place/details/json")) return placeDetails(r);
        if (p.equals("/maps/api/geocode/json")) return geocode(r);
        return null;
    }

    // ---- Foursquare

    private static Map<String, Object> meta(int code, String error) {
        Map<String, Object> m = map("code", code, "requestId", Long.toHexString(System.nanoTime()));
        if (error != null) {
            m.put("errorType", "param_error");
            m.put("errorDetail", error);
        }
        return m;
    }

    private static List<Object> categories(Map<String, Object> venue) {
        List<Object> cats = Json.list(Json.copy(venue.get("categories")));
        for (Object c : cats) Json.obj(c).remove("parent");
        return cats;
    }

    /** Venues of the categories (or their parent categories) within radius metres of ll, nearest first. */
    private static Answer venueSearch(Req r) {
        double[] ll = latLng(r.get("ll"));
        if (ll == null) return json(r, 400, map("meta", meta(400, "Must provide parameter ll"), "response", map()));
        double radius = r.getDouble("radius", 100000);
        int limit = Math.min(50, r.getInt("limit", 30));
        Set<String> cats = new HashSet<>(Arrays.asList(r.get("categoryId", "").split(",")));
        cats.remove("");
        String query = r.get("query", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : venues) {
            Map<String, Object> v = Json.obj(o);
            boolean inCategory = cats.isEmpty();
            for (Object c : Json.list(v.get("categories"))) {
                inCategory |= cats.contains(str(Json.obj(c).get("id"))) || cats.contains(str(Json.obj(c).get("parent")));
            }
            Map<String, Object> loc = Json.obj(v.get("location"));
            long metres = Math.round(1000 * km(ll[0], ll[1], toDouble(loc.get("lat"), 0), toDouble(loc.get("lng"), 0)));
            if (!inCategory || metres > radius || !matches(query, v.get("name"))) continue;
            Map<String, Object> location = Json.obj(Json.copy(loc));
            location.put("distance", metres);
            Map<String, Object> compact = map("id", v.get("id"), "name", v.get("name"), "location", location,
                    "categories", categories(v), "hasMenu", v.get("hasMenu"), "storeId", v.get("storeId"),
                    "referralId", v.get("referralId"));
            if (Boolean.TRUE.equals(v.get("hasMenu"))) {
                compact.put("menu", map("type", "Menu", "label", "Menu", "anchor", "View Menu",
                        "url", v.get("url") + "/menu", "mobileUrl", v.get("url") + "/menu"));
            }
            found.add(compact);
        }
        found.sort(Comparator.comparingDouble(v -> toDouble(Json.obj(v.get("location")).get("distance"), 0)));
        List<Object> list = new ArrayList<>(found.subList(0, Math.min(limit, found.size())));
        return json(r, 200, map("meta", meta(200, null), "response", map("venues", list, "confident", false)));
    }

    private static Answer venue(Req r, String id) {
        for (Object o : venues) {
            Map<String, Object> v = Json.obj(o);
            if (str(v.get("id")).equals(id)) {
                Map<String, Object> full = Json.obj(Json.copy(v));
                full.put("categories", categories(v));
                return json(r, 200, map("meta", meta(200, null), "response", map("venue", full)));
            }
        }
        return json(r, 400, map("meta", meta(400, "Value " + id + " is invalid for venue id"), "response", map()));
    }

    // ---- HERE routing

    /** A route through waypoint0..n in order: per leg, maneuvers about every 250 m on the straight line. */
    private static Answer route(Req r) {
        List<double[]> points = new ArrayList<>();
        for (int k = 0; r.get("waypoint" + k) != null; k++) {
            double[] ll = latLng(r.get("waypoint" + k));
            if (ll == null) return hereError(r, "Invalid waypoint" + k + ": " + r.get("waypoint" + k));
            points.add(ll);
        }
        if (points.size() < 2) return hereError(r, "At least two waypoints are required");
        String[] mode = r.get("mode", "fastest;car").split(";");
        String transport = mode.length > 1 ? mode[1] : "car";
        // Travel speed is fixed per mode (1.4 m/s walking, 4.5 m/s cycling, 13.9 m/s for anything
        // else) and each leg runs on the straight line between its two waypoints. HERE instead
        // routes along the road network with real road speeds.
        double speed = transport.equals("pedestrian") ? 1.4 : transport.startsWith("bicycle") ? 4.5 : 13.9;
        List<Object> legs = new ArrayList<>();
        List<Object> waypoints = new ArrayList<>();
        double total = 0;
        int id = 0;
        for (int k = 0; k < points.size(); k++) {
            waypoints.add(hereWaypoint(points.get(k), k));
            if (k == 0) continue;
            double[] a = points.get(k - 1);
            double[] b = points.get(k);
            double metres = 1000 * km(a[0], a[1], b[0], b[1]);
            // The legs are cut into equal steps of at most 250 m. For example, a 600 m leg gives
            // ceil(2.4) = 3 steps and four maneuvers: the start, two "Continue for 200 m.", and an
            // arrival of length 0.
            int steps = Math.max(1, (int) Math.ceil(metres / 250));
            List<Object> maneuvers = new ArrayList<>();
            for (int s = 0; s <= steps; s++) {
                double t = (double) s / steps;
                double length = s < steps ? metres / steps : 0;
                String text = s == 0 ? (k == 1 ? "Head toward waypoint 1." : "Leave waypoint " + (k - 1) + ".")
                        : s < steps ? "Continue for " + Math.round(length) + " m." : "Arrive at waypoint " + k + ".";
                maneuvers.add(map("position", map("latitude", round6(a[0] + (b[0] - a[0]) * t),
                        "longitude", round6(a[1] + (b[1] - a[1]) * t)), "instruction", text,
                        "travelTime", Math.round(length / speed), "length", Math.round(length),
                        "id", "M" + (++id), "_type", "PrivateTransportManeuverType"));
            }
            total += metres;
            legs.add(map("start", hereWaypoint(a, k - 1), "end", hereWaypoint(b, k), "length", Math.round(metres),
                    "travelTime", Math.round(metres / speed), "maneuver", maneuvers));
        }
        long time = Math.round(total / speed);
        Map<String, Object> route = map("waypoint", waypoints,
                "mode", map("type", mode[0], "transportModes", Arrays.asList(transport), "trafficMode", "disabled", "feature", new ArrayList<>()),
                "leg", legs, "summary", map("distance", Math.round(total), "trafficTime", time, "baseTime", time,
                        "flags", new ArrayList<>(), "text", "The trip takes " + Math.round(total) + " m and " + (time + 59) / 60 + " mins.",
                        "travelTime", time, "_type", "RouteSummaryType"));
        return json(r, 200, map("response", map("metaInfo", hereMeta(), "route", Arrays.asList(route), "language", "en-us")));
    }

    private static Map<String, Object> hereMeta() {
        return map("timeStamp", LocalDateTime.now().withNano(0) + "Z", "mapVersion", "standin-1",
                "moduleVersion", "7.2", "interfaceVersion", "2.6");
    }

    private static Map<String, Object> hereWaypoint(double[] p, int k) {
        Map<String, Object> pos = map("latitude", round6(p[0]), "longitude", round6(p[1]));
        return map("linkId", "+" + (1000 + k), "mappedPosition", pos, "originalPosition", pos, "type", "stopOver",
                "spot", 0.5, "sideOfStreet", "neither", "mappedRoadName", "", "label", "", "shapeIndex", String.valueOf(k));
    }

    private static Answer hereError(Req r, String details) {
        return json(r, 400, map("_type", "ns2:RoutingServiceErrorType", "type", "ApplicationError",
                "subtype", "InvalidInputData", "details", details, "metaInfo", hereMeta()));
    }

    private static double round6(double d) {
        return Math.round(d * 1e6) / 1e6;
    }

    // ---- izi.TRAVEL

    private static List<String> languages(Req r) {
        List<String> langs = new ArrayList<>();
        for (String l : r.get("languages", "en").split(",")) {
            if (!l.trim().isEmpty()) langs.add(l.trim());
        }
        return langs;
    }

    /** The object with its content cut to the asked languages (in their order); null when none is there. */
    private static Map<String, Object> iziView(Map<String, Object> object, List<String> langs) {
        Map<String, Object> o = Json.obj(Json.copy(object));
        o.remove("children");
        o.remove("city_id");
        List<Object> content = new ArrayList<>();
        for (String l : langs) {
            for (Object c : Json.list(o.get("content"))) {
                if (l.equals(Json.obj(c).get("language"))) content.add(c);
            }
        }
        o.put("content", content);
        return content.isEmpty() ? null : o;
    }

    private static Answer izi(Req r, String[] seg) {
        List<String> langs = languages(r);
        for (Object t : iziTours) {
            Map<String, Object> tour = Json.obj(t);
            if (seg.length == 1) {
                List<Object> candidates = new ArrayList<>(Json.list(tour.get("children")));
                candidates.add(0, tour);
                for (Object o : candidates) {
                    if (!str(Json.obj(o).get("uuid")).equals(seg[0])) continue;
                    Map<String, Object> view = iziView(Json.obj(o), langs);
                    if (view == null) return iziError(r, "Object " + seg[0] + " has no content in " + langs);
                    return json(r, 200, Arrays.asList(view));
                }
            } else if (seg.length >= 2 && seg[1].equals("children") && str(tour.get("uuid")).equals(seg[0])) {
                return iziChildren(r, tour, langs);
            }
        }
        return iziError(r, "Object " + seg[0] + " not found");
    }

    private static Answer iziChildren(Req r, Map<String, Object> tour, List<String> langs) {
        Set<String> types = new HashSet<>(Arrays.asList(r.get("type", "").split(",")));
        types.remove("");
        List<Object> all = new ArrayList<>();
        for (Object c : Json.list(tour.get("children"))) {
            Map<String, Object> child = Json.obj(c);
            if (!types.isEmpty() && !types.contains(str(child.get("type")))) continue;
            Map<String, Object> view = iziView(child, langs);
            if (view != null) all.add(view);
        }
        int limit = Math.max(1, r.getInt("limit", 20));
        int offset = Math.max(0, r.getInt("offset", 0));
        List<Object> data = new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit)));
        int pages = Math.max(1, (all.size() + limit - 1) / limit);
        int current = offset / limit + 1;
        return json(r, 200, map("data", data, "metadata", map("limit", limit, "offset", offset,
                "page_out_of_bounds", offset > 0 && offset >= all.size(), "returned_count", data.size(),
                "pages_right", current < pages, "total_count", all.size(), "pages_left", current > 1,
                "page_current", current, "pages_total", pages, "spent", 0.001)));
    }

    private static Answer iziError(Req r, String message) {
        return json(r, 404, map("error", map("code", 404, "message", message)));
    }

    // ---- events: Ticketmaster Discovery, Ticketmaster International, OMG one

    /**
     * Events near center (km), starting at or after from (a date or date-time; a date-only
     * comparison when dayOnly), whose text holds every keyword word, and with one of the tags.
     */
    private static List<Map<String, Object>> findEvents(double[] center, double radiusKm, String from, boolean dayOnly,
                                                        String keyword, Set<String> tags, int minInterested) {
        LocalDateTime since = parseTime(from);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : events) {
            Map<String, Object> e = Json.obj(o);
            LocalDateTime start = LocalDateTime.parse(str(e.get("start")));
            if (center != null && km(center[0], center[1], toDouble(e.get("lat"), 0), toDouble(e.get("lng"), 0)) > radiusKm) continue;
            if (since != null && (dayOnly ? start.toLocalDate().isBefore(since.toLocalDate()) : start.isBefore(since))) continue;
            if (keyword != null && !matches(keyword, e.get("name"), e.get("description"), e.get("attraction"),
                    e.get("venue"), e.get("genre"), e.get("segment"))) continue;
            if (!tags.isEmpty()) {
                boolean any = false;
                for (Object t : Json.list(e.get("tags"))) any |= tags.contains(str(t).toLowerCase());
                if (!any) continue;
            }
            if (toDouble(e.get("interested"), 0) < minInterested) continue;
            found.add(e);
        }
        found.sort(Comparator.comparing(e -> str(e.get("start"))));
        return found;
    }

    /** "2030-06-12", "2030-06-12T20:00:00" or "2030-06-12T20:00:00Z"; null when absent or unreadable. */
    private static LocalDateTime parseTime(String s) {
        if (s == null || s.trim().length() < 10) return null;
        try {
            s = s.trim();
            return s.length() >= 19 ? LocalDateTime.parse(s.substring(0, 19)) : LocalDate.parse(s.substring(0, 10)).atStartOfDay();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Answer discovery(Req r) {
        double[] center = latLng(r.get("latlong"));
        double radius = r.getDouble("radius", 50) * ("km".equals(r.get("unit")) ? 1 : 1.609344);
        List<Map<String, Object>> found = findEvents(center, radius, r.get("startDateTime"), false,
                r.get("keyword"), new HashSet<>(), 0);
        LocalDateTime until = parseTime(r.get("endDateTime"));
        if (until != null) found.removeIf(e -> LocalDateTime.parse(str(e.get("start"))).isAfter(until));
        int size = Math.max(1, r.getInt("size", 20));
        int page = Math.max(0, r.getInt("page", 0));
        int pages = (found.size() + size - 1) / size;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : found.subList(Math.min(found.size(), page * size), Math.min(found.size(), page * size + size))) {
            list.add(discoveryEvent(e));
        }
        Map<String, Object> links = map("self", map("href", "/discovery/v2/events.json?page=" + page + "&size=" + size));
        if (page + 1 < pages) links.put("next", map("href", "/discovery/v2/events.json?page=" + (page + 1) + "&size=" + size, "templated", true));
        Map<String, Object> answer = map("_links", links, "page", map("size", size, "totalElements", found.size(),
                "totalPages", pages, "number", page));
        if (!list.isEmpty()) answer.put("_embedded", map("events", list));
        return json(r, 200, answer);
    }

    private static Map<String, Object> discoveryEvent(Map<String, Object> e) {
        String start = str(e.get("start"));
        List<Object> classifications = Arrays.asList(map("primary", true,
                "segment", map("id", "seg-" + str(e.get("segment")).toLowerCase().replaceAll("\\W+", ""), "name", e.get("segment")),
                "genre", map("id", "gen-" + str(e.get("genre")).toLowerCase(), "name", e.get("genre"))));
        Map<String, Object> venue = map("name", e.get("venue"), "type", "venue", "id", "v" + e.get("id"), "test", false,
                "locale", "en-us", "timezone", "UTC", "city", map("name", e.get("city")), "state", map("name", "", "stateCode", ""),
                "country", map("name", e.get("country"), "countryCode", e.get("country_code")),
                "address", map("line1", e.get("address")),
                "location", map("latitude", str(e.get("lat")), "longitude", str(e.get("lng"))),
                "_links", map("self", map("href", "/discovery/v2/venues/v" + e.get("id"))));
        // The images are two fixed URLs holding a "{server}" placeholder, the status is always
        // onsale and times are given in UTC. Ticketmaster returns each event's own images and the
        // venue's local timezone.
        return map("name", e.get("name"), "type", "event", "id", e.get("id"), "test", false, "url", e.get("url"),
                "locale", "en-us", "info", e.get("description"),
                "images", Arrays.asList(
                        map("ratio", "16_9", "url", "{server}/media/img/event/RECOMENDATION_16_9.png", "width", "100", "height", "56", "fallback", "false"),
                        map("ratio", "16_9", "url", "{server}/media/img/event/TABLET_LANDSCAPE_16_9.png", "width", "1024", "height", "576", "fallback", "false")),
                "dates", map("start", map("localDate", start.substring(0, 10), "localTime", start.substring(11),
                        "dateTime", start + "Z", "dateTBD", false, "dateTBA", false, "timeTBA", false, "noSpecificTime", false),
                        "timezone", "UTC", "status", map("code", "onsale")),
                "classifications", classifications,
                "priceRanges", Arrays.asList(map("type", "standard", "currency", "USD", "min", str(e.get("price_min")), "max", str(e.get("price_max")))),
                "_links", map("self", map("href", "/discovery/v2/events/" + e.get("id"))),
                "_embedded", map("venues", Arrays.asList(venue), "attractions", Arrays.asList(map("name", e.get("attraction"),
                        "type", "attraction", "id", "a" + e.get("id"), "url", e.get("url"), "locale", "en-us", "test", false,
                        "classifications", classifications))));
    }

    private static Answer international(Req r) {
        double lat = r.getDouble("lat", Double.NaN);
        double lng = r.getDouble("long", Double.NaN);
        double[] center = Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
        List<Map<String, Object>> found = findEvents(center, r.getDouble("radius", 50), r.get("eventdate_from"), false,
                r.get("query"), new HashSet<>(), 0);
        LocalDateTime until = parseTime(r.get("eventdate_to"));
        if (until != null) found.removeIf(e -> LocalDateTime.parse(str(e.get("start"))).isAfter(until));
        int rows = Math.max(1, r.getInt("rows", 10));
        int start = Math.max(0, r.getInt("start", 0));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : found.subList(Math.min(start, found.size()), Math.min(found.size(), start + rows))) {
            String when = str(e.get("start"));
            list.add(map("id", e.get("id"), "name", e.get("name"), "url", e.get("url"), "localeventdate", when,
                    "day_of_week", LocalDateTime.parse(when).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    "timezone", "UTC", "domain_id", str(e.get("country")).toLowerCase(),
                    "eventdate", map("format", "datetime", "value", when + "Z"),
                    "images", Arrays.asList(map("url", e.get("image"), "type", "EVENT_IMAGE_LARGE", "width", "96", "hight", "64")),
                    "categories", Arrays.asList(map("id", "c-" + str(e.get("segment")).toLowerCase().replaceAll("\\W+", ""),
                            "name", e.get("segment"), "subcategories", Arrays.asList(map("id", "s-" + str(e.get("genre")).toLowerCase(),
                                    "name", e.get("genre"))))),
                    "price_ranges", map("including_ticket_fees", map("min", str(e.get("price_min")), "max", str(e.get("price_max"))),
                            "excluding_ticket_fees", map("min", str(e.get("price_min")), "max", str(e.get("price_max")))),
                    "venue", map("id", "v" + e.get("id"), "name", e.get("venue"), "location", map("address", map(
                            "address", e.get("address"), "city", e.get("city"), "country", e.get("country_code"),
                            "lat", str(e.get("lat")), "long", str(e.get("lng"))))),
                    "attractions", Arrays.asList(map("id", "a" + e.get("id"), "name", e.get("attraction"), "url", e.get("url")))));
        }
        return json(r, 200, map("pagination", map("total", String.valueOf(found.size()), "rows", String.valueOf(rows),
                "start", String.valueOf(start)), "events", list));
    }

    private static Answer omg(Req r) {
        double[] center = latLng(r.get("lat", "") + "," + r.get("lng", ""));
        Set<String> tags = new HashSet<>();
        for (String t : r.get("orTags", "").split(",")) {
            if (!t.trim().isEmpty()) tags.add(t.trim().toLowerCase());
        }
        String phrase = r.get("phrase", "");
        List<Map<String, Object>> found = findEvents(center, r.getDouble("radius", 10), r.get("time"), true,
                phrase.trim().isEmpty() ? null : phrase, tags, r.getInt("minInterested", 0));
        int from = Math.max(0, r.getInt("cursor", 0));
        int to = Math.min(found.size(), from + 20);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : found.subList(Math.min(from, found.size()), to)) {
            LocalDateTime start = LocalDateTime.parse(str(e.get("start")));
            list.add(map("id", e.get("id"), "n", e.get("name"), "c", e.get("segment"), "tags", e.get("tags"), "url", e.get("url"),
                    "start", e.get("start"), "end", ISO_LOCAL_DATE_TIME.format(start.plusHours((long) toDouble(e.get("duration_hours"), 2))),
                    "d", e.get("description"), "country", e.get("country"), "city", e.get("city"), "hood", "",
                    "street", e.get("address"), "v", e.get("venue"), "lat", str(e.get("lat")), "lng", str(e.get("lng")),
                    "cover", map("Source", e.get("image"), "OffsetY", 0), "coverU", e.get("image")));
        }
        return json(r, 200, map("Successful", true, "ResultSet", map("cursor", map("c", to < found.size() ? String.valueOf(to) : ""),
                "Events", list)));
    }

    // ---- Yandex translate

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}']+");
    private static final String HEBREW_PREFIXES = "\u05d5\u05d4\u05d1\u05dc\u05de";

    private static Answer translate(Req r) {
        String lang = r.get("lang", "");
        List<Object> codes = Json.list(dictionary.get("all_codes"));
        String[] dir = lang.split("-");
        String to = dir[dir.length - 1];
        if (lang.isEmpty() || dir.length > 2 || !codes.contains(to) || (dir.length == 2 && !codes.contains(dir[0]))) {
            return json(r, 400, map("code", 501, "message", "The specified translation direction is not supported"));
        }
        List<String> texts = r.all("text");
        String from = dir.length == 2 ? dir[0] : detect(String.join(" ", texts));
        List<Object> out = new ArrayList<>();
        for (String t : texts) out.add(translate(t, from, to));
        return json(r, 200, map("code", 200, "lang", from + "-" + to, "text", out));
    }

    /** The language whose dictionary column knows most of the words (Hebrew or Cyrillic letters decide first). */
    private static String detect(String text) {
        // Only the two script ranges and dictionary hits decide the language. Text with no word in
        // the table comes out as en whatever language it is in, where Yandex detects with its own
        // model.
        if (text.matches("(?s).*[\\u0590-\\u05ff].*")) return "he";
        if (text.matches("(?s).*[\\u0400-\\u04ff].*")) return "ru";
        String best = "en";
        int bestCount = 0;
        for (Object l : Json.list(dictionary.get("languages"))) {
            int count = 0;
            Matcher m = WORD.matcher(text);
            while (m.find()) {
                if (lookup(m.group(), str(l)) != null) count++;
            }
            if (count > bestCount) {
                best = str(l);
                bestCount = count;
            }
        }
        return best;
    }

    private static Map<String, Object> lookup(String word, String lang) {
        for (Object row : Json.list(dictionary.get("words"))) {
            if (word.equalsIgnoreCase(str(Json.obj(row).get(lang)))) return Json.obj(row);
        }
        return null;
    }

    /** Word by word through the table; when a word has no entry the text is marked "[to] ". */
    private static String translate(String text, String from, String to) {
        // Yandex translates whole texts with its own engine and adds no "[to] " mark. Here a word
        // missing from the table stays as it was inside the result, and word order and grammar
        // follow the source.
        if (from.equals(to)) return text;
        StringBuffer out = new StringBuffer();
        boolean missing = false;
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            String word = m.group();
            Map<String, Object> row = lookup(word, from);
            String lead = "";
            if (row == null && from.equals("he") && word.length() > 2 && HEBREW_PREFIXES.indexOf(word.charAt(0)) >= 0) {
                // a Hebrew word may carry a one-letter prefix (and, the, in, to, from)
                Map<String, Object> prefix = lookup(word.substring(0, 1), from);
                row = lookup(word.substring(1), from);
                lead = row == null || prefix == null || !prefix.containsKey(to) ? "" : str(prefix.get(to)) + " ";
            }
            if (row != null && row.containsKey(to)) {
                String target = lead + str(row.get(to));
                boolean capital = Character.isUpperCase(word.charAt(0)) && !target.isEmpty();
                word = capital ? Character.toUpperCase(target.charAt(0)) + target.substring(1) : target;
            } else {
                missing = true;
            }
            m.appendReplacement(out, Matcher.quoteReplacement(word));
        }
        m.appendTail(out);
        String result = out.toString().replaceAll(" {2,}", " ").trim();
        if (to.equals("he")) {
            result = result.replaceAll("(^|\\s)([" + HEBREW_PREFIXES + "]) ", "$1$2");
        }
        return missing ? "[" + to + "] " + result : result;
    }

    // ---- Google Places web API

    private static Answer autocomplete(Req r) {
        String input = r.get("input", "").trim().toLowerCase();
        if (input.isEmpty()) return json(r, 200, map("predictions", new ArrayList<>(), "status", "INVALID_REQUEST"));
        double[] near = latLng(r.get("location"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : places) {
            Map<String, Object> p = Json.obj(o);
            String description = str(p.get("description"));
            // Only places from places.json match, and only where a word of the description starts
            // with the whole input. Results are ordered with a match at the very start first, then
            // by distance when location is given, then by description. Google searches its full
            // index and uses location only to bias the ranking.
            int at = wordStart(description.toLowerCase(), input);
            if (at < 0) continue;
            List<Object> terms = new ArrayList<>();
            int offset = 0;
            for (String term : description.split(", ")) {
                terms.add(map("offset", offset, "value", term));
                offset += term.length() + 2;
            }
            found.add(map("description", description, "place_id", p.get("place_id"), "reference", p.get("place_id"),
                    "id", p.get("place_id"), "matched_substrings", Arrays.asList(map("length", input.length(), "offset", at)),
                    "structured_formatting", map("main_text", p.get("name"), "secondary_text", p.get("formatted_address")),
                    "terms", terms, "types", p.get("types")));
        }
        Comparator<Map<String, Object>> order = Comparator.comparingInt(
                p -> (int) toDouble(Json.obj(Json.list(p.get("matched_substrings")).get(0)).get("offset"), 0) == 0 ? 0 : 1);
        if (near != null) {
            order = order.thenComparingDouble(p -> {
                Map<String, Object> place = findPlace(str(p.get("place_id")));
                return km(near[0], near[1], toDouble(place.get("lat"), 0), toDouble(place.get("lng"), 0));
            });
        }
        found.sort(order.thenComparing(p -> str(p.get("description"))));
        return json(r, 200, map("predictions", new ArrayList<Object>(found), "status", found.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    /** Index where a word of text starts with prefix, or -1. */
    private static int wordStart(String text, String prefix) {
        for (int k = text.indexOf(prefix); k >= 0; k = text.indexOf(prefix, k + 1)) {
            if (k == 0 || !Character.isLetterOrDigit(text.charAt(k - 1))) return k;
        }
        return -1;
    }

    private static Map<String, Object> findPlace(String id) {
        for (Object o : places) {
            if (str(Json.obj(o).get("place_id")).equals(id)) return Json.obj(o);
        }
        return null;
    }

    private static Answer placeDetails(Req r) {
        String id = r.get("placeid", r.get("place_id", ""));
        if (id.isEmpty()) return json(r, 200, map("html_attributions", new ArrayList<>(), "status", "INVALID_REQUEST"));
        Map<String, Object> p = findPlace(id);
        if (p == null) return json(r, 200, map("html_attributions", new ArrayList<>(), "status", "NOT_FOUND"));
        double lat = toDouble(p.get("lat"), 0);
        double lng = toDouble(p.get("lng"), 0);
        // The viewport is always a fixed box 0.002 degrees to each side of the point, where Google
        // gives the place's real extent.
        return json(r, 200, map("html_attributions", new ArrayList<>(), "result", map("place_id", id, "name", p.get("name"),
                "formatted_address", p.get("formatted_address"), "types", p.get("types"),
                "geometry", map("location", map("lat", lat, "lng", lng), "viewport", map(
                        "northeast", map("lat", round6(lat + 0.002), "lng", round6(lng + 0.002)),
                        "southwest", map("lat", round6(lat - 0.002), "lng", round6(lng - 0.002))))), "status", "OK"));
    }

    // ---- Google Geocoding web API

    /**
     * latlng: the places within 2 km of the point, nearest first; address: the places whose
     * description has a word starting with each word asked for. Each names its city and country.
     */
    private static Answer geocode(Req r) {
        double[] near = latLng(r.get("latlng"));
        String address = r.get("address", "").trim().toLowerCase();
        if (near == null && address.isEmpty()) return json(r, 200, map("results", new ArrayList<>(), "status", "INVALID_REQUEST"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : places) {
            Map<String, Object> p = Json.obj(o);
            double lat = toDouble(p.get("lat"), 0);
            double lng = toDouble(p.get("lng"), 0);
            // Reverse lookup returns every listed place within 2 km, each with only a city and a
            // country component and location_type APPROXIMATE. Google returns street-level
            // addresses with full component lists and more exact location types.
            if (near != null && km(near[0], near[1], lat, lng) > 2) continue;
            boolean all = true;
            for (String word : address.split("[\\s,]+")) {
                if (!word.isEmpty() && wordStart(str(p.get("description")).toLowerCase(), word) < 0) all = false;
            }
            if (!all) continue;
            found.add(map("formatted_address", p.get("formatted_address"), "place_id", p.get("place_id"), "types", p.get("types"),
                    "address_components", Arrays.asList(
                            map("long_name", p.get("city"), "short_name", p.get("city"), "types", Arrays.asList("locality", "political")),
                            map("long_name", p.get("country"), "short_name", p.get("country"), "types", Arrays.asList("country", "political"))),
                    "geometry", map("location", map("lat", lat, "lng", lng), "location_type", "APPROXIMATE")));
        }
        if (near != null) {
            found.sort(Comparator.comparingDouble(p -> {
                Map<String, Object> loc = Json.obj(Json.obj(p.get("geometry")).get("location"));
                return km(near[0], near[1], toDouble(loc.get("lat"), 0), toDouble(loc.get("lng"), 0));
            }));
        }
        return json(r, 200, map("results", new ArrayList<Object>(found), "status", found.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }
}
