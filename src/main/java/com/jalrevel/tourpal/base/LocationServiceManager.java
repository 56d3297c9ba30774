/*
 * Keeps the device's latest latitude and longitude in a lazily created singleton. getLocation
 * seeds them from the last known fix, then listens on both the network and GPS providers; the
 * first new fix overwrites them and removes the listener, and a timer removes it after 10 seconds
 * if none arrives. lat and lng stay null until some fix is read, and the string getters turn that
 * into "0".
 */
package com.jalrevel.tourpal.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.jalrevel.tourpal.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class LocationServiceManager {

    private static final String TAG = "LocationServiceManager";
    /**
     * Set by getLocation; until then the methods below skip their work through null checks.
     */
    private LocationManager locationManager;
    /**
     * Boxed so that null can mean no fix yet.
     */
    private Double lat;
    private Double lng;

    private static LocationServiceManager mInstance;

    private LocationServiceManager() {

    }

    /**
     * One listener is registered with both providers, so removing it stops both.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.log(TAG, "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.log(TAG, "onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.log(TAG, "onProviderDisabled");
        }

        @Override
        public void onLocationChanged(Location location) {
            Logger.log(TAG, "onLocationChanged");
            extractLocation(location);
            // Only the first fix after getLocation is kept; later ones are not requested.
            stopGPS();
        }
    };

    private void stopGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Returns null when getLocation has not run, when neither location permission is granted, or
     * when the provider holds no cached fix. getBestProvider gets empty criteria and enabledOnly
     * false, so it may name a disabled provider.
     */
    public Location getLastKnownLocationLocation(Context context) {
        Location bestLocation = null;
        if (locationManager != null) {
            Criteria criteria = new Criteria();
            String best_provider = locationManager.getBestProvider(criteria, false);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // no location permission: nothing to read
            } else {
                bestLocation = locationManager.getLastKnownLocation(best_provider);
                Logger.log(TAG, "ongetLastKnownLocationLocation");
            }
        }
        return bestLocation;
    }

    /**
     * A null location leaves the previous coordinates unchanged.
     */
    private void extractLocation(Location loc) {
        if (loc != null) {
            lat = loc.getLatitude();
            lng = loc.getLongitude();
        }
    }

    /**
     * Does nothing if neither provider is enabled or no location permission is granted.
     * requestLocationUpdates without a Looper argument delivers to the calling thread's Looper, so
     * call this from a thread that has one; MainApplication calls it from onCreate. Each call
     * starts a new timer.
     */
    public void getLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled || isNetworkEnabled) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // no location permission: skip updates
                } else {
                    extractLocation(getLastKnownLocationLocation(context));

                    // Zero minimum time and distance ask for the next fix as soon as the provider
                    // has one.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

                    // stop listening after 10 seconds
                    final Timer td = new Timer();
                    // Runs once on the Timer's own thread; cancel then ends that thread, and
                    // removing a listener that the first fix already removed has no effect.
                    td.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            stopGPS();
                            td.cancel();
                        }
                    }, 10000);
                }
            }
        }

    }

    public static LocationServiceManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocationServiceManager();
        }
        return mInstance;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    /**
     * "0" when no fix has been read, otherwise Double.toString, e.g. 48.8566 gives "48.8566".
     */
    public String getLatString() {

        String latStr = "0";
        if (lat != null) {
            try {
                latStr = Double.toString(lat);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return latStr;
    }

    /**
     * Same as getLatString, for longitude.
     */
    public String getLngString() {
        String lngStr = "0";
        if (lng != null) {
            try {
                lngStr = Double.toString(lng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return lngStr;
    }

}
