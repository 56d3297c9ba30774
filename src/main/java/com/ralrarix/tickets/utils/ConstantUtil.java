/*
 * Holds the base URLs and event paths for the three event sources; each path string equals the
 * path constant of its matching service interface.
 */
package com.ralrarix.tickets.utils;

public final class ConstantUtil {

    public final static String baseInterDiscoveryUrl = "https://app.ticketmaster.eu";

    public final static String interDiscoveryEventsPath = "/mfxapi/v1/events?";

    public final static String baseOmgOneUrl = "http://a.omgwhen.com";

    public final static String omgOneEventsPath = "/Partners/v1/GetEvents?";

    public final static String baseDiscoveryUrl = "https://app.ticketmaster.com";

    public final static String discoveryEventsPath = "/discovery/v2/events.json?";

}
