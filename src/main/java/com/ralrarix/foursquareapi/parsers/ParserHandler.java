package com.ralrarix.foursquareapi.parsers;

/**
 * Contains a set of Interfaces responsible for handling anything related to
 * the conversion of JSON data to something more usable
 *
 */
public final class ParserHandler {
	
	/**
	 * Used to start parsing strings of JSON
	 *
	 */
	interface OnParserTypeStared {
		/**
		 * categoryType is stored on the parsed result unchanged.
		 */
		void startParsing(String data, String categoryType);
	}
	
	/**
	 * This is called when the parser has finished converting the raw 
	 * string JSON
	 *
	 */
	public interface OnParserFinishedListener {
		/**
		 * Both receive a ResponseHolder typed as Object, which listeners cast back.
		 */
		void venuesParseFinished(Object object);
		void venueParseFinished(Object object);
	}
}
