/*
 * Parsed place-id reply: a list of predictions, each carrying a place_id and a description.
 */
package com.jalrevel.tourpal.models.googleplaces;

import java.util.List;

public class GooglePlaceIdResponse {
    public List<Predictions> predictions;

    public class Predictions{
        public String place_id;
        public String description;
    }
}
