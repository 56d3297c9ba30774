package com.jalrevel.tourpal.models.smart;

import java.util.List;

/**
 * The sites a user added to a custom tour. Stored as a CustomSiteInfo row.
 */
public class SiteInfo {
    private String tourId;
    private List<SitePoi> sitePois;

    public SiteInfo() {
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public List<SitePoi> getSitePois() {
        return sitePois;
    }

    public void setSitePois(List<SitePoi> sitePois) {
        this.sitePois = sitePois;
    }
}
