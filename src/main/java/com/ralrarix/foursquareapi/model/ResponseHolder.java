package com.ralrarix.foursquareapi.model;

/**
 * Root of a Foursquare reply, {"meta": {...}, "response": {...}}. categoryType is not in the JSON:
 * the parser sets it to the category name of the request.
 */
public class ResponseHolder {

    private Response response;
    private String categoryType;

    public Response getResponse() {
        return response;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }
}
