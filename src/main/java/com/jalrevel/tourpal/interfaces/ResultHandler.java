/*
 * Three result-handling overloads: one turns a result into a list and may throw; two push it to a
 * Fragment.
 */
package com.jalrevel.tourpal.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public interface ResultHandler {

    List<?> handleResult(Context context, Object result) throws Exception;

    void handleResult(Context context, Fragment fragment, Object result);

    void handleResult(Fragment fragment, Object result);

}
