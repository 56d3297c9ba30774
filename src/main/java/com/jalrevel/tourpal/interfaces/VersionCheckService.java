/*
 * Retrofit service with one parameterless GET to a fixed path, returning a VersionResponse.
 */
package com.jalrevel.tourpal.interfaces;

import com.jalrevel.tourpal.models.VersionResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface VersionCheckService {

    String path = "/Mobileapi03/versionnocheck/";

    @GET(path)
    Call<VersionResponse> getVersion();
}
