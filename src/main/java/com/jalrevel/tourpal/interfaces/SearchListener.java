/*
 * Search callbacks: a query string, or a deletion flagged with map visibility.
 */
package com.jalrevel.tourpal.interfaces;

public interface SearchListener {

    void searchedFor(String query);

    void searchDeleted(boolean isMapVisible);



}
