/*
 * Models an event's start timing, status code and timezone; date and time stay strings, and flags
 * such as dateTBA or timeTBA read false when absent.
 */
package com.ralrarix.tickets.ticketmasterapi.models.discovery;

public class Dates {

    public Start start;
    public Status status;
    public String timezone;


    public class Start {

        public boolean noSpecificTime;
        public String localDate;
        public String dateTime;
        public boolean dateTBD;
        public String localTime;
        public boolean dateTBA;
        public boolean timeTBA;

    }

    public class Status {
        public String code;

    }

}
