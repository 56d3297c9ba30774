/*
 * Gson model of an offer's reward state, tied to a city or a tour through the ids; CITY_TYPE and
 * TOUR_TYPE are the two type strings this class defines.
 */
package com.jalrevel.tourpal.models;

import com.google.gson.annotations.SerializedName;

public class OfferState {

    public static final String CITY_TYPE = "city";
    public static final String TOUR_TYPE = "tour";

    @SerializedName("cityId")
    public String cityId;

    @SerializedName("tourId")
    public String tourId;

    @SerializedName("type")
    public String type;

    @SerializedName("rewarded")
    public boolean rewarded;
}
