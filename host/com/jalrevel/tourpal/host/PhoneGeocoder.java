package com.jalrevel.tourpal.host;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder: a phone asks its location services, which answer from Google's geocoding; here
 * the Geocoding web API of the stand-in server (the setting "tourpal.server") answers. Robolectric's
 * own shadow answers nothing. robolectric.properties registers it for the start and the tests.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return ask("latlng=" + latitude + "," + longitude, maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return ask("address=" + URLEncoder.encode(locationName, "UTF-8"), maxResults);
    }

    private List<Address> ask(String query, int maxResults) throws IOException {
        URL url = new URL(System.getProperty("tourpal.server") + "/maps/api/geocode/json?" + query);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        List<Address> addresses = new ArrayList<>();
        try {
            JSONArray results = new JSONObject(body.toString("UTF-8")).getJSONArray("results");
            for (int i = 0; i < results.length() && i < maxResults; i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, result.getString("formatted_address"));
                address.setLatitude(location.getDouble("lat"));
                address.setLongitude(location.getDouble("lng"));
                JSONArray parts = result.getJSONArray("address_components");
                for (int j = 0; j < parts.length(); j++) {
                    String kind = parts.getJSONObject(j).getJSONArray("types").getString(0);
                    if (kind.equals("locality")) address.setLocality(parts.getJSONObject(j).getString("long_name"));
                    if (kind.equals("country")) address.setCountryName(parts.getJSONObject(j).getString("long_name"));
                }
                addresses.add(address);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        return addresses;
    }
}
