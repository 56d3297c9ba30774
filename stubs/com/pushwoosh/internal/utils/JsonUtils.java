// Stand-in for Pushwoosh's JSON helper (com.pushwoosh.internal.utils.JsonUtils).
package com.pushwoosh.internal.utils;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtils {

    /** Nested maps, collections and arrays become JSON objects and arrays. */
    public static JSONObject mapToJson(Map<String, Object> map) {
        return new JSONObject(map);
    }
}
