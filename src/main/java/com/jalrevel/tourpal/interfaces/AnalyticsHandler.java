/*
 * Callback taking three strings, category, action and label, per analytics event.
 */
package com.jalrevel.tourpal.interfaces;

public interface AnalyticsHandler {

    void transmitAnalyticalData(String category, String action, String label);

}
