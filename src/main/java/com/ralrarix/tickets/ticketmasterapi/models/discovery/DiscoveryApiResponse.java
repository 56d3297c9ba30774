/*
 * Top-level discovery reply: the embedded events, the navigation links and the paging counters.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

public class DiscoveryApiResponse {

    public Embedded _embedded;
    public Links _links;
    public Page page;


}
