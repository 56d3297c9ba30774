/*
 * Static logging switched on and off by the enabled flag. Plain messages go to logcat at debug
 * level. Exceptions are logged under "Exception", optionally followed by the current thread's
 * stack, and are also reported to AnalyticsManager with the context from setContext. Instance
 * objects log under TAG and put their class name before the text.
 */
package com.jalrevel.tourpal.utils;

import android.content.Context;
import android.util.Log;

import com.jalrevel.tourpal.base.AnalyticsManager;

public class Logger {

    public String TAG = "TOURPAL";

    private String className;

    /**
     * Passed to every exception report; it stays null until setContext is called.
     */
    private static Context context;

    private static boolean stackTrace = true;

    public static boolean enabled = true;

    public Logger(String Class) {
        this.className = Class;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void logException(Object obj, String toString) {
        if (enabled) {
            String exception = obj.toString() + " : " + toString;
            Log.d("Exception",exception);
            if (stackTrace)
                logTrace();
            AnalyticsManager.getInstance().traceException(context,exception);
        }
    }

    public static void logException(String exception) {
        if (enabled) {
            Log.d("Exception", exception);
            if (stackTrace)
                logTrace();
            AnalyticsManager.getInstance().traceException(context,exception);
        }
    }

    public static void log(String data) {
        if (enabled)
            Log.d("TourPal",data);
    }

    public static void log(String TAG, String data) {
        if (enabled)
        Log.d(TAG,data);
    }

    /**
     * The dumped stack also includes the logger's own frames above the caller's, one info line per
     * frame.
     */
    private static void logTrace() {
        if (enabled)
            for (StackTraceElement s : Thread.currentThread().getStackTrace())
                Log.i("Exception", "\t" + s);
    }

    public void showLog(String data) {
        if (enabled)
            Log.d(TAG,className + " | " + data);
    }
}
