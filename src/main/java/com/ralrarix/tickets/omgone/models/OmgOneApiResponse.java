/*
 * Top-level reply holding a success flag, which is false unless set, and the result set.
 */
package com.ralrarix.tickets.omgone.models;

public class OmgOneApiResponse {

    public boolean Successful;
    public ResultSet ResultSet;

}
