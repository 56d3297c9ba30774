/*
 * Base map point shared by several point-of-interest subclasses. It holds a title, a description,
 * image URLs, two coordinate pairs, a city link and map display state, and implements ClusterItem
 * so the maps clustering utility can place it. Which fields matter depends on the runtime
 * subclass: getPosition and getImageurl choose fields through instanceof checks. The class has no
 * @DatabaseTable, but ORMLite walks superclasses when it builds a table, so these @DatabaseField
 * fields become columns of each annotated subclass's table.
 */
package com.jalrevel.tourpal.models;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DatabaseField;
import com.jalrevel.tourpal.enums.MapPoiType;

public class Poi implements ClusterItem {
    @Expose
    @DatabaseField
    public String title;

    /**
     * lat/lng are the coordinates read for AudioPoi and AdPoi; latitude/longitude below are read
     * for TrippininPoi and VenuePoi.
     */
    @Expose
    @DatabaseField
    public float lng;
    @Expose
    @DatabaseField
    public float lat;
    @SerializedName("descr")
    @DatabaseField
    public String description;
    @Expose
    @SerializedName("imageurl")
    @DatabaseField
    public String imageUrl2;
    @Expose
    @SerializedName("image_url")
    @DatabaseField
    public String imageUrl1;
    @SerializedName("meta")
    @DatabaseField
    private String meta;
    @Expose
    @DatabaseField
    public float latitude;
    @Expose
    @DatabaseField
    public float longitude;
    @DatabaseField
    public String location;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public City city;
    public BitmapDescriptor icon;
    public MapPoiType type;
    public Marker marker;

    @Override
    public LatLng getPosition() {
        // Any other runtime class, a plain Poi included, falls through every branch and gets (0,
        // 0).
        LatLng pos = new LatLng(0, 0);
        if (this instanceof AudioPoi || this instanceof AdPoi)
            pos = new LatLng(this.lat, this.lng);
        else if (this instanceof TrippininPoi)
            pos = new LatLng(this.latitude, this.longitude);
        else if (this instanceof VenuePoi)
            pos = new LatLng(this.latitude, this.longitude);
        return pos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageurl() {
        // AudioPoi and AdPoi read the image_url field and VenuePoi reads imageurl; a TrippininPoi
        // or any other class gets the empty string.
        String returning = "";
        if (this instanceof AudioPoi || this instanceof AdPoi)
            returning = imageUrl1;
        else if (this instanceof VenuePoi)
            returning = imageUrl2;
        return returning;
    }

    public void setImageUrl1(String imageUrl) {
        this.imageUrl1 = imageUrl;
    }

    public void setImageUrl2(String imageUrl) {
        this.imageUrl2 = imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public MapPoiType getType() {
        return type;
    }

    public void setType(MapPoiType type) {
        this.type = type;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public String getClassType() {
        return this.getClass().getSimpleName();
    }

    public String getMeta() {
        return meta;
    }
}
