/*
 * Envelope holding a status, the list payload under "response", and a version number.
 */
package com.jalrevel.tourpal.models.responses;

import com.google.gson.annotations.Expose;

public class TrippininListResponse {
    @Expose
    public String status;
    @Expose
    public TrippininListDataResponse response;
    @Expose
    public Float version;

}
