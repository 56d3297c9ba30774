/*
 * One image entry; width and height stay strings rather than numbers.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

public class Image {

    public String ratio;
    public String width;
    public String url;
    public String fallback;
    public String height;

}
