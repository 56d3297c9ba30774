/*
 * Callback pair through which an asynchronous network request reports its outcome.
 */
package com.ralrarix.yandextranslatorapi.interfaces;

public interface NetworkRequestResult {
    void onResultSuccess(Object o);

    void onResultFailure(String error);
}
