// Stand-in for the Places API's com.google.android.gms.location.places.AutocompletePrediction
// (play-services-places, not served): one suggestion for typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    String getPlaceId();

    /**
     * The whole description, e.g. "Colosseum, Piazza del Colosseo, Rome, Italy". The stand-in
     * marks no matched parts, so matchStyle is not used.
     */
    CharSequence getFullText(CharacterStyle matchStyle);
}
