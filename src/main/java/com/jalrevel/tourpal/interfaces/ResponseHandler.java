/*
 * Success callback with an id string, error callback with an error string.
 */
package com.jalrevel.tourpal.interfaces;

public interface ResponseHandler {

    void onResultSuccess(String id);

    void onResultError(String error);

}
