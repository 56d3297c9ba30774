package com.ralrarix.foursquareapi.interfaces;

/**
 * Receives HTTP task outcomes; FourSquareConnector acts only on the two-argument success, and its
 * one-argument form does nothing.
 */
public interface DataResponseHandler {
	/**
	 * Used to handle a successful request
	 * @param data The raw response data
	 */
	public void onResultSuccess(String data);

	/**
	 * Used to handle a successful request together with the query that produced it
	 * @param data The raw response data
	 * @param query The parameters used to make the initial request
	 */
	public void onResultSuccess(String data, String query);
	
	/**
	 * Used to trigger classes that an error has occurred
	 * @param errorMessage	Any information relating to the error
	 */
	public void onResultError(String errorMessage);
}
