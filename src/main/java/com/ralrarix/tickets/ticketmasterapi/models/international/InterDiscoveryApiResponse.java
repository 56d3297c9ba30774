/*
 * Top-level international reply: the pagination values and the page of events.
 */
package com.ralrarix.tickets.ticketmasterapi.models.international;

import java.util.List;

public class InterDiscoveryApiResponse {

    public Pagination pagination;
    public List<Event> events;

}
