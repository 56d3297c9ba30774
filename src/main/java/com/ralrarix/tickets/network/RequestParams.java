/*
 * Holds the query map for one request to one of the event services. Only the three nested builders
 * can create it, because the constructor and setter are private. Each builder gathers parameters
 * into its qMap through chained setters, and build() adds the API credential from KeysUtil and
 * fills defaults for keys the caller left out. build() hands over the builder's own map rather
 * than a copy, so later setter calls on the same builder change params already built, and a second
 * build() returns params sharing that map.
 */
package com.ralrarix.tickets.network;

import com.ralrarix.tickets.utils.KeysUtil;

import java.util.HashMap;
import java.util.Map;

public final class RequestParams {

    private Map<String, String> queryMap;

    // Instances are created only through the builders
    private RequestParams() {
    }

    /**
     * Package-private, so only the connector in this package reads it.
     */
    Map<String, String> getQueryMap() {
        return queryMap;
    }

    private void setQueryMap(Map<String, String> qMap) {
        this.queryMap = qMap;
    }

    /**
     * Each setter stores its value both in a field and in qMap, but build() reads only qMap, so
     * the map alone decides what is sent.
     */
    public static class DiscoveryBuilder {
        /**
         * Kept as strings because qMap maps strings to strings.
         */
        private static final String DISCOVERY_DEFAULT_SIZE = "50";
        private static final String DISCOVERY_DEFAULT_RADIUS = "100";

        private String mKeyword;
        private String mAttractionId;
        private String mVenueId;
        private String mPromoterId;
        private String mPostalCode;
        private String mLatLong;
        private String mRadius;
        private String mUnit;
        private String mSource;
        private String mLocale;
        private String mMarketId;
        private String mStartDateTime;
        private String mEndDateTime;
        private String mIncludeTBA;
        private String mIncludeTBD;
        private String mIncludeTest;
        private String mSize;
        private String mPage;
        private String mSort;

        /**
         * Package-private, so code in the same package can also put entries directly.
         */
        Map<String, String> qMap = new HashMap<>();

        public DiscoveryBuilder keyword(String newKeyword) {
            mKeyword = newKeyword;
            qMap.put("keyword", newKeyword);
            return this;
        }

        public DiscoveryBuilder attractionId(String newAttractionID) {
            mAttractionId = newAttractionID;
            qMap.put("attractionId", newAttractionID);
            return this;
        }

        public DiscoveryBuilder venueId(String newVenueID) {
            mVenueId = newVenueID;
            qMap.put("venueId", newVenueID);
            return this;
        }

        public DiscoveryBuilder promoterId(String newPromoterID) {
            mPromoterId = newPromoterID;
            qMap.put("promoterId", newPromoterID);
            return this;
        }

        public DiscoveryBuilder postalCode(String newPostalCode) {
            mPostalCode = newPostalCode;
            qMap.put("postalCode", newPostalCode);
            return this;
        }

        public DiscoveryBuilder latlong(String newLatlong) {
            mPostalCode = newLatlong;
            // Sent under the query key "latlong".
            qMap.put("latlong", newLatlong);
            return this;
        }

        public DiscoveryBuilder radius(String newRadius) {
            mRadius = newRadius;
            qMap.put("radius", newRadius);
            return this;
        }

        public DiscoveryBuilder unit(String newUnit) {
            mUnit = newUnit;
            qMap.put("unit", newUnit);
            return this;
        }

        public DiscoveryBuilder source(String newSource) {
            mSource = newSource;
            qMap.put("source", newSource);
            return this;
        }

        public DiscoveryBuilder locale(String newLocale) {
            mLocale = newLocale;
            qMap.put("locale", newLocale);
            return this;
        }

        public DiscoveryBuilder marketId(String newMarketId) {
            mMarketId = newMarketId;
            qMap.put("marketId", newMarketId);
            return this;
        }

        public DiscoveryBuilder startDateTime(String newStartDateTime) {
            mStartDateTime = newStartDateTime;
            qMap.put("startDateTime", newStartDateTime);
            return this;
        }

        public DiscoveryBuilder endDateTime(String newEndDateTime) {
            mEndDateTime = newEndDateTime;
            qMap.put("endDateTime", newEndDateTime);
            return this;
        }

        public DiscoveryBuilder includeTBA(String newIncludeTBA) {
            mIncludeTBA = newIncludeTBA;
            qMap.put("includeTBA", newIncludeTBA);
            return this;
        }

        public DiscoveryBuilder includeTBD(String newIncludeTBD) {
            mIncludeTBD = newIncludeTBD;
            qMap.put("includeTBD", newIncludeTBD);
            return this;
        }

        public DiscoveryBuilder includeTest(String newIncludeTest) {
            mIncludeTest = newIncludeTest;
            qMap.put("includeTest", newIncludeTest);
            return this;
        }

        public DiscoveryBuilder size(String newSource) {
            mSource = newSource;
            // Sent under the query key "size", which is the key the default check in build() looks
            // for.
            qMap.put("size", newSource);
            return this;
        }

        public DiscoveryBuilder page(String newPage) {
            mPage = newPage;
            qMap.put("page", newPage);
            return this;
        }

        public DiscoveryBuilder sort(String newSort) {
            mSort = newSort;
            qMap.put("sort", newSort);
            return this;
        }

        /**
         * The key is overwritten on every build, while size and radius get defaults only when
         * absent. For example, keyword("jazz") followed by build() sends keyword=jazz, apikey,
         * size=50 and radius=100. A setter called with null still creates its key, so containsKey
         * is true and no default replaces it.
         */
        public RequestParams build() {
            RequestParams requestParams = new RequestParams();
            // Index 1 selects the same credential that the international builder uses.
            qMap.put("apikey", KeysUtil.getApiKey(1));
            if (!qMap.containsKey("size")) {
                qMap.put("size", DISCOVERY_DEFAULT_SIZE);
            }
            if (!qMap.containsKey("radius")) {
                qMap.put("radius", DISCOVERY_DEFAULT_RADIUS);
            }
            requestParams.setQueryMap(qMap);
            return requestParams;
        }
    }

    /**
     * Several setters send under query keys that differ from their names: lng as "long",
     * startDateTime as "eventdate_from" and page as "start".
     */
    public static class InterDiscoveryBuilder {
        private static final String INTER_DISCOVERY_DEFAULT_RADIUS = "250";
        private static final String INTER_DISCOVERY_DEFAULT_SIZE = "50";

        Map<String, String> qMap = new HashMap<>();

        public InterDiscoveryBuilder query(String newKeyword) {
            qMap.put("query", newKeyword);
            return this;
        }

        public InterDiscoveryBuilder lat(String newLatitude) {
            qMap.put("lat", newLatitude);
            return this;
        }

        public InterDiscoveryBuilder lng(String newLongitude) {
            qMap.put("long", newLongitude);
            return this;
        }

        public InterDiscoveryBuilder startDateTime(String newStartDateTime) {
            qMap.put("eventdate_from", newStartDateTime);
            return this;
        }

        public InterDiscoveryBuilder page(String newPage) {
            qMap.put("start", newPage);
            return this;
        }

        public InterDiscoveryBuilder rows(String newRows) {
            qMap.put("rows", newRows);
            return this;
        }

        public RequestParams build() {
            RequestParams requestParams = new RequestParams();
            qMap.put("apikey", KeysUtil.getApiKey(1));
            // No setter puts "radius", so unless qMap is edited directly, every request sends
            // radius=250.
            if (!qMap.containsKey("radius")) {
                qMap.put("radius", INTER_DISCOVERY_DEFAULT_RADIUS);
            }
            // rows defaults to 50 only when rows() was not called.
            if (!qMap.containsKey("rows")) {
                qMap.put("rows", INTER_DISCOVERY_DEFAULT_SIZE);
            }
            requestParams.setQueryMap(qMap);
            return requestParams;
        }
    }

    public static class OmgOneBuilder {
        private static final String OMG_DEFAULT_INTERESTED = "100";
        private static final String OMG_DEFAULT_RADIUS = "10";
        /**
         * Full locale tags sent as the "language" value; language() picks one of them.
         */
        private static final String LANGUAGE_HE = "he-IL";
        private static final String LANGUAGE_US = "en-US";

        Map<String, String> qMap = new HashMap<>();

        public OmgOneBuilder lat(String newLatitude) {
            qMap.put("lat", newLatitude);
            return this;
        }

        public OmgOneBuilder lng(String newLongitude) {
            qMap.put("lng", newLongitude);
            return this;
        }

        public OmgOneBuilder minInterested(String newMinInterested) {
            qMap.put("minInterested", newMinInterested);
            return this;
        }

        /**
         * Empty strings are skipped and every kept tag is followed by a comma. For example,
         * ("music", "", "art") gives "music,art,", and no tags give an empty value. Each tag must
         * be non-null.
         */
        public OmgOneBuilder orTags(String... tags) {
            String orTags = "";
            for (String tag : tags) {
                if (!tag.equals("")) {
                    orTags += tag + ",";
                }
            }
            qMap.put("orTags", orTags);
            return this;
        }

        public OmgOneBuilder phrase(String newPhrase)
        {
            qMap.put("phrase", newPhrase);
            return this;
        }

        /**
         * Only exactly "he" maps to he-IL; any other value, such as "fr" or "HE", becomes en-US.
         * The argument must be non-null.
         */
        public OmgOneBuilder language(String newLanguage)
        {
            String language = LANGUAGE_US;
            if (newLanguage.equals("he"))
            {
                language = LANGUAGE_HE;
            }
            qMap.put("language", language);
            return this;
        }

        public OmgOneBuilder time(String newTime) {
            qMap.put("time", newTime);
            return this;
        }

        public OmgOneBuilder city(String newCity) {
            qMap.put("city", newCity);
            return this;
        }

        public OmgOneBuilder country(String newCountry) {
            qMap.put("country", newCountry);
            return this;
        }

        public OmgOneBuilder state(String newState) {
            qMap.put("state", newState);
            return this;
        }

        public OmgOneBuilder radius(String newRadius) {
            qMap.put("radius", newRadius);
            return this;
        }

        /**
         * Puts key index 2 under "token" instead of "apikey"; radius defaults to 10 and
         * minInterested to 100, each only when missing.
         */
        public RequestParams build() {
            RequestParams requestParams = new RequestParams();
            qMap.put("token", KeysUtil.getApiKey(2));
            if (!qMap.containsKey("radius")) {
                qMap.put("radius", OMG_DEFAULT_RADIUS);
            }
            if (!qMap.containsKey("minInterested")) {
                qMap.put("minInterested", OMG_DEFAULT_INTERESTED);
            }
            requestParams.setQueryMap(qMap);
            return requestParams;
        }
    }
}
