/*
 * Carries one izi.travel request: a query map, an extras bundle holding "tourId", and a call type
 * that NetworkConnector switches on. Two nested builders fill the map and bundle through chained
 * setters. In build() each calls super.build() and then stamps its own call type on the result.
 * TourLocationsBuilder fills form, includes, limit and type with defaults at build time when the
 * caller left them out, while ToursDataBuilder adds query entries only through languages().
 */
package com.ralrarix.izitravel.network;

import android.os.Bundle;

import com.ralrarix.izitravel.builders.BaseParamsBuilder;
import com.ralrarix.izitravel.utils.ConstantUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private Bundle extras;
    private Map<String, String> mQueryMap;
    /**
     * Set only by the builders' build(); params created any other way keep 0, which matches no
     * case in the connector's switch.
     */
    private int callType;

    public Bundle getExtras()
    {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Map<String, String> getQueryMap() {
        return mQueryMap;
    }

    public void setQueryMap(Map<String, String> queryMap) {
        this.mQueryMap = queryMap;
    }

    /**
     * Package-private, so only code in the network package can read which endpoint to call.
     */
    int getCallType() {
        return callType;
    }

    public static class ToursDataBuilder extends BaseParamsBuilder {

        private final String DEFAULT_LANGUAGE = "en";

        /**
         * qMap and extras are inherited from BaseParamsBuilder; each builder instance starts with
         * its own empty map and bundle.
         */
        public ToursDataBuilder(){
            qMap = new HashMap<>();
            extras = new Bundle();
        }

        public ToursDataBuilder tourId(String tourId){
            extras.putString("tourId", tourId);
            return this;
        }

        //Default language is English
        public ToursDataBuilder languages(String newLanguage){

            // A null language makes one recursive call with "en", so languages(null) stores
            // languages=en.
            if (newLanguage != null) {
                qMap.put("languages", newLanguage);
            }
            else{
                languages(DEFAULT_LANGUAGE);
            }
            return this;
        }

        @Override
        public RequestParams build() {
            RequestParams params = super.build();
            params.callType = ConstantUtil.TOURS_DATA;
            return params;
        }
    }

    public static class TourLocationsBuilder extends BaseParamsBuilder {
        private final String DEFAULT_FORM = "full";
        private final String DEFAULT_INCLUDES = "references";
        private final int DEFAULT_LIMIT = 50;

        public TourLocationsBuilder(){
            qMap = new HashMap<>();
            extras = new Bundle();
        }

        /**
         * A null list throws IllegalArgumentException, as does any entry that is not one of the
         * four app content types, and an empty list means all four. The types are joined with
         * commas and the trailing comma is cut, so ["exhibit", "collection"] becomes
         * "exhibit,collection".
         */
        public TourLocationsBuilder types(List<String> newTypes){

            List<String> appTypes = ConstantUtil.ContentType.getAppContentTypes();

            if (newTypes == null) {
                throw new IllegalArgumentException();
            }
            if (!newTypes.isEmpty()) {
                for (String type : newTypes) {
                    if (!appTypes.contains(type)) {
                        throw new IllegalArgumentException();
                    }
                }
            }
            else if (newTypes.isEmpty())
            {
                newTypes = ConstantUtil.ContentType.getAppContentTypes();
            }

            String types = "";

            for (String type : newTypes) {
                types += type + ",";
            }

            if (!types.equals("")){
                types = types.substring(0, types.length() - 1);
                qMap.put("type", types);
            }

            return this;
        }

        public TourLocationsBuilder tourId(String tourId){
            extras.putString("tourId", tourId);
            return this;
        }

        //Choose form of returned locations
        public TourLocationsBuilder form(String newForm){
            qMap.put("form", newForm);
            return this;
        }

        //Output includes references
        public TourLocationsBuilder includes(String newIncludes){
            qMap.put("includes", newIncludes);
            return this;
        }

        //Language of returned locations of tour
        public TourLocationsBuilder languages(String newLanguage){
            qMap.put("languages", newLanguage);
            return this;
        }

        //Limit to number of returned locations
        public TourLocationsBuilder limit(int newLimitSize){
            // Zero and negative limits are rejected; the value is stored as a decimal string, so
            // 50 becomes "50".
            if (newLimitSize <= 0)
            {
                throw new IllegalArgumentException();
            }
            qMap.put("limit", newLimitSize + "");
            return this;
        }

        @Override
        public RequestParams build() {

            // Each default is added only when its key is missing, so values set by the caller win.
            // The defaults are form=full, includes=references, limit=50 and all four content
            // types, and they are in the map before super.build() runs.
            if (!qMap.containsKey("form"))
            {
                form(DEFAULT_FORM);
            }
            if (!qMap.containsKey("includes"))
            {
                includes(DEFAULT_INCLUDES);
            }
            if (!qMap.containsKey("limit"))
            {
                limit(DEFAULT_LIMIT);
            }
            if (! qMap.containsKey("type"))
            {
                List<String> contentTypes = ConstantUtil.ContentType.getAppContentTypes();
                types(contentTypes);
            }

            RequestParams params = super.build();
            params.callType = ConstantUtil.TOURS_LOCATIONS;
            return params;
        }

    }

}
