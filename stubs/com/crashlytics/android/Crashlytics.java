// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): a kit handed to Fabric.with; no crash reports are sent.
package com.crashlytics.android;

public class Crashlytics {
}
