package com.jalrevel.tourpal.models.smart;

import java.util.List;

/**
 * The walking route drawn for a custom tour, as its list of route points. Stored as a
 * CustomRouteTable row.
 */
public class CustomRoute {
    private String tourId;
    private List<CustomRoutePoi> customRoutePois;

    public CustomRoute() {
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public List<CustomRoutePoi> getCustomRoutePois() {
        return customRoutePois;
    }

    public void setCustomRoutePois(List<CustomRoutePoi> customRoutePois) {
        this.customRoutePois = customRoutePois;
    }
}
