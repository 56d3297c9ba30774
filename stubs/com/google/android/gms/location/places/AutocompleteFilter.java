// Stand-in for the Places API's com.google.android.gms.location.places.AutocompleteFilter (play-services-places,
// not served): a place-type restriction for autocomplete. The app only ever passes null (no restriction).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
