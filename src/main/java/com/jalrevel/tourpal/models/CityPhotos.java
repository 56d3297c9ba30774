/*
 * ORMLite row in the CityPhotos table that links a city id, its primary key, to a city name and a
 * single photo string.
 */
package com.jalrevel.tourpal.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CityPhotos")
public class CityPhotos {

    @DatabaseField
    private String cityName;

    /**
     * As the primary key, this allows at most one photo row per city id.
     */
    @DatabaseField(id = true)
    private String cityId;

    @DatabaseField
    private String cityPhoto;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityPhoto() {
        return cityPhoto;
    }

    public void setCityPhoto(String cityPhotos) {
        this.cityPhoto = cityPhotos;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName){
        this.cityName = cityName;
    }
}
