/*
 * Models one event from the international events list: a venue with a nested address, images,
 * categories, attractions, price bands with and without ticket fees, and a date given as a format
 * and value pair. Nested types are non-static inner classes, and every scalar field in this file
 * is a String.
 */
package com.ralrarix.tickets.ticketmasterapi.models.international;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Event {

    public String url;
    public String localeventdate;
    public List<Image> images;
    public List<Category> categories;
    public String domain_id;
    public PriceRange price_ranges;
    public Venue venue;
    public String name;
    public String day_of_week;
    public String id;
    public EventDate eventdate;
    public String timezone;
    public List<Attraction> attractions;


    public class Attraction {

        public String name;
        public String id;
        public String url;
    }

    public class Category {

        public String id;
        public String name;
        public List<SubCategory> subcategories;

        /**
         * Private, so code outside Category cannot name the type of the subcategories entries.
         */
        private class SubCategory {
            public String id;
            public String name;

        }

    }

    public class Venue {

        public String name;
        public String id;
        public Location location;

        public class Location {
            public Address address;

            public class Address {
                public String country;
                /**
                 * The JSON key long is a Java keyword, so it is mapped onto lng.
                 */
                @SerializedName("long")
                public String lng;
                public String city;
                public String address;
                public String lat;
            }
        }

    }

    public class Image {

        public String url;
        public String type;
        public String width;
        public String hight;
    }

    /**
     * Keeps the raw date value together with the format string sent alongside it.
     */
    public class EventDate {

        public String format;
        public String value;

    }

    /**
     * Two min and max pairs, one including and one excluding ticket fees; either stays null when
     * the JSON omits it.
     */
    public class PriceRange {

        public IncludeTicketFees including_ticket_fees;
        public ExcludeTicketFees excluding_ticket_fees;

        public class IncludeTicketFees {
            public String min;
            public String max;

        }

        public class ExcludeTicketFees {
            public String min;
            public String max;

        }

    }

}
