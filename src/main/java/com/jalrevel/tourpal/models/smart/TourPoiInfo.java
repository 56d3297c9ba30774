package com.jalrevel.tourpal.models.smart;

/**
 * An audio POI chosen for a custom tour. poiIndex is its place in the tour as a number string.
 */
public class TourPoiInfo {
    private String tourId;
    private String poiId;
    private String poiName;
    private String poiIndex;

    public TourPoiInfo() {
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiIndex() {
        return poiIndex;
    }

    public void setPoiIndex(String poiIndex) {
        this.poiIndex = poiIndex;
    }
}
