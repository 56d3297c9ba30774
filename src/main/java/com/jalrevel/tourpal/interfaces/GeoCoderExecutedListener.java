/*
 * Geocoder outcome callbacks: a result string on success, a message on failure.
 */
package com.jalrevel.tourpal.interfaces;

public interface GeoCoderExecutedListener {

    void geoCoderExecuted(String result);

    void geoCoderFailed(String message);

}
