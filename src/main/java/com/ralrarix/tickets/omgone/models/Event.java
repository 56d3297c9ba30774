/*
 * Models one event in a result set; coordinates, start and end times and address parts are all
 * plain strings.
 */
package com.ralrarix.tickets.omgone.models;

public class Event {

    public String id;
    public String n;
    public String c;
    public String[] tags;
    public String url;
    public String start;
    public String end;
    public String d;
    public String country;
    public String city;
    public String hood;
    public String street;
    public String v;
    public String lng;
    public String lat;
    public Event.Cover cover;
    public String coverU;

    /**
     * Non-static inner class whose two fields are package-private, so only this package reads
     * them.
     */
    public class Cover {
        String Source;
        String OffsetY;

    }

}
