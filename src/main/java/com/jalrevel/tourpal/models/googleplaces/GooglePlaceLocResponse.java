/*
 * Nested classes mirror the JSON path result, geometry, location to a place's coordinates; lat and
 * lng stay strings, so callers must parse them.
 */
package com.jalrevel.tourpal.models.googleplaces;

public class GooglePlaceLocResponse {
    public Result result;
    public class Result{
        public Geometry geometry;
        public class Geometry{
            public Location location;
            public class Location{
                public String lat;
                public String lng;
            }
        }
    }
}
