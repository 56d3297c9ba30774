package com.ralrarix.izitravel.interfaces;

/**
 * Network request result interface.
 */
public interface NetworkRequestResult {

    /**
     * The result is untyped, so callers must cast it to the response model they requested.
     */
    void onResultSuccess(Object result);

    void onResultFailure(String errorMsg);
}
