/*
 * Builds the URLs and encoded query strings for venue searches and single-venue lookups against
 * the Foursquare API. A caller first gets a parameter map from getVenuesByCategoryParams or
 * getVenueParams. Each of these takes a randomly picked client id and secret from ApiKeyUtil and
 * adds a yyyyMMdd version stamp. The caller then passes the map to getParams for the encoded query
 * and pairs it with getVenuesUrl or getVenueUrl. One lazily created instance is shared through
 * getInstance.
 */
package com.ralrarix.foursquareapi.network;

import android.net.Uri;
import android.os.Bundle;

import com.ralrarix.foursquareapi.utils.ApiKeyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class that constructs and builds the corresponding parameters and Urls when
 * required for communication with the FourSquare Server
 *
 */
class ParamsBuilder {
    /**
     * When the tourpal.server system property is set, it replaces the default host in both URLs;
     * it is read once, when the instance is created.
     */
    private String venuesUrl = System.getProperty("tourpal.server", "https://api.foursquare.com") + "/v2/venues/search";
    private String venueUrl = System.getProperty("tourpal.server", "https://api.foursquare.com") + "/v2/venues/";
    private static ParamsBuilder instance = null;

    private ParamsBuilder() {

    }

    public static ParamsBuilder getInstance() {
        if (instance == null) instance = new ParamsBuilder();
        return instance;
    }

    /**
     * builds the parameters
     *
     * @return HashMap containing the parameters
     */
    HashMap<String, String> getVenuesByCategoryParams(String catId, String lat, String lng) {
        HashMap<String, String> httpParams = new HashMap<>();

        Bundle clientBundle = ApiKeyUtil.getInstance().getKey();
        String clientId = clientBundle.getString("clientId");
        String clientSecret = clientBundle.getString("clientSecret");

        httpParams.put("client_id", clientId);
        httpParams.put("client_secret", clientSecret);
        httpParams.put("categoryId", catId);
        // Latitude and longitude are joined as given, so "51.5" and "-0.12" become "51.5,-0.12".
        httpParams.put("ll", lat + "," + lng);
        httpParams.put("limit", "50");
        httpParams.put("intent", "browse");
        httpParams.put("radius", "4000");
        httpParams.put("v", getCurrentTimeStamp());

        return httpParams;
    }

    private String getCurrentTimeStamp() {
        // The version stamp is the current date as yyyyMMdd, formatted with Locale.US so the
        // digits stay ASCII whatever the device locale.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date now = new Date();

        return sdfDate.format(now);
    }

    HashMap<String, String> getVenueParams() {
        HashMap<String, String> httpParams = new HashMap<>();

        Bundle clientBundle = ApiKeyUtil.getInstance().getKey();
        String clientId = clientBundle.getString("clientId");
        String clientSecret = clientBundle.getString("clientSecret");

        httpParams.put("client_id", clientId);
        httpParams.put("client_secret", clientSecret);
        httpParams.put("v", getCurrentTimeStamp());

        return httpParams;
    }

    /**
     * process the parameters into correct format to be used in the Http request.
     *
     * @param httpParams HashMap containing parameters
     * @return String containing encoded parameters
     * @throws UnsupportedEncodingException
     */
    String getParams(HashMap<String, String> httpParams) throws UnsupportedEncodingException {
        Uri.Builder b = new Uri.Builder();
        Set<Map.Entry<String, String>> keys = httpParams.entrySet();
        for (Map.Entry<String, String> k : keys) {
            String key = k.getKey();
            String val = k.getValue();

            // Keys and values are encoded here and again by appendQueryParameter, so a comma
            // becomes %2C and then %252C; getVenuesByCategory turns %252C back into a comma.
            key = URLEncoder.encode(key, "UTF-8");
            val = URLEncoder.encode(val, "UTF-8");

            b.appendQueryParameter(key, val);
        }

        // getEncodedQuery joins the pairs as key=value with '&' and no leading '?'; the pair order
        // follows HashMap iteration, so it is not fixed.
        return b.build().getEncodedQuery();
    }

    String getVenuesUrl() {
        return venuesUrl;
    }

    /**
     * The venue id is appended as given, directly after the trailing slash of the base URL.
     */
    String getVenueUrl(String venueId) {
        return venueUrl + venueId;
    }
}
