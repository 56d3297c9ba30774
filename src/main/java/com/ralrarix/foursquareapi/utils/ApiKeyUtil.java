/*
 * Supplies a client id and secret pair for API requests, picked at random from a fixed pool on
 * each getKey call and returned in a new Bundle under clientId and clientSecret.
 */
package com.ralrarix.foursquareapi.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Random;

public class ApiKeyUtil {
    private static ApiKeyUtil instance = null;
    private static HashMap<String, String> keyMap = new HashMap<>();

    private ApiKeyUtil() {
    }

    public static ApiKeyUtil getInstance() {
        if (instance == null) instance = new ApiKeyUtil();
        return instance;
    }

    public Bundle getKey() {
        // Because keyMap is static and shared, the isEmpty check fills the pool only on the first
        // call.
        if (keyMap.isEmpty()) {
            keyMap.put("YOUR_CLIENT_ID_1", "YOUR_CLIENT_SECRET_1");
            keyMap.put("YOUR_CLIENT_ID_2", "YOUR_CLIENT_SECRET_2");
            keyMap.put("YOUR_CLIENT_ID_3", "YOUR_CLIENT_SECRET_3");
            keyMap.put("YOUR_CLIENT_ID_4", "YOUR_CLIENT_SECRET_4");
            keyMap.put("YOUR_CLIENT_ID_5", "YOUR_CLIENT_SECRET_5");
            keyMap.put("YOUR_CLIENT_ID_6", "YOUR_CLIENT_SECRET_6");
            keyMap.put("YOUR_CLIENT_ID_7", "YOUR_CLIENT_SECRET_7");
            keyMap.put("YOUR_CLIENT_ID_8", "YOUR_CLIENT_SECRET_8");
            keyMap.put("YOUR_CLIENT_ID_9", "YOUR_CLIENT_SECRET_9");
            keyMap.put("YOUR_CLIENT_ID_10", "YOUR_CLIENT_SECRET_10");
        }

        return getRandomKey();
    }

    private Bundle getRandomKey() {
        Object[] keys = keyMap.keySet().toArray();
        // nextInt(keys.length) gives an index from 0 to 9 for the ten entries, each equally
        // likely; the secret is then looked up with the chosen id.
        Object returnKey = keys[new Random().nextInt(keys.length)];

        Bundle b = new Bundle();
        b.putString("clientId", (String) returnKey);
        b.putString("clientSecret", keyMap.get(returnKey));

        return b;
    }
}
