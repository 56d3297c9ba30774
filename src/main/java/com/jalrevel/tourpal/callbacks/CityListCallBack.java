/*
 * Parses a JSON city list response with Gson and hands the resulting cities to a subclass. The
 * CityListResponse returned by parseInputStream is what onTaskDone later receives as its result. A
 * parse failure is logged and yields null.
 */
package com.jalrevel.tourpal.callbacks;

import com.google.gson.Gson;
import com.jalrevel.tourpal.base.TaskCallBack;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.responses.CityListResponse;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Call back for downloading cities
 */
public abstract class CityListCallBack extends TaskCallBack {

    /**
     * Receives the parsed cities and is called from onTaskDone.
     */
    public abstract void afterTaskDone(ArrayList<City> cities);

    @Override
    public void onTaskDone(int status, Object result) throws Exception {

        CityListResponse list = ((CityListResponse) result);
        // Passes the list through nullSafeCollection and copies it into a new ArrayList, so the
        // subclass gets its own list.
        ArrayList<City> cities = new ArrayList<City>(ListUtils.nullSafeCollection(list.response));

        afterTaskDone(cities);
    }

    @Override
    public Object parseInputStream(InputStream content) throws Exception {
        Object result = null;
        try {
            Gson gson = new Gson();
            Reader r = new InputStreamReader(content);
            CityListResponse response = gson.fromJson(r, CityListResponse.class);
            result = response;
        } catch (Exception e) {
            // The exception is only logged. The method returns null and errorDuringCommunication
            // is not called.
            Logger.logException(this, e.toString());
        }
        return result;
    }

}
