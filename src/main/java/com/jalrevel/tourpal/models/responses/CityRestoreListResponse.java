/*
 * Gson model for a list of restored cities with a count, able to repair each city's references
 * after parsing.
 */
package com.jalrevel.tourpal.models.responses;

import com.google.gson.annotations.SerializedName;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.utils.ListUtils;

import java.util.List;

public class CityRestoreListResponse {

    @SerializedName("response")
    public List<City> response;


    @SerializedName("count")
    int count;


    /**
     * Call once after Gson parsing so that every city in the list fixes its own references.
     */
    public void FixReferencesAfterGsonParsing() {
        for (City c : ListUtils.nullSafeCollection(response)) {
            c.FixReferencesAfterGsonParsing();
        }
    }
}
