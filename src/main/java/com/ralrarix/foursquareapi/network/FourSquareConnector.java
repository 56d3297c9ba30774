package com.ralrarix.foursquareapi.network;

import android.util.Log;

import com.ralrarix.foursquareapi.interfaces.DataResponseHandler;
import com.ralrarix.foursquareapi.interfaces.FSResultsCallback;
import com.ralrarix.foursquareapi.model.ResponseHolder;
import com.ralrarix.foursquareapi.model.Venue;
import com.ralrarix.foursquareapi.model.Venues;
import com.ralrarix.foursquareapi.parsers.ParseController;
import com.ralrarix.foursquareapi.parsers.ParserHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds Foursquare requests, takes their raw responses, parses them and passes results to the
 * registered FSResultsCallback.
 */
public final class FourSquareConnector implements DataResponseHandler, ParserHandler.OnParserFinishedListener {

    private static FourSquareConnector instance;
    private HashMap<String, String> categoryMap;
    private FSResultsCallback fsResultsCallback;

    private FourSquareConnector() {
        initCategoryMap();
    }

    /**
     * Creates a new instance of the <code>FourSquareConnector</code> class
     *
     * @return An instance to this class
     */
    public static FourSquareConnector getInstance() {
        instance = new FourSquareConnector();
        return instance;
    }

    /**
     * Sets the initial callback to be triggered
     *
     * @param callback
     * @return
     */
    public FourSquareConnector setResultCallback(FSResultsCallback callback) {
        this.fsResultsCallback = callback;
        return this;
    }

    /**
     * Gets venues depending on the category
     *
     * @param catId
     * @param lat
     * @param lng
     */
    public void getVenuesByCategory(String catId, String lat, String lng) {
        ParamsBuilder pb = ParamsBuilder.getInstance();
        try {
            // ll is "lat,lng"; URLEncoder turns the comma into "%2C" and appendQueryParameter
            // encodes the "%" again, giving "%252C", which this turns back into a plain comma.
            String query = pb.getParams(pb.getVenuesByCategoryParams(catId, lat, lng)).replace("%252C", ",");
            HttpTasker ht = HttpTasker.getInstance(this);
            String url = pb.getVenuesUrl();
            // The response returns through onResultSuccess(data, query), which reads categoryId
            // back out of this same query.
            ht.startPostTask(url, query);
            // the query holds the client secret, so only the url is logged
            Log.v("FourSquareApi", url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the type of category from the category id
     *
     * @param catId category id
     * @return A String representation of the category type
     */
    private String getCatType(String catId) {
        return getCategoryMap().get(catId);
    }

    public void getVenuesByCategory(String catId) {

    }

    /**
     * Gets an indepth Venue using its Id
     *
     * @param venueId
     */
    public void getVenue(String venueId) {
        ParamsBuilder pb = ParamsBuilder.getInstance();
        try {
            String query = pb.getParams(pb.getVenueParams());
            HttpTasker ht = HttpTasker.getInstance(this);
            String url = pb.getVenueUrl(venueId);
            ht.startPostTask(url, query);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResultSuccess(String data) {
        // do nothing here
    }

    @Override
    public void onResultSuccess(String data, String query) {
        // Stays empty when the query has no categoryId, as with single venue lookups.
        String type = "";

        // Takes the text after "categoryId=" up to the next "&" or the end, e.g.
        // "a=1&categoryId=abc&b=2" gives "abc"; with several matches the last wins, and unknown
        // ids give null.
        Pattern p = Pattern.compile("(?<=categoryId=).*?(?=&|$)");
        Matcher m = p.matcher(query);
        while (m.find()) {
            type = getCatType(m.group());
        }

        ParseController pc = new ParseController(this);
        pc.startParsing(data, type);
    }

    @Override
    public void onResultError(String errorMessage) {
        Log.v(this.getClass().getName(), "error: " + errorMessage);
    }

    @Override
    public void venuesParseFinished(Object object) {
        // The parser hands over a ResponseHolder whose response it already read, so getResponse()
        // is non-null here; without a callback the result is dropped.
        ResponseHolder rh = (ResponseHolder) object;
        if (rh != null) {
            List<Venues> data = rh.getResponse().getVenues();
            if (fsResultsCallback != null) {
                fsResultsCallback.onGotVenuesResult(data, rh.getCategoryType());
            }
        }
    }

    @Override
    public void venueParseFinished(Object object) {
        ResponseHolder rh = (ResponseHolder) object;
        if (rh != null) {
            Venue data = rh.getResponse().getVenue();
            if (fsResultsCallback != null) {
                fsResultsCallback.onGotVenueResult(data);
            }
        }
    }

    /**
     * Gets the corresponding Id based on the category name
     *
     * @param catName Category Name
     * @return    The Id of this category
     */
    public String getCategoryIdFromName(String catName) {
        // A linear scan that ignores case; a null or unknown name gives null.
        Set<String> keys = getCategoryMap().keySet();
        for (String key : keys) {
            String val = getCategoryMap().get(key);
            if (val.equalsIgnoreCase(catName)) return key;
        }

        return null;
    }

    /**
     * Initialises the map that will be used to resolve category names
     */
    private void initCategoryMap() {
        // Keys are the ids sent as categoryId; values are the names reported back as categoryType.
        categoryMap = new HashMap<>();

        getCategoryMap().put("4d4b7105d754a06374d81259", "Eat");

        getCategoryMap().put("4d4b7105d754a06378d81259", "Shop");

        getCategoryMap().put("4bf58dd8d48988d116941735", "Drink");
        getCategoryMap().put("4bf58dd8d48988d181941735", "Outdoor");
        getCategoryMap().put("4bf58dd8d48988d11f941735", "Party");
    }

    public HashMap<String, String> getCategoryMap() {
        return this.categoryMap;
    }
}
