/*
 * Public-field holder that ties a tour id to a point given as string latitude and longitude.
 */
package com.jalrevel.tourpal.models.smart;

public class CustomRoutePoi {
    public String tourId;
    public String lat;
    public String lng;
}
