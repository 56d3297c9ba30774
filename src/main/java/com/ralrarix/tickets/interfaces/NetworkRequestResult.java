/*
 * Callback contract through which the tickets network connector reports a result object or an
 * error message.
 */
package com.ralrarix.tickets.interfaces;

public interface NetworkRequestResult {
    void onResultSuccess(Object object);
    void onResultFailure(String errorMessage);
}
