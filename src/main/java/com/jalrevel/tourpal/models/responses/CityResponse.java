/*
 * Wraps one parsed City and passes the post-parse reference repair on to it.
 */
package com.jalrevel.tourpal.models.responses;

import com.google.gson.annotations.SerializedName;
import com.jalrevel.tourpal.models.City;

public class CityResponse {

    @SerializedName("response")
    public City response;


    /**
     * Call after Gson parsing; it does nothing when the reply held no city.
     */
    public void FixReferencesAfterGsonParsing() {
        if (response != null) {
            response.FixReferencesAfterGsonParsing();
        }
    }
}
