/*
 * Describes one city row: its id, name, image URI and the TourInfo entries shown under it. Every
 * field starts null; the setters store the passed values as they are, so a caller that passes in a
 * list still shares it with this row.
 */
package com.jalrevel.tourpal.models.smart;

import java.util.List;

public class TourAreaRowInfo {
    private String cityId;
    private String cityName;
    private String cityImageUri;
    private List<TourInfo> toursInfo;

    public TourAreaRowInfo() {

    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityImageUri() {
        return cityImageUri;
    }

    public void setCityImageUri(String cityImageUri) {
        this.cityImageUri = cityImageUri;
    }

    public List<TourInfo> getToursInfo() {
        return toursInfo;
    }

    public void setToursInfo(List<TourInfo> toursInfo) {
        this.toursInfo = toursInfo;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
