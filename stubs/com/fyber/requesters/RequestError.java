// Stand-in for Fyber's request failure (com.fyber.requesters.RequestError).
package com.fyber.requesters;

public class RequestError {

    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
