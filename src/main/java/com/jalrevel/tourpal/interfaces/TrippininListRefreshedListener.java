/*
 * Callback receiving the refreshed list of TrippininPoi items.
 */
package com.jalrevel.tourpal.interfaces;

import com.jalrevel.tourpal.models.TrippininPoi;

import java.util.List;

public interface TrippininListRefreshedListener {

    void trippininListRefreshed(List<TrippininPoi> trippininPois);

}
