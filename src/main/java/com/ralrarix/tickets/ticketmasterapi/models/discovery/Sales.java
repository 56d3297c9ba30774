/*
 * Models the public sale window of an event.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

import com.google.gson.annotations.SerializedName;

public class Sales {

    /**
     * The JSON key public is a Java keyword, so it is mapped onto publicSales.
     */
    @SerializedName("public")
    public Public publicSales;


    public class Public {
        public boolean startTBD;
        public String startDateTime;
        public String endDateTime;

    }

}
