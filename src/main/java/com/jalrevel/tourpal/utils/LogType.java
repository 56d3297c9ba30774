/*
 * Holds log level numbers; DEBUG is 1.
 */
package com.jalrevel.tourpal.utils;

class LogType {

    static int DEBUG = 1;
}
