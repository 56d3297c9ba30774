/*
 * One price band; min and max are strings kept beside their currency and type.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

public class PriceRanges {

    public String min;
    public String max;
    public String currency;
    public String type;

}
