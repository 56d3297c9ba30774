/*
 * Models the venues and attractions embedded in one event. Every nested type is a non-static inner
 * class, so each instance belongs to an instance of its enclosing type. Ids, postal code and
 * coordinates are strings, and the boolean test fields read false when the JSON omits them.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

import java.util.List;

public class EventEmbedded {

    public List<EventVenues> venues;
    public List<EventAttractions> attractions;

    public class EventVenues {

        public String name;
        public String timezone;
        public EventCountry country;
        public List<Markets> markets;
        public EventAddress address;
        public EventLocation location;
        public String locale;
        public EventCity city;
        public String postalCode;
        public VenueLinks _links;
        public String id;
        public EventState state;
        public String type;
        public String url;
        public boolean test;
        /**
         * Only the id of each dmas entry is kept.
         */
        public List<Dmas> dmas;

        public class VenueLinks {
            public Self self;

            public class Self {

                public String href;

            }

        }

        public class Dmas {

            public String id;

        }

        public class Markets {

            public String id;

        }

        /**
         * Latitude and longitude stay strings, so a caller must parse them before any numeric use,
         * for example "40.7" to 40.7.
         */
        public class EventLocation {

            public String latitude;
            public String longitude;

        }

        public class EventAddress {

            public String line1;

        }

        public class EventCountry {

            public String name;
            public String countryCode;

        }

        public class EventState {

            public String name;
            public String stateCode;

        }

        public class EventCity {
            public String name;

        }

    }

    public class EventAttractions {

        public String name;
        public String type;
        public String id;
        public String url;
        public String locale;
        public List<Classifications> classifications;
        /**
         * Reuses the venue link type, since both carry just a self href.
         */
        public EventVenues.VenueLinks _links;
        public boolean test;
        public List<AttractionImage> images;

        /**
         * Private, so code outside EventAttractions cannot name this type even though the images
         * list is public.
         */
        private class AttractionImage {
            public String ratio;
            public String width;
            public String url;
            public String fallback;
            public String height;

        }

    }

}
