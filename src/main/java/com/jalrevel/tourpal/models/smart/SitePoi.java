package com.jalrevel.tourpal.models.smart;

/**
 * A site the user placed on the map. id is the id of its map marker, location is "lat,lng" and
 * image a base64 string.
 */
public class SitePoi {
    private String id;
    private String name;
    private String location;
    private String image;
    private String address;
    private String description;

    public SitePoi() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
