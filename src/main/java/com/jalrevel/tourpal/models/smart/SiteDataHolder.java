/*
 * Groups a list of SitePoi and a list of TourPoiInfo, both null until set. The setters keep the
 * given list itself rather than a copy, so later changes to it show through the getters.
 */
package com.jalrevel.tourpal.models.smart;

import java.util.List;

public class SiteDataHolder {

    private List<SitePoi> sitePoiList;
    private List<TourPoiInfo> tourPoiInfoList;

    public SiteDataHolder() {

    }

    public List<SitePoi> getSitePoiList() {
        return sitePoiList;
    }

    public void setSitePoiList(List<SitePoi> sitePoiList) {
        this.sitePoiList = sitePoiList;
    }

    public List<TourPoiInfo> getTourPoiInfoList() {
        return tourPoiInfoList;
    }

    public void setTourPoiInfoList(List<TourPoiInfo> tourPoiInfoList) {
        this.tourPoiInfoList = tourPoiInfoList;
    }


}
