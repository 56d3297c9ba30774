package com.ralrarix.foursquareapi.model;

import java.util.List;

/**
 * The "photos" object of a venue: groups of photo items. A photo's URL is prefix + size + suffix,
 * e.g. prefix + "256x256" + suffix.
 */
public class VenuePhotos {

    private List<Groups> groups;

    public List<Groups> getGroups() {
        return groups;
    }

    public static class Groups {
        private List<Items> items;

        public List<Items> getItems() {
            return items;
        }

        public static class Items {
            private String prefix;
            private String suffix;

            public String getPrefix() {
                return prefix;
            }

            public String getSuffix() {
                return suffix;
            }
        }
    }
}
