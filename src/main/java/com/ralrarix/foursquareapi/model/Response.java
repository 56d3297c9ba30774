/*
 * Carries parsed response data: a venue list from searches, or one venue.
 */
package com.ralrarix.foursquareapi.model;

import java.util.List;

public class Response {
    private List<Venues> venues;
    private Venue venue;

    public List<Venues> getVenues() {
        return venues;
    }

    public Venue getVenue() { return venue; }
}
