/*
 * Loads the tours of one city. The JSON is parsed into a TourListResponse, and parseInputStream's
 * return value becomes onTaskDone's result. Each tour is then initialized, given the City looked
 * up by cityId, and stored in the DataStore. Errors in either step go to errorDuringCommunication,
 * which prints the stack trace. onTaskDone(City) is a hook that runs after all tours are stored.
 */
package com.jalrevel.tourpal.callbacks;

import android.content.Context;

import com.google.gson.Gson;
import com.jalrevel.tourpal.base.TaskCallBack;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.responses.TourListResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class GetCityFullCallback extends TaskCallBack{
	
	private String cityId;
	private Context context;
	
	public GetCityFullCallback(Context context,String CityID){
			this.cityId = CityID;
			this.context = context;
	}
	
	@Override
	public Object parseInputStream(InputStream content) throws Exception {
		Object result = null;
		try {
			Gson gson = new Gson();
			Reader r = new InputStreamReader(content);
			TourListResponse response = gson.fromJson(r, TourListResponse.class);
			result = response;
		} catch(Exception e){
			errorDuringCommunication(e);
		}
		// Covers both a caught parse failure and Gson returning null for empty input. After a
		// caught exception this also runs, so the error hook is called twice for that failure.
		if(result == null){
			errorDuringCommunication(new NullPointerException("Response is null in GetCityFullCallback/parseInputStream"));
		}
		return result;
	}

	@Override
	public void errorDuringCommunication(Exception e) {
		e.printStackTrace();
	}

	@Override
	public void onTaskDone(int status, Object result) throws Exception {
		// Results that are not a TourListResponse are skipped, including the null from a failed
		// parse, so nothing is stored.
		if (result instanceof TourListResponse) {
			try {
				City city = ContentManager.getCityById(cityId);

				TourListResponse tourListResponse = (TourListResponse) result;
				for (Tour tour : tourListResponse.response) {
					// Each tour is initialized and given its city before it is written to the
					// store.
					tour.initialize();
					tour.setCity(city);
					DataStore.getInstance().updateTourForCity(cityId, tour);
					logger.showLog(tour.getName() + " tour has been updated for city: " + city.name);
				}
				// Runs only if every tour in the loop was stored without an exception.
				onTaskDone(city);
			} catch(Exception e){
				errorDuringCommunication(e);
			}
		}
	}
	/**
	 * Empty hook that subclasses override to react once the city's tours are updated.
	 */
	public void onTaskDone(City city){
		
	}

}
