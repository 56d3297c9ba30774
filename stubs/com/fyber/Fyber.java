// Stand-in for the Fyber SDK entry point (com.fyber.Fyber): starts without the service; this stand-in offers no ads and no coins.
package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.utils.FyberLogger;
import com.fyber.utils.d;

public class Fyber {

    /** Runs the SDK's tasks on the main thread. */
    public static final MainThread a = new MainThread();

    private static Fyber configs;

    private final String appId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public void start() {
        configs = this;
        FyberLogger.d("Fyber", "started for app " + appId + (securityToken != null ? " with a security token" : ""));
    }

    /** @return the started configuration, or null before start() */
    public static Fyber getConfigs() {
        return configs;
    }

    public static final class MainThread {

        /** Runs task now when called on the main thread, otherwise posts it there. */
        public void a(d task) {
            if (Looper.myLooper() == Looper.getMainLooper()) task.a();
            else new Handler(Looper.getMainLooper()).post(task::a);
        }
    }
}
