/*
 * Progress callbacks: repeated ticks, an error with its Exception, and a finish.
 */
package com.jalrevel.tourpal.interfaces;

public interface Ticker {

    void tick();

    void error(Exception e);

    void finish();
}
