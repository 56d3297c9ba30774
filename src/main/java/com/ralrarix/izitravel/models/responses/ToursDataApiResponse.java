/*
 * Gson model for one element of the JSON array returned by /mtgobjects/{tourId}; the service
 * returns a List of these. Top-level fields describe the object itself, with its location, map,
 * reviews, publisher and content provider. Each Content can list Children, each with its own
 * location, trigger zones and images, plus a Playback block. Several nested classes repeat names
 * from the other response models but are distinct types.
 */
package com.ralrarix.izitravel.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model for /mtgobjects/{tourId} network response.
 */

public class ToursDataApiResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("playback_type")
    public String playbackType;

    /**
     * size, duration and distance are ints, so a fractional JSON value for any of them makes Gson
     * fail the whole parse.
     */
    @SerializedName("size")
    public int size;

    @SerializedName("publisher")
    public Publisher publisher;

    @SerializedName("type")
    public String type;

    @SerializedName("duration")
    public int duration;

    @SerializedName("location")
    public Location location;

    @SerializedName("content")
    public List<Content> content;

    @SerializedName("languages")
    public String[] languages;

    @SerializedName("distance")
    public int distance;

    @SerializedName("placement")
    public String placement;

    /**
     * This Map is the nested class near the end of the file, not java.util.Map, because the nested
     * name shadows it inside this class.
     */
    @SerializedName("map")
    public Map map;

    @SerializedName("content_provider")
    public ContentProvider contentProvider;

    @SerializedName("hash")
    public String hash;

    @SerializedName("uuid")
    public String uuid;

    /**
     * Stays null when the JSON has no reviews object; otherwise its counts default to 0 and the
     * average to 0.0.
     */
    @SerializedName("reviews")
    public Reviews reviews;

    @SerializedName("category")
    public String category;

    public static class Reviews {

        @SerializedName("rating_average")
        public double ratingAvarage;

        @SerializedName("ratings_count")
        public int ratingsCount;

        @SerializedName("reviews_count")
        public int reviewsCount;
    }

    /**
     * Unlike the circular zones in the tour locations model, this zone keeps its corners as one
     * raw string, so Gson accepts it only when the JSON value is a string or number.
     */
    public static class TriggerZones {

        @SerializedName("type")
        public String type;

        @SerializedName("polygon_corners")
        public String polygonCorners;
    }

    public static class ContentProvider {

        @SerializedName("copyright")
        public String copyright;

        @SerializedName("name")
        public String name;

        @SerializedName("uuid")
        public String uuid;
    }

    public static class CountryLocation {

        @SerializedName("latitude")
        public double latitude;

        @SerializedName("altitude")
        public double altitude;

        @SerializedName("longitude")
        public double longitude;
    }

    /**
     * Used only as the location type of Children; unlike the top-level Location it has no
     * city_uuid.
     */
    public static class CityLocation {

        @SerializedName("latitude")
        public double latitude;

        @SerializedName("country_code")
        public String countryCode;

        @SerializedName("altitude")
        public double altitude;

        @SerializedName("country_uuid")
        public String countryUUID;

        @SerializedName("longitude")
        public double longitude;
    }

    public static class CountryMap {

        @SerializedName("bounds")
        public String bounds;
    }

    /**
     * Children carry title, description and images directly rather than through a Content list,
     * and reuse this class's Publisher and ContentProvider types.
     */
    public static class Children {

        @SerializedName("hidden")
        public boolean hidden;

        @SerializedName("status")
        public String status;

        @SerializedName("type")
        public String type;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("location")
        public CityLocation location;

        @SerializedName("trigger_zones")
        public List<TriggerZones> triggerZones;

        @SerializedName("languages")
        public String[] languages;

        @SerializedName("hash")
        public String hash;

        @SerializedName("images")
        public List<Images> images;

        @SerializedName("language")
        public String language;

        @SerializedName("title")
        public String title;

        @SerializedName("desc")
        public String desc;

        @SerializedName("summary")
        public String summary;

        @SerializedName("publisher")
        public Publisher publisher;

        @SerializedName("content_provider")
        public ContentProvider contentProvider;
    }

    public static class Playback {

        @SerializedName("type")
        public String type;

        /**
         * order is read as an array of strings, so any numbers in the JSON array are stored as
         * their text.
         */
        @SerializedName("order")
        public String[] order;
    }

    public static class Content {

        @SerializedName("language")
        public String language;

        @SerializedName("title")
        public String title;

        @SerializedName("desc")
        public String desc;

        @SerializedName("summary")
        public String summary;

        @SerializedName("images")
        public List<Images> images;

        @SerializedName("audio")
        public List<Audio> audio;

        /**
         * Only this Content type has children and playback; the Content classes of the content
         * feed and tour locations models lack them.
         */
        @SerializedName("children")
        public List<Children> children;

        @SerializedName("playback")
        public Playback playback;
    }

    public static class Audio {

        @SerializedName("type")
        public String type;

        @SerializedName("order")
        public int order;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("hash")
        public String hash;

        @SerializedName("size")
        public int size;

        @SerializedName("duration")
        public int duration;
    }

    public static class Images {

        @SerializedName("type")
        public String type;

        @SerializedName("order")
        public int order;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("hash")
        public String hash;

        @SerializedName("size")
        public int size;
    }

    /**
     * Primitive coordinates default to 0.0 when absent, so a missing position reads as the point
     * 0, 0.
     */
    public static class Location {

        @SerializedName("country_code")
        public String countryCode;

        @SerializedName("latitude")
        public double latitude;

        @SerializedName("altitude")
        public double altitude;

        @SerializedName("city_uuid")
        public String cityUUID;

        @SerializedName("country_uuid")
        public String countryUUID;

        @SerializedName("longitude")
        public double longitude;
    }

    public static class Publisher {

        @SerializedName("images")
        public List<Images> images;

        @SerializedName("languages")
        public String[] languages;

        @SerializedName("title")
        public String title;

        @SerializedName("summary")
        public String summary;

        @SerializedName("language")
        public String language;

        @SerializedName("status")
        public String status;

        @SerializedName("type")
        public String type;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("hash")
        public String hash;

        @SerializedName("content_provider")
        public ContentProvider contentProvider;
    }

    /**
     * bounds and route are kept as raw strings, so Gson can fill them only from a string or
     * number; a JSON object or array at either key makes the parse fail.
     */
    public static class Map {

        @SerializedName("bounds")
        public String bounds;

        @SerializedName("route")
        public String route;
    }
}
