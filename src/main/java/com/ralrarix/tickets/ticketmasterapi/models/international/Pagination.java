/*
 * Paging values total, rows and start, all held as strings.
 */
package com.ralrarix.tickets.ticketmasterapi.models.international;

public class Pagination {

    public String total;
    public String rows;
    public String start;

}
