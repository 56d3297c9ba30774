package com.ralrarix.izitravel.interfaces;

/**
 * Converter from network response to result class.
 */

public interface TourConverter {

    /**
     * Takes no input and returns nothing, so implementations work through their own state.
     */
    void getDataFromResult();
}
