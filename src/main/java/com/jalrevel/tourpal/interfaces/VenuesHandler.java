/*
 * Contract to reload clusters and expose audio and clustered Poi lists.
 */
package com.jalrevel.tourpal.interfaces;

import com.jalrevel.tourpal.models.Poi;

import java.util.List;

public interface VenuesHandler {

    void reloadClusters();

    List<Poi> getAudioPoiList();

    List<Poi> getClusteredPoiList();
}
