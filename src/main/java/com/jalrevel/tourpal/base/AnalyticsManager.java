package com.jalrevel.tourpal.base;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Records usage events and exceptions: each one is written to the log under the tag "Analytics"
 * and handed on to Flurry (which drops them while Flurry has not been started with a key).
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";

    private static AnalyticsManager instance;

    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    private String appName = "";

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Events traced before init are recorded too.
     */
    public void init(Context context) {
        appName = context.getPackageName();
        logger.showLog("analytics ready for " + appName);
    }

    /**
     * category, action and label as the callers give them, e.g. ("Main_Menu", "Clicked_Settings",
     * "TourPal_Android"). Flurry gets the category as event name, action and label as parameters.
     */
    public void trace(String category, String action, String label) {
        Log.i(TAG, "event | " + category + " | " + action + " | " + label);

        Map<String, String> params = new HashMap<>();
        params.put("action", action == null ? "" : action);
        params.put("label", label == null ? "" : label);
        FlurryAgent.logEvent(category == null ? "" : category, params);
    }

    /**
     * context may be null (Logger passes the one it was given, if any).
     */
    public void traceException(Context context, String exception) {
        Log.i(TAG, "exception | " + exception);

        FlurryAgent.onError("Exception", exception == null ? "" : exception, appName);
    }
}
