package com.ralrarix.foursquareapi.interfaces;

import com.ralrarix.foursquareapi.model.Venue;
import com.ralrarix.foursquareapi.model.Venues;

import java.util.List;

/**
 * An interface which will be triggered when a request has a successful result
 *
 */
public interface FSResultsCallback {
	
	/**
	 * categoryType is the name mapped from the request's categoryId, empty or null when
	 * unresolved.
	 */
	public void onGotVenuesResult(List<Venues> resultsList, String categoryType);
	
	public void onGotVenueResult(Venue resultsList);
}
