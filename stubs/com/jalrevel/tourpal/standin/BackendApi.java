/*
 * Routes a parsed request by its path, less any trailing slash, to one handler, and gives null for
 * a path it does not serve. load must run before handle, because the city, coupon and version
 * tables stay null until then. City answers pass through cityView, which trims each city for the
 * request, and list answers pass through page. Purchases sit in one in-memory list locked on
 * itself. load refills that list from the file, and purchaseCity and useTour append to it, so the
 * next load drops any purchases added since.
 */
package com.jalrevel.tourpal.standin;

import com.jalrevel.tourpal.standin.StandInServer.Answer;
import com.jalrevel.tourpal.standin.StandInServer.Req;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.jalrevel.tourpal.standin.StandInServer.json;
import static com.jalrevel.tourpal.standin.StandInServer.km;
import static com.jalrevel.tourpal.standin.StandInServer.map;
import static com.jalrevel.tourpal.standin.StandInServer.matches;
import static com.jalrevel.tourpal.standin.StandInServer.str;
import static com.jalrevel.tourpal.standin.StandInServer.toDouble;

/**
 * Part of the local stand-in server for the app's outside servers (for local runs and tests): the
 * app's own backend. Data in backend/: cities.json (cities with their tours, audio POIs and
 * scheduled_campaigns; "names" gives name_localized per app language and a tour's "downloads" its
 * popularity, neither is sent), coupons.json, purchases.json (purchases made before this run) and
 * version.json. Parameters come as GET query or POST form alike.
 */
final class BackendApi {

    private static final List<String> LEVELS = Arrays.asList("easy", "moderate", "difficult");

    private static List<Object> cities;
    private static List<Object> coupons;
    private static final List<Map<String, Object>> purchases = new ArrayList<>();
    private static Object version;

    private BackendApi() {
    }

    static void load() throws IOException {
        cities = Json.list(StandInServer.readJson("backend/cities.json"));
        coupons = Json.list(StandInServer.readJson("backend/coupons.json"));
        version = StandInServer.readJson("backend/version.json");
        synchronized (purchases) {
            purchases.clear();
            for (Object p : Json.list(StandInServer.readJson("backend/purchases.json"))) {
                purchases.add(Json.obj(p));
            }
        }
    }

    static Answer handle(Req r) {
        String p = r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        String[] seg = p.substring(1).split("/");
        if (p.equals("/2/cities")) return cityList(r);
        // For example, /2/cities/7 splits into 2, cities and 7, and /2/cities/7/tours gives a
        // fourth segment.
        if (seg.length == 3 && p.startsWith("/2/cities/")) return cityById(r, seg[2]);
        if (seg.length == 4 && p.startsWith("/2/cities/") && seg[3].equals("tours")) return cityTours(r, seg[2]);
        if (p.equals("/2/tours")) return tourList(r);
        switch (p) {
            case "/Mobileapi03/restore": return restore(r);
            case "/Mobileapi03/chkcoupon": return coupon(r);
            case "/Mobileapi03/purchaseCity": return purchaseCity(r);
            case "/Mobileapi03/useTour": return useTour(r);
            case "/Mobileapi03/versionnocheck": return json(r, 200, version);
            default: return null;
        }
    }

    // ---- cities and tours

    private static Map<String, Object> findCity(String id) {
        for (Object c : cities) {
            if (str(Json.obj(c).get("id")).equals(id)) return Json.obj(c);
        }
        return null;
    }

    private static Set<String> languages(Req r) {
        Set<String> set = new HashSet<>();
        for (String l : r.get("tour_languages", "").split(",")) {
            if (!l.trim().isEmpty()) set.add(l.trim().toLowerCase());
        }
        return set;
    }

    private static boolean inLanguages(Map<String, Object> tour, Set<String> langs) {
        return langs.isEmpty() || langs.contains(str(tour.get("language")).toLowerCase());
    }

    /** The city as the app reads it: name_localized for the app language, tours in the tour languages, light or full. */
    private static Map<String, Object> cityView(Map<String, Object> city, Req r, boolean full) {
        Map<String, Object> c = Json.obj(Json.copy(city));
        Map<String, Object> names = Json.obj(c.remove("names"));
        Object local = names == null ? null : names.get(r.get("language", "English"));
        c.put("name_localized", local != null ? local : c.get("name"));
        List<Object> tours = new ArrayList<>();
        Set<String> langs = languages(r);
        for (Object t : Json.list(c.get("tours"))) {
            Map<String, Object> tour = Json.obj(t);
            tour.remove("downloads");
            if (!inLanguages(tour, langs)) continue;
            if (!full) {
                tour.remove("pois");
                tour.remove("transit_pois");
                tour.remove("feedbacks");
            }
            tours.add(tour);
        }
        c.put("tours", tours);
        return c;
    }

    private static boolean isFull(Req r, boolean def) {
        String f = r.get("full_data");
        return f == null ? def : f.equals("1");
    }

    private static Answer cityList(Req r) {
        String q = searchText(r);
        List<Object> list = new ArrayList<>();
        for (Object o : cities) {
            Map<String, Object> c = Json.obj(o);
            if (q != null && !matches(q, c.get("name"), c.get("country_name"), Json.obj(c.get("names")).values())) continue;
            list.add(cityView(c, r, isFull(r, false)));
        }
        return json(r, 200, page(r, list));
    }

    private static Answer cityById(Req r, String id) {
        Map<String, Object> c = findCity(id);
        if (c == null) return json(r, 404, map("error", "no city " + id));
        return json(r, 200, map("response", cityView(c, r, isFull(r, true))));
    }

    private static Answer cityTours(Req r, String id) {
        Map<String, Object> c = findCity(id);
        if (c == null) return json(r, 404, map("error", "no city " + id));
        return json(r, 200, page(r, Json.list(cityView(c, r, isFull(r, true)).get("tours"))));
    }

    /** Featured tours of every city: either search by q, or filter by type, accessibility, length, difficulty and sort. */
    private static Answer tourList(Req r) {
        Set<String> langs = languages(r);
        String q = searchText(r);
        double lat = r.getDouble("lat", 0);
        double lng = r.getDouble("lng", 0);
        // A point at exactly 0,0 counts as no location given.
        boolean located = lat != 0 || lng != 0;
        List<Map<String, Object>> list = new ArrayList<>();
        Map<Object, Double> distance = new IdentityHashMap<>();
        for (Object o : cities) {
            for (Object t : Json.list(cityView(Json.obj(o), r, isFull(r, true)).get("tours"))) {
                Map<String, Object> tour = Json.obj(t);
                Map<String, Object> source = findTourSource(str(tour.get("id")));
                if (q != null ? matches(q, tour.get("name"), tour.get("descr"), tour.get("city_name"), tour.get("location"))
                        : passesFilters(r, tour)) {
                    distance.put(tour, located ? distanceTo(source, lat, lng) : 0);
                    list.add(tour);
                }
            }
        }
        if (q == null) {
            String sort = r.get("sort", "").toLowerCase();
            Comparator<Map<String, Object>> by = null;
            // With no sort given, a located request lists the nearest tours first. Tours with no
            // stops sort last, and a sort word that matches nothing keeps the cities' own order.
            if (sort.contains("dist") || sort.contains("near") || (sort.isEmpty() && located)) {
                by = Comparator.comparingDouble(distance::get);
            } else if (sort.contains("pop")) {
                by = Comparator.comparingDouble(t -> -toDouble(findTourSource(str(t.get("id"))).get("downloads"), 0));
            } else if (sort.contains("rat") || sort.contains("best")) {
                by = Comparator.comparingDouble(t -> -toDouble(t.get("rating"), 0));
            } else if (sort.contains("name") || sort.contains("alph")) {
                by = Comparator.comparing(t -> str(t.get("name")).toLowerCase());
            } else if (sort.contains("price") || sort.contains("cheap")) {
                by = Comparator.comparingDouble(t -> toDouble(t.get("price"), 0));
            } else if (sort.contains("dur") || sort.contains("short") || sort.contains("time")) {
                by = Comparator.comparingDouble(t -> toDouble(t.get("duration"), 0));
            } else if (sort.contains("new") || sort.contains("recent")) {
                by = Comparator.comparingDouble(t -> -toDouble(t.get("id"), 0));
            }
            if (by != null) list.sort(by);
        }
        return json(r, 200, page(r, new ArrayList<>(list)));
    }

    private static boolean passesFilters(Req r, Map<String, Object> tour) {
        String mode = str(tour.get("travel_mode")).toLowerCase();
        String style = str(tour.get("tour_type")).toLowerCase();
        boolean anyType = false;
        boolean typeMatch = false;
        for (String type : r.get("type", "").toLowerCase().split(",")) {
            type = type.trim();
            if (type.isEmpty()) continue;
            anyType = true;
            // A listed type matches when it contains the tour's travel mode or type; for example,
            // walking_tours matches mode walking. One matching type is enough.
            typeMatch |= (!mode.isEmpty() && type.contains(mode)) || (!style.isEmpty() && type.contains(style));
        }
        if (anyType && !typeMatch) return false;
        if (r.get("accessibility", "").equalsIgnoreCase("Accessible")
                && !str(tour.get("accessibility")).equalsIgnoreCase("Accessible")) return false;
        int length = r.getInt("length", 0);
        if (length > 0 && toDouble(tour.get("length"), 0) > length) return false;
        int max = LEVELS.indexOf(r.get("difficulty", "").toLowerCase());
        // For example, difficulty moderate (index 1) admits easy and moderate. A tour level
        // outside the list gives -1, so that tour passes every limit.
        return max < 0 || LEVELS.indexOf(str(tour.get("level")).toLowerCase()) <= max;
    }

    private static Map<String, Object> findTourSource(String id) {
        for (Object c : cities) {
            for (Object t : Json.list(Json.obj(c).get("tours"))) {
                if (str(Json.obj(t).get("id")).equals(id)) return Json.obj(t);
            }
        }
        return null;
    }

    /** Distance in km from a point to the tour's first stop. */
    private static double distanceTo(Map<String, Object> tour, double lat, double lng) {
        List<Object> pois = Json.list(tour.get("pois"));
        if (pois.isEmpty()) return Double.MAX_VALUE;
        Map<String, Object> first = Json.obj(pois.get(0));
        return km(lat, lng, toDouble(first.get("lat"), 0), toDouble(first.get("lng"), 0));
    }

    /** q as typed: the app sends UTF-8 bytes re-read as ISO-8859-1; undo that when it is so. */
    private static String searchText(Req r) {
        String q = r.get("q");
        if (q == null || q.trim().isEmpty()) return null;
        boolean latin = true;
        boolean high = false;
        for (char ch : q.toCharArray()) {
            latin &= ch <= 0xff;
            high |= ch >= 0x80;
        }
        if (latin && high) {
            String fixed = new String(q.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // For example, é sent as UTF-8 arrives as the two chars Ã and ©, whose bytes C3 A9
            // decode back to é. If the decoded text holds U+FFFD, q was genuine Latin-1 and is
            // kept unchanged.
            if (!fixed.contains("\uFFFD")) q = fixed;
        }
        return q;
    }

    /** {"response":[one page], "pagination":{previous,next,current,per_page,count,pages}} */
    private static Map<String, Object> page(Req r, List<Object> all) {
        int perPage = Math.max(1, r.getInt("per_page", 10));
        // For example, 25 items at per_page 10 make 3 pages, and page 3 holds items 20 to 24 with
        // next 0. A page past the end gives an empty slice.
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        int current = Math.max(1, r.getInt("page", 1));
        int from = Math.min(all.size(), (current - 1) * perPage);
        List<Object> slice = new ArrayList<>(all.subList(from, Math.min(all.size(), from + perPage)));
        return map("response", slice, "pagination", map("previous", current > 1 ? current - 1 : 0,
                "next", current < pages ? current + 1 : 0, "current", current, "per_page", perPage,
                "count", all.size(), "pages", pages));
    }

    // ---- purchases

    /** Cities bought by this device or Facebook id, and cities holding tours it bought (with those tours only). */
    private static Answer restore(Req r) {
        String device = r.get("device_id", "");
        String fb = r.get("facebook_id", "");
        Set<String> cityIds = new HashSet<>();
        Set<String> tourIds = new HashSet<>();
        synchronized (purchases) {
            for (Map<String, Object> p : purchases) {
                boolean mine = (!device.isEmpty() && device.equals(str(p.get("device_id"))))
                        || (!fb.isEmpty() && fb.equals(str(p.get("facebook_id"))));
                if (!mine) continue;
                if (p.get("city_id") != null) cityIds.add(str(p.get("city_id")));
                if (p.get("tour_id") != null) tourIds.add(str(p.get("tour_id")));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Object o : cities) {
            Map<String, Object> c = cityView(Json.obj(o), r, true);
            boolean whole = cityIds.contains(str(c.get("id")));
            List<Object> tours = new ArrayList<>();
            for (Object t : Json.list(c.get("tours"))) {
                Map<String, Object> tour = Json.obj(t);
                if (whole || tourIds.contains(str(tour.get("id")))) {
                    tour.put("isPurchased", true);
                    tours.add(tour);
                }
            }
            // A city is listed only if it was bought whole or holds a bought tour.
            if (!whole && tours.isEmpty()) continue;
            c.put("isPurchased", whole);
            c.put("tours", tours);
            list.add(c);
        }
        return json(r, 200, map("response", list, "count", list.size()));
    }

    /** The coupon row for a code that exists and has not expired; else the reason in "msg". */
    private static Map<String, Object> checkCoupon(String code) {
        if (code == null || code.trim().isEmpty()) return map("status", "Failed", "msg", "No coupon code given");
        for (Object o : coupons) {
            Map<String, Object> c = Json.obj(o);
            if (!str(c.get("code")).equalsIgnoreCase(code.trim())) continue;
            if (LocalDate.parse(str(c.get("expires"))).isBefore(LocalDate.now())) {
                return map("status", "Failed", "msg", "Coupon code expired");
            }
            return map("status", "Success", "type", c.get("type"), "discount_percent", c.get("discount_percent"),
                    "msg", "Coupon code accepted");
        }
        return map("status", "Failed", "msg", "Coupon code not found");
    }

    private static Answer coupon(Req r) {
        return json(r, 200, checkCoupon(r.get("coupon_code")));
    }

    private static Answer purchaseCity(Req r) {
        String city = r.get("city_id", "");
        String device = r.get("device_id", "");
        if (device.isEmpty() || findCity(city) == null) {
            return json(r, 400, map("status", "Failed", "msg", device.isEmpty() ? "device_id missing" : "no city " + city));
        }
        return json(r, 200, record(map("device_id", device, "facebook_id", r.get("fbid", ""), "city_id", city,
                "purchasedCost", r.get("purchasedCost", ""), "purchase_type", r.get("purchase_type", ""))));
    }

    private static Answer useTour(Req r) {
        String tour = r.get("tour_id", "");
        String device = r.get("device_id", "");
        String code = r.get("coupon_code", "");
        if (device.isEmpty() || findTourSource(tour) == null) {
            return json(r, 400, map("status", "Failed", "msg", device.isEmpty() ? "device_id missing" : "no tour " + tour));
        }
        if (!code.isEmpty()) {
            Map<String, Object> check = checkCoupon(code);
            if (!"Success".equals(check.get("status"))) return json(r, 400, check);
        }
        return json(r, 200, record(map("device_id", device, "facebook_id", r.get("fbid", ""), "tour_id", tour,
                "purchasedCost", r.get("purchasedCost", ""), "is_purchased", r.get("is_purchased", ""), "coupon_code", code)));
    }

    private static Map<String, Object> record(Map<String, Object> purchase) {
        synchronized (purchases) {
            purchases.add(purchase);
            // purchase_id is the list size after adding, so the numbering continues after the
            // purchases loaded from the file.
            return map("status", "Success", "msg", "Purchase recorded", "purchase_id", purchases.size());
        }
    }
}
