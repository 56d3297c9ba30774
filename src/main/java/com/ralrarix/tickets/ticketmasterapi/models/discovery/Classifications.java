/*
 * Models one classification entry: a primary flag plus a segment, genre and subgenre, each a name
 * and id pair.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

public class Classifications {

    public boolean primary;
    public Segment segment;
    public SubGenre subGenre;
    public Genre genre;


    public class Segment {

        public String name;
        public String id;

    }

    public class SubGenre {

        public String name;
        public String id;

    }

    public class Genre {

        public String name;
        public String id;
    }

}
