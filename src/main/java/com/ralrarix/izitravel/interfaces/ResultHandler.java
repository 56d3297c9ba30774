package com.ralrarix.izitravel.interfaces;

/**
 * Handles different result queries.
 */
public interface ResultHandler {
    /**
     * Receives an untyped response that implementations cast to the model they handle.
     */
    void handleResponse(Object response);
}
