/*
 * Gson model for the /content_feed response: a top-level content list of MainContent entries. Each
 * entry carries contacts, a publisher with its provider and images, and Content items with images,
 * audio, video and a downloadable map. Fields missing from the JSON stay null, 0 or false.
 */
package com.ralrarix.izitravel.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model for /content_feed network response.
 */

public class ContentFeedApiResponse {

    @SerializedName("content")
    public List<MainContent> content;

    /**
     * Each nested class is static, so Gson can build it without an outer ContentFeedApiResponse
     * instance.
     */
    public static class MainContent {

        @SerializedName("type")
        public String type;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("contacts")
        public Contacts contacts;

        @SerializedName("publisher")
        public Publisher publisher;

        /**
         * A MainContent holds its own list of Content, distinct from the top-level list of
         * MainContent even though both use the JSON key content.
         */
        @SerializedName("content")
        public List<Content> content;

    }

    public static class Publisher {

        @SerializedName("language")
        public String language;

        @SerializedName("title")
        public String title;

        @SerializedName("images")
        public List<PublisherImages> images;

        @SerializedName("content_provider")
        public ContentProvider contentProvider;
    }

    public static class ContentProvider {

        @SerializedName("name")
        public String name;

        @SerializedName("copyright")
        public String copyright;
    }

    public static class PublisherImages {

        @SerializedName("url")
        public String url;

        @SerializedName("type")
        public String type;

        @SerializedName("order")
        public int order;
    }

    public static class Contacts {

        @SerializedName("address")
        public String address;

        @SerializedName("city")
        public String city;

        @SerializedName("country")
        public String country;

        @SerializedName("phone_number")
        public String phoneNumber;

        @SerializedName("website")
        public String website;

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

        @SerializedName("video")
        public List<Video> video;

        @SerializedName("download")
        public Download download;
    }

    public static class Download {

        /**
         * The JSON key contains a hyphen, so it cannot be a Java field name and has to be mapped
         * through SerializedName.
         */
        @SerializedName("map-mbtiles")
        public Map map;
    }

    /**
     * Inside ContentFeedApiResponse the simple name Map means this nested type, not java.util.Map.
     */
    public static class Map {

        @SerializedName("url")
        public String url;
    }

    public static class Video {

        @SerializedName("url")
        public String url;

        @SerializedName("type")
        public String type;

        /**
         * order is a String here but an int in Images; Gson stores a numeric JSON value as its
         * text, so sorting by this field compares text, e.g. "10" before "2".
         */
        @SerializedName("order")
        public String order;

    }

    public static class Audio {

        @SerializedName("url")
        public String url;

        @SerializedName("type")
        public String type;

        @SerializedName("order")
        public String order;

    }

    public static class Images {

        @SerializedName("url")
        public String url;

        @SerializedName("type")
        public String type;

        @SerializedName("order")
        public int order;
    }
}
