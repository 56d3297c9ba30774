/*
 * Turns raw JSON into a ResponseHolder with Gson, tags it with the category type, and notifies the
 * listener: venuesParseFinished for a venue list, venueParseFinished for a single venue.
 */
package com.ralrarix.foursquareapi.parsers;

import com.ralrarix.foursquareapi.model.ResponseHolder;
import com.google.gson.Gson;

public class ParseController implements ParserHandler.OnParserTypeStared {

    private ParserHandler.OnParserFinishedListener onParserFinishedListener;

    public ParseController(ParserHandler.OnParserFinishedListener listener) {
        this.onParserFinishedListener = listener;
    }

    @Override
    public void startParsing(String data, String categoryType) {
        try {
            Gson g = new Gson();

            ResponseHolder responseObject = g.fromJson(data, ResponseHolder.class);
            responseObject.setCategoryType(categoryType);

            if (responseObject.getResponse().getVenues() != null) {
                onParserFinishedListener.venuesParseFinished(responseObject);
            }

            if (responseObject.getResponse().getVenue() != null) {
                onParserFinishedListener.venueParseFinished(responseObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
