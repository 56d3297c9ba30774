/*
 * Tracks when the app's UI goes to the background and comes back, and sends one usage analytics
 * event for each background transition. onTrimMemory with TRIM_MEMORY_UI_HIDDEN marks the app as
 * backgrounded. It then reports whether the usage counter was under 15 and stops the usage thread.
 * onActivityResumed reverses this and restarts the thread. The two static flags are shared by all
 * instances and link these two callbacks. The other lifecycle callbacks are empty.
 */
package com.jalrevel.tourpal.callbacks;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.utils.SpecLogger;

public class ApplicationLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Set when UI hidden is reported. onActivityResumed only restarts tracking when this is true,
     * so a resume while already in the foreground does nothing.
     */
    private static boolean isInBackground = false;
    /**
     * Stops a second usage event from being sent before the next return to the foreground, for
     * example when UI hidden is reported twice in a row.
     */
    private static boolean minUsageEv = false;


    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory( int level ) {

        try
        {
            if (level == TRIM_MEMORY_UI_HIDDEN)
            {
                isInBackground = true;

                // A counter below 15 sends LESS_THAN_15_SEC and 15 or more sends OVER_THAN_15_SEC.
                // For example, 14 takes the first branch and 15 the second. Neither is sent once
                // minUsageEv is set.
                if (ContentManager.getUsageCounter() < 15  && !minUsageEv)
                {
                    AnalyticsManager.getInstance().trace(
                            "USAGE",
                            "LESS_THAN_15_SEC",
                            String.valueOf(ContentManager.getUsageCounter()));
                    logger.showLog("LESS_THAN_15_SEC fired");
                } else if (!minUsageEv)
                {
                    AnalyticsManager.getInstance().trace(
                            "USAGE",
                            "OVER_THAN_15_SEC", String.valueOf(ContentManager.getUsageCounter()));
                    logger.showLog("OVER_THAN_15_SEC fired");
                }

                logger.showLog("app went to background after " + ContentManager.getUsageCounter() + " seconds");
                minUsageEv = true;
                // Runs after every read of the counter above, so the traced value and the logged
                // value come from the same count.
                ContentManager.stopUsageThread();
            }
        }
        catch(Exception e)
        {
            // Exceptions are logged and not rethrown, so a failure here does not leave the
            // lifecycle callback by throwing.
            e.printStackTrace();
            logger.showLog("error: onTrimMemory()");
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isInBackground){
            try
            {
                logger.showLog("app went to foreground");
                isInBackground = false;
                // Clearing this flag lets the next background transition send a fresh usage event.
                minUsageEv = false;
                ContentManager.startUsageThread();

            }catch (Exception e){
                e.printStackTrace();
                logger.showLog("error: onActivityResumed()");
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
