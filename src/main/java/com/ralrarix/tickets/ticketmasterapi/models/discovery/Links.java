/*
 * Paging links for a discovery reply: the current page and the next one, each an href with a
 * templated flag.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

public class Links {

    public Next next;
    public Self self;


    public class Next {

        public boolean templated;
        public String href;

    }

    public class Self {

        public boolean templated;
        public String href;

    }

}
