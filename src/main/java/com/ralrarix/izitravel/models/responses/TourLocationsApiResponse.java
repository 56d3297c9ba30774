/*
 * Gson model for the /mtgobjects/{tourId}/children/android response: a data list of child objects
 * plus a metadata block. Each Data entry carries a coordinate Location, circular trigger zones,
 * Content with image and audio references, and its publisher and content provider. Nested names
 * such as Content or Images are separate types from the same-named classes in the other response
 * models, so values cannot be passed between them.
 */
package com.ralrarix.izitravel.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model for /mtgobjects/{tourId}/children/android network response.
 */

public class TourLocationsApiResponse {

    /**
     * Stays null when the response has no data key; an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName("data")
    public List<Data> data;

    @SerializedName("metadata")
    public Metadata metadata;

    public static class Data {
        /**
         * A missing hidden key reads as false, so an absent flag and an explicit false look the
         * same.
         */
        @SerializedName("hidden")
        public boolean hidden;

        @SerializedName("status")
        public String status;

        @SerializedName("type")
        public String type;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("location")
        public Location location;

        @SerializedName("parent_uuid")
        public String parentUUID;

        @SerializedName("trigger_zones")
        public List<TriggerZones> triggerZones;

        /**
         * Gson maps the JSON array to a Java array; the field stays null when the key is absent.
         */
        @SerializedName("languages")
        public String[] languages;

        @SerializedName("hash")
        public String hash;

        @SerializedName("content")
        public List<Content> content;

        @SerializedName("publisher")
        public Publisher publisher;

        @SerializedName("content_provider")
        public ContentProvider contentProvider;

    }

    /**
     * Coordinates are primitive doubles, so an absent latitude or longitude becomes 0.0 and cannot
     * be told apart from a real point at 0, 0.
     */
    public static class Location {

        @SerializedName("latitude")
        public double latitude;

        @SerializedName("longitude")
        public double longitude;

        @SerializedName("altitude")
        public double altitude;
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
    }

    /**
     * Images and Audio here hold a uuid, hash and size rather than a url, unlike the content feed
     * model.
     */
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

        /**
         * duration is an int, so Gson rejects a fractional JSON value such as 12.5 with a parse
         * error instead of rounding it.
         */
        @SerializedName("duration")
        public int duration;
    }

    public static class Publisher {

        @SerializedName("hash")
        public String hash;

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

        @SerializedName("content_provider")
        public ContentProvider contentProvider;
    }

    public static class ContentProvider {

        @SerializedName("copyright")
        public String copyright;

        @SerializedName("name")
        public String name;

        @SerializedName("uuid")
        public String uuid;
    }


    /**
     * Each trigger zone is read as a centre latitude, longitude and altitude plus a radius; all
     * default to 0.0 when absent.
     */
    public static class TriggerZones {

        @SerializedName("type")
        public String type;

        @SerializedName("circle_longitude")
        public double circleLongitude;

        @SerializedName("circle_altitude")
        public double circleAltitude;

        @SerializedName("circle_radius")
        public double circleRadius;

        @SerializedName("circle_latitude")
        public double circleLatitude;
    }

    /**
     * Paging counters are primitives, so a missing metadata key leaves the whole object null,
     * while a missing counter inside it reads as 0 or false.
     */
    public static class Metadata {

        @SerializedName("limit")
        public int limit;

        @SerializedName("offset")
        public int offset;

        @SerializedName("page_out_of_bounds")
        public boolean pageOutOfBounds;

        @SerializedName("returned_count")
        public int returnedCount;

        @SerializedName("pages_right")
        public boolean pagesRight;

        @SerializedName("total_count")
        public int totalCount;

        @SerializedName("pages_left")
        public boolean pagesLeft;

        @SerializedName("page_current")
        public int pageCurrent;

        @SerializedName("pages_total")
        public int pagesTotal;

        @SerializedName("spent")
        public double spent;
    }
}
