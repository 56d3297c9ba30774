/*
 * Tracks connectivity in static fields, with a manual offline switch that forces "not connected".
 * Registered for CONNECTIVITY_ACTION in MainApplication, the receiver recomputes the state on each
 * broadcast and calls every subscribed listener only when it differs from the state it saw last.
 */
package com.jalrevel.tourpal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrevel.tourpal.interfaces.NetworkConnectivityChangeListener;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static boolean isOffline = false;
    public static boolean isConnected;
    /**
     * Created on first subscribe; listeners are never removed here, and one subscribed twice is
     * called twice.
     */
    private static ArrayList<NetworkConnectivityChangeListener> listeners;
    /**
     * lastState copies the static isConnected when the receiver is constructed, so init must run
     * first to give it a real baseline.
     */
    boolean change, lastState = isConnected;

    public static void subscribeConnectivityChangeListener(NetworkConnectivityChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {
            // var lastState use to compare connectivty change
            if (!isOffline) {
                isConnected = checkConnectivty(context);
            } else {
                isConnected = false;
            }

            // Example: lastState true, Wi-Fi drops, isConnected becomes false, so change is true
            // and listeners run; the next broadcast, still false, notifies no one.
            if (isConnected == lastState) {
                change = false;
            } else {
                change = true;
            }
            lastState = isConnected;

            // change state, broadcast that state.
            if (change) {
                SpecLogger.staticLog("change in net service...");
                if (listeners != null && !listeners.isEmpty()) {
                    for (NetworkConnectivityChangeListener listener : listeners) {
                        listener.onConnectionChange();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connected only if an active network exists and reports connected; any exception counts as
     * not connected.
     */
    private static boolean checkConnectivty(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            isConnected = (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    public static void init(Context context) {
        isConnected = checkConnectivty(context);
    }

    /**
     * Notifies no listener and leaves lastState alone, so the next broadcast compares the forced
     * false with the old state and notifies if that was true.
     */
    public static void setOffline() {
        isOffline = true;
        isConnected = false;
    }

    /**
     * Rechecks immediately; listeners hear of it only on a later broadcast whose state differs
     * from lastState.
     */
    public static void setOnline(Context context) {
        isOffline = false;
        isConnected = checkConnectivty(context);
    }

    public static boolean isInternetAvailable() {
        return !isOffline && isConnected;
    }

}
