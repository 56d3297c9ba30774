/*
 * ORMLite entity for the Photos table, holding one captured photo with its city, position, caption
 * and capture time. Every column is text, so the image, coordinates and date are stored encoded,
 * and callers must decode them. date has a setter but no getter here, so it is written through
 * this class but not read back through it.
 */
package com.jalrevel.tourpal.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A photo taken in a city, one row per photoId. photo is a base64 PNG, coords is "lat,lng" and
 * date is "dd/MM/yyyy HH:mm:ss".
 */
@DatabaseTable(tableName = "Photos")
public class Photos {

    /**
     * As the primary key, photoId must be unique and set before saving; it alone identifies the
     * stored photo.
     */
    @DatabaseField(id = true)
    private String photoId;
    @DatabaseField
    private String cityId;
    @DatabaseField
    private String cityName;
    /**
     * Holds the whole image as base64 text, so one row can be large.
     */
    @DatabaseField
    private String photo;
    @DatabaseField
    private String coords;
    @DatabaseField
    private String title;
    @DatabaseField
    private String descr;
    /**
     * Because the day comes first, sorting by this text is not date order: "31/01/2020" sorts
     * after "01/02/2020".
     */
    @DatabaseField
    private String date;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCoords() {
        return coords;
    }

    public void setCoords(String coords) {
        this.coords = coords;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
