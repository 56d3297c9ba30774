/*
 * Holds one lazily created Gson, shared through getInstance, that reads a JSON stream into a
 * TourListResponse.
 */
package com.jalrevel.tourpal.managers;

import com.google.gson.Gson;
import com.jalrevel.tourpal.models.responses.TourListResponse;

import java.io.InputStream;
import java.io.InputStreamReader;

public class GsonManager {
	
	private static GsonManager instance = null;
	
	private Gson gson;

	public GsonManager() {
		gson = new Gson();
	}
	
	public static GsonManager getInstance() {
		if (instance == null) {
			instance = new GsonManager();
		}
		return instance;
	}
	
	public TourListResponse parseTourResponse(InputStream is) {
		// The reader uses the platform default charset, and this method does not close the stream.
		return gson.fromJson(new InputStreamReader(is), TourListResponse.class);
	}

}
