/*
 * Holds the event list; events stays null when the reply carries no such list.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

import java.util.List;

public class Embedded {

    public List<Event> events;

}
