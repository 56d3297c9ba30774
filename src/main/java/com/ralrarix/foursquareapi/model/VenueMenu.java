package com.ralrarix.foursquareapi.model;

/**
 * The "menu" object of a Foursquare venue. Nothing in the app reads its contents, so no fields are
 * mapped; Gson only needs the type for Venues.menu.
 */
public class VenueMenu {
}
