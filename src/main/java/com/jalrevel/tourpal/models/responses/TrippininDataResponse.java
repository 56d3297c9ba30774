/*
 * Holds a single TrippininPoi parsed from the JSON key "data".
 */
package com.jalrevel.tourpal.models.responses;

import com.google.gson.annotations.Expose;
import com.jalrevel.tourpal.models.TrippininPoi;

public class TrippininDataResponse {
    @Expose
    public TrippininPoi data;

}
