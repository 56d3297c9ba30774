/*
 * Models an event's link block: its own href plus one href per linked venue and per linked
 * attraction.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

import java.util.List;

public class EventLinks {

    public Self self;
    public List<Venues> venues;
    public List<Attractions> attractions;

    public class Venues {
        public String href;

    }

    public class Attractions {
        public String href;

    }

    public class Self {
        public String href;

    }

}
