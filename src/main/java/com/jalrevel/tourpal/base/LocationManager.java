package com.jalrevel.tourpal.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own location access (not android.location.LocationManager): keeps the last location
 * and tells a screen when a location is known (onConnected) or cannot be had (onConnectionFailed).
 */
public class LocationManager {

    /**
     * Implemented by the parts of a screen (the activity or its fragments) that want to hear about
     * the location.
     */
    public interface LocationState {
        void onConnected();

        void onConnectionFailed();
    }

    private static LocationManager instance;

    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    private Location location;

    private Handler handler = new Handler(Looper.getMainLooper());

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * The last location found, or null.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Looks for the location for this screen: the freshest last known fix of the enabled
     * providers, else the first update from them. The screen's LocationState parts (the activity
     * and its fragments) then get onConnected, or onConnectionFailed when location permission is
     * missing or no provider is enabled. They are told on the main thread, after this call returns.
     */
    public void subscribe(final Activity activity) {
        final android.location.LocationManager platform =
                (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (platform == null
                || (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            logger.showLog("no location permission");
            notifyScreen(activity, false);
            return;
        }

        List<String> providers = platform.getProviders(true);
        if (providers.isEmpty()) {
            logger.showLog("no location provider enabled");
            notifyScreen(activity, false);
            return;
        }

        Location best = null;
        for (String provider : providers) {
            try {
                Location last = platform.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException e) {
                logger.showLog("provider " + provider + ": " + e);
            }
        }

        if (best != null) {
            location = best;
            notifyScreen(activity, true);
            return;
        }

        // No fix yet: wait for the first one, from any enabled provider.
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {
                platform.removeUpdates(this);
                location = newLocation;
                notifyScreen(activity, true);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : providers) {
            try {
                platform.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                logger.showLog("provider " + provider + ": " + e);
            }
        }
        // Stop waiting for a fix once this screen is destroyed.
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    platform.removeUpdates(listener);
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    private void notifyScreen(final Activity activity, final boolean connected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                List<LocationState> parts = new ArrayList<>();
                if (activity instanceof LocationState) {
                    parts.add((LocationState) activity);
                }
                if (activity instanceof FragmentActivity) {
                    for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof LocationState && fragment.isAdded()) {
                            parts.add((LocationState) fragment);
                        }
                    }
                }
                for (LocationState part : parts) {
                    if (connected) {
                        part.onConnected();
                    } else {
                        part.onConnectionFailed();
                    }
                }
            }
        });
    }

    /**
     * How alike two names are, from 0.0 to 1.0, as the home screen scores them.
     */
    public double similarity(String s1, String s2) {
        return NavigationActivity.similarity(s1, s2);
    }

    /**
     * Distance in metres.
     */
    public double distanceBetween(Location from, Location to) {
        return from.distanceTo(to);
    }
}
