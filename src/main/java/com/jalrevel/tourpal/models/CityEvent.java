/*
 * ORMLite entity for the CityEvent table, one row per city with saved events. Each field maps to a
 * column of the same name, and the getters and setters let the ORM and callers read or fill a row.
 */
package com.jalrevel.tourpal.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A city that has saved events, one row per city because cityId is the primary key. cityImage is
 * a base64 PNG and cityLocation is "lat,lng".
 */
@DatabaseTable(tableName = "CityEvent")
public class CityEvent {

    /**
     * Because cityId is the id, two objects with the same cityId refer to one stored city, so it
     * must be set before the row is saved.
     */
    @DatabaseField(id = true)
    private String cityId;
    @DatabaseField
    private String cityName;
    /**
     * The whole image is held as text, so reading a row loads the full encoded image.
     */
    @DatabaseField
    private String cityImage;
    /**
     * Kept as one text value, so callers must split on the comma and parse both halves themselves.
     */
    @DatabaseField
    private String cityLocation;
    @DatabaseField
    private String countryName;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityImage() {
        return cityImage;
    }

    public void setCityImage(String cityImage) {
        this.cityImage = cityImage;
    }

    public String getCityLocation() {
        return cityLocation;
    }

    public void setCityLocation(String cityLocation) {
        this.cityLocation = cityLocation;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
