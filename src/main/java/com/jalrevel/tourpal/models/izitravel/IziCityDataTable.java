/*
 * ORMLite table "CityData" storing one city per row, with its id, name, existence flag, image,
 * country code, map link and booking link, all kept as strings and reached through plain getters
 * and setters.
 */
package com.jalrevel.tourpal.models.izitravel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * No field carries id = true, so this table declares no primary key.
 */
@DatabaseTable(tableName = "CityData")
public class IziCityDataTable {
    /**
     * ORMLite takes column names from field names by default, so renaming any of these capitalised
     * fields also renames its column in stored data.
     */
    @DatabaseField
    private String CityId;
    @DatabaseField
    private String CityName;
    /**
     * Kept as a String rather than a boolean, so callers compare its text.
     */
    @DatabaseField
    private String CityExist;
    @DatabaseField
    private String CityImage;
    @DatabaseField
    private String CountryIso;
    @DatabaseField
    private String MapUrl;
    @DatabaseField
    private String BookingUrl;


    public String getCityId() { return CityId; }

    public void setCityId(String cityId) { CityId = cityId; }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getCityExist() {
        return CityExist;
    }

    public void setCityExist(String cityExist) {
        CityExist = cityExist;
    }

    public String getCityImage() {
        return CityImage;
    }

    public void setCityImage(String cityImage) {
        CityImage = cityImage;
    }

    public String getCountryIso() {
        return CountryIso;
    }

    public void setCountryIso(String countryIso) {
        CountryIso = countryIso;
    }

    public String getMapUrl() { return MapUrl; }

    public void setMapUrl(String mapUrl) { MapUrl = mapUrl; }

    public String getBookingUrl() { return BookingUrl; }

    public void setBookingUrl(String bookingUrl) { BookingUrl = bookingUrl; }

}
