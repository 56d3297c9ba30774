/*
 * Paging counters held as strings; parse them before doing any page arithmetic.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

public class Page {

    public String number;
    public String totalPages;
    public String size;
    public String totalElements;

}
