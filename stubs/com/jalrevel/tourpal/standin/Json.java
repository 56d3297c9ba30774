package com.jalrevel.tourpal.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the local stand-in server for the app's outside servers (for local runs and tests):
 * its data files and answers as plain maps and lists, read and written by Gson. Objects are
 * LinkedHashMaps, arrays are ArrayLists, numbers are Long (no fraction) or Double.
 */
final class Json {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Json() {
    }

    static Object parse(String text) {
        return plain(new JsonParser().parse(text));
    }

    private static Object plain(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                m.put(x.getKey(), plain(x.getValue()));
            }
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) {
                l.add(plain(x));
            }
            return l;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        return integral(p.getAsDouble()) ? (Object) p.getAsLong() : p.getAsDouble();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    /** Deep copy, so an answer can be cut or changed without touching the loaded data. Whole
     * doubles (sums, distances) become longs, so they are written without a fraction. */
    static Object copy(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : obj(o).entrySet()) {
                m.put(e.getKey(), copy(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : list(o)) {
                l.add(copy(x));
            }
            return l;
        }
        if ((o instanceof Double || o instanceof Float) && integral(((Number) o).doubleValue())) {
            return ((Number) o).longValue();
        }
        return o;
    }

    static String write(Object o) {
        return GSON.toJson(copy(o));
    }

    private static boolean integral(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15;
    }
}
