/*
 * Models one discovery event, tying together its sale window, dates, images, classifications,
 * embedded venues and attractions, links and price ranges; test reads false when absent.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

import java.util.List;

public class Event {

    public Sales sales;
    public String name;
    public Dates dates;
    public List<Image> images;
    public List<Classifications> classifications;
    public EventEmbedded _embedded;
    public Promoter promoter;
    public String locale;
    public EventLinks _links;
    public String id;
    public String type;
    public String info;
    public List<PriceRanges> priceRanges;
    public String pleaseNote;
    public String description;
    public String url;
    public boolean test;

}
