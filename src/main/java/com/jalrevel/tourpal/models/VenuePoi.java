/*
 * In-memory venue marker built from an id, a category and coordinates. The constructor resolves
 * the category to a MapPoiType and an icon, and stores the coordinates in latitude/longitude, the
 * pair Poi.getPosition reads for this class.
 */
package com.jalrevel.tourpal.models;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.jalrevel.tourpal.enums.MapPoiType;

import java.io.Serializable;

public class VenuePoi extends Poi implements Serializable{
    private String venueId;
    private String address;
    public VenuePoi(String id,String category,float lat,float lng){
        setVenueId(id);
        MapPoiType type = MapPoiType.getMapPoiType(category);
        if(type!=null)setType(type);
        // The icon is taken from getType() whatever the lookup returned, so the category has to be
        // one that MapPoiType recognises.
        BitmapDescriptor dynamicIcon = BitmapDescriptorFactory.fromResource(getType().getIconResId());
        setIcon(dynamicIcon);
        this.latitude=lat;
        this.longitude=lng;
    }
    public String getVenueId() {
        return venueId;
    }
    public void setVenueId(String id) {
        this.venueId = id;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
}
