package com.jalrevel.tourpal.buy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Reads what the stand-in server recorded, through its own API. */
final class Server {

    private Server() {
    }

    /** The backend's restore answer for a device: the cities and tours it bought. */
    static JSONArray bought(String deviceId) {
        try {
            URL url = new URL(System.getProperty("tourpal.server") + "/Mobileapi03/restore?device_id="
                    + URLEncoder.encode(deviceId, "UTF-8"));
            try (InputStream in = url.openStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("response");
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
