/*
 * Wraps android.util.Log so that each message is prefixed with a class name and an optional extra
 * tag and is sent under a shared tag at a level chosen by the type field. showLog writes only when
 * both highLevelEnabled and classEnabled are true. staticLog bypasses both flags and always logs
 * at debug level under "TourPal".
 */
package com.jalrevel.tourpal.utils;

import android.util.Log;

public class SpecLogger {
    private int type;
    private String ClassName;
    private String tag;
    private String additionTag;
    private boolean classEnabled;
    private boolean highLevelEnabled;


    public SpecLogger(String className) {
        this("TourPal",className);
    }

    public static void staticLog(String string) {
        Log.d("TourPal",string);
    }

    public SpecLogger(String tag, String ClassName) {
        additionTag = "";
        this.tag = tag;
        this.ClassName = ClassName;
        this.highLevelEnabled = false;
        classEnabled = true;
        type = LogType.DEBUG;
    }

    public void addTag(String tag) {
        // Replaces any earlier extra tag rather than appending to it.
        this.additionTag = tag;
    }
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return classEnabled;
    }

    public void enable() {
        classEnabled = true;
    }

    public void disable() {
        classEnabled = false;
    }

    public void setName(String className) {
        ClassName = className;
    }

    public void showLog(String message) {
        if(highLevelEnabled && classEnabled){//high_level superceeds
            // Type 0 logs at info, 1 at debug and 2 at error; any other value logs nothing. With
            // class "Map" and extra tag "gps", the message "hi" becomes "Map | gps | hi".
            switch (type) {
                case 0:
                    Log.i(tag,ClassName + " | " + (additionTag == "" ? "" : additionTag + " | ") + message);
                    break;
                case 1:
                    Log.d(tag,ClassName + " | " + (additionTag == "" ? "" : additionTag + " | ") + message);
                    break;
                case 2:
                    Log.e(tag,ClassName + " | " + (additionTag == "" ? "" : additionTag + " | ") + message);
                    break;
            }
        }
    }
}
