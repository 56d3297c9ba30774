package com.ralrarix.foursquareapi.base;

import java.util.List;

/**
 * Fields shared by a venue from a search (Venues) and a venue looked up by id (Venue), as
 * Foursquare sends them. categoryName is not part of the Foursquare JSON: the app sets it to the
 * map layer the venue was found for, and it is kept when the venue is stored as JSON.
 */
public class VenueBase {

    private String id;
    private String name;
    private Location location;
    private List<Category> categories;
    private String categoryName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * lat and lng are kept as the text of the JSON numbers, e.g. "41.9".
     */
    public static class Location {
        private String address;
        private String city;
        private String lat;
        private String lng;

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }

    public static class Category {
        private Icon icon;

        public Icon getIcon() {
            return icon;
        }

        /**
         * The icon's URL is prefix + size + suffix, e.g. prefix + "64" + suffix.
         */
        public static class Icon {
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
