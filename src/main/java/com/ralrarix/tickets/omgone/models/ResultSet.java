/*
 * Carries one reply's list of events together with a raw-typed cursor map.
 */
package com.ralrarix.tickets.omgone.models;

import java.util.List;
import java.util.Map;

public class ResultSet {

    public Map cursor;
    public List<Event> Events;

}
