/*
 * Shared constants for the izi.travel client: media and API base URLs, image and audio suffixes,
 * endpoint paths with a {tourId} placeholder, call-type codes and content type names. The
 * RequestParams builders stamp the call-type codes and NetworkConnector's switch matches them, so
 * the codes must stay distinct.
 */
package com.ralrarix.izitravel.utils;

import java.util.ArrayList;
import java.util.List;

public class ConstantUtil {

    public static final String audioExtension = ".m4a";
    public static final String mediumAppImageSuffix = "_480x360.jpg";
    public static final String bigAppImageSuffix = "_800x600";
    public static final String smallAppImageSuffix = "_120x90.jpg";
    /**
     * Both URLs read the same "tourpal.server" property when the class loads, so setting it points
     * media and API at one host; only the media URL gets a trailing slash.
     */
    public static final String iziMediaUrl = System.getProperty("tourpal.server", "https://media.izi.travel") + "/";
    public static final String baseIziTravelAppUrl = System.getProperty("tourpal.server", "https://api.izi.travel");
    public static final String iziAppApiKey = "YOUR_IZI_API_KEY";
    public static final String contentFeedPath = "/content_feed";
    public static final String toursLocationsPath = "/mtgobjects/{tourId}/children/android";
    public static final String toursDataPath = "/mtgobjects/{tourId}";

    public static final int CONTENT_FEED_TOURS = 1;
    public static final int TOURS_LOCATIONS = 2;
    public static final int TOURS_DATA = 3;

    public static class ContentType{

        /**
         * Returns a new list on each call in the order story_navigation, tourist_attraction,
         * collection, exhibit, and that order fixes the default "type" query value.
         */
        public static List<String> getAppContentTypes()
        {
            List<String> appContentTypes = new ArrayList<>();
            appContentTypes.add(storyNavigationType);
            appContentTypes.add(touristAttractionType);
            appContentTypes.add(collectionType);
            appContentTypes.add(exhibitType);

            return appContentTypes;
        }

        public static final String touristAttractionType = "tourist_attraction";
        public static final String storyNavigationType = "story_navigation";
        public static final String collectionType = "collection";
        public static final String exhibitType = "exhibit";
    }

}
