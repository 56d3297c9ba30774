/*
 * Wraps one string-to-string map, kept in the field c.
 */
package com.ralrarix.tickets.omgone.models;

import java.util.Map;

public class Cursor {

    public Map<String, String> c;

}
