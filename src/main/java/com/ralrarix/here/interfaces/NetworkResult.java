/*
 * Callback contract receiving either a parsed route result or an error message.
 */
package com.ralrarix.here.interfaces;

public interface NetworkResult {
    void onResultSuccess(Object result);
    void onResultFailure(String error);
}
