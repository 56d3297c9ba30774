/*
 * Asks the server for version data asynchronously and records its izi flag in Preferences. The
 * base URL comes from the tourpal.server system property or a built-in default.
 */
package com.jalrevel.tourpal.models;

import android.support.annotation.NonNull;

import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.interfaces.VersionCheckService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VersionNetCaller {

    public static void setVersionData() {

        // A trailing slash is appended because Retrofit rejects a base URL whose path does not end
        // in one; a new Retrofit instance is built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("tourpal.server", "http://www.citywalk.example") + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        VersionCheckService service = retrofit.create(VersionCheckService.class);

        Call<VersionResponse> serviceCall = service.getVersion();
        serviceCall.enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(@NonNull Call<VersionResponse> call, @NonNull Response<VersionResponse> response) {

                if (response.body() != null) {
                    VersionResponse ver = response.body();
                    Preferences.getInstance().setIziSwitch(ver != null && ver.izi);
                } else {
                    Preferences.getInstance().setIziSwitch(false);

                }
            }

            @Override
            public void onFailure(@NonNull Call<VersionResponse> call, @NonNull Throwable t) {
                // A failed call only prints the stack trace, so the switch keeps whatever value it
                // had.
                t.printStackTrace();
            }
        });
    }
}
