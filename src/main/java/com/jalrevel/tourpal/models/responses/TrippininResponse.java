/*
 * Envelope holding a status, the single-item payload under "response", and a version number.
 */
package com.jalrevel.tourpal.models.responses;

import com.google.gson.annotations.Expose;

public class TrippininResponse {
    @Expose
    public String status;
    @Expose
    public TrippininDataResponse response;
    @Expose
    public Float version;

}
