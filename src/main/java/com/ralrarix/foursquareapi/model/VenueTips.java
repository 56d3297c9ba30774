package com.ralrarix.foursquareapi.model;

import java.util.List;

/**
 * The "tips" object of a venue: groups of tips. createdAt is the JSON epoch seconds as text, and
 * the like count is kept as text too.
 */
public class VenueTips {

    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }

    public static class Group {
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }

        public static class Item {
            private String text;
            private String createdAt;
            private Likes likes;
            private User user;

            public String getText() {
                return text;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public Likes getLikes() {
                return likes;
            }

            public User getUser() {
                return user;
            }

            public static class Likes {
                private String count;

                public String getCount() {
                    return count;
                }
            }

            public static class User {
                private Photo photo;

                public Photo getPhoto() {
                    return photo;
                }

                /**
                 * The user's picture URL is prefix + size + suffix.
                 */
                public static class Photo {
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
    }
}
