/*
 * Wraps one list of TourPoiInfo, null until set, and stores and returns that same list.
 */
package com.jalrevel.tourpal.models.smart;

import java.util.List;

public class TourPoi {
    private List<TourPoiInfo> tourPoiInfo;

    public TourPoi() {
    }

    public List<TourPoiInfo> getTourPoiInfo() {
        return tourPoiInfo;
    }

    public void setTourPoiInfo(List<TourPoiInfo> tourPoiInfo) {
        this.tourPoiInfo = tourPoiInfo;
    }
}
