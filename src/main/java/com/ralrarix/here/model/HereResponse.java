/*
 * Gson root object; the route payload sits under its response field.
 */
package com.ralrarix.here.model;

public class HereResponse {
    public Response response;
}
