/*
 * Keeps only the promoter's id from the event JSON.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

public class Promoter {

    public String id;

}
