package com.ralrarix.foursquareapi.model;

import com.ralrarix.foursquareapi.base.VenueBase;

/**
 * A venue looked up by id (venues/{id}), with the details the venue screen shows. rating and the
 * like count are kept as the text of the JSON numbers.
 */
public class Venue extends VenueBase {

    private Contact contact;
    private String url;
    private Likes likes;
    private String rating;
    private VenuePhotos photos;
    private VenueTips tips;

    public Contact getContact() {
        return contact;
    }

    public String getUrl() {
        return url;
    }

    public Likes getLikes() {
        return likes;
    }

    public String getRating() {
        return rating;
    }

    public VenuePhotos getPhotos() {
        return photos;
    }

    public VenueTips getTips() {
        return tips;
    }

    public static class Contact {
        private String phone;
        private String formattedPhone;

        public String getPhone() {
            return phone;
        }

        public String getFormattedPhone() {
            return formattedPhone;
        }
    }

    public static class Likes {
        private String count;

        public String getCount() {
            return count;
        }
    }
}
