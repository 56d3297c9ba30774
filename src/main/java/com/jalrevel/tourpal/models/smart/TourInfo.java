/*
 * Holds one custom tour's id, city, name, description and start and end dates, all as plain
 * strings with a getter and setter each. Nothing here parses or checks a value, so any date format
 * or empty name is the caller's to enforce.
 */
package com.jalrevel.tourpal.models.smart;

/**
 * Name, description and dates of a custom tour. Stored as Gson JSON in TourDetailsTable.
 */
public class TourInfo {
    private String tourId;
    private String cityId;
    private String tourName;
    private String description;
    private String startDate;
    private String endDate;

    /**
     * Empty constructor for Gson to build the object before filling its fields, so every field
     * stays null until set or read from JSON.
     */
    public TourInfo() {
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getTourName() {
        return tourName;
    }

    public void setTourName(String tourName) {
        this.tourName = tourName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
