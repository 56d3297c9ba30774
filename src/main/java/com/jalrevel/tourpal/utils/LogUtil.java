/*
 * Debug logger tagged with a class's simple name or a given string, which also prefixes every
 * message as "Name | text".
 */
package com.jalrevel.tourpal.utils;

import android.util.Log;

public class LogUtil {

    private String mClassName;

    public LogUtil(Class clazz) {
        mClassName = clazz.getSimpleName();
    }

    public LogUtil(String clazz) {
        mClassName = clazz;
    }

    public void log(String msg) {
        Log.d(mClassName,mClassName + " | " + msg);
    }
}
