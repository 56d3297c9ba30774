/*
 * Tour model filled from JSON by Gson and from the tours table by ORMLite, with child collections
 * of feedbacks, audio points and transit points and a foreign tour guide. After parsing,
 * initialize numbers the audio points, computes their map bounds and calls fixReferences, which
 * writes this tour into each child's back-reference. ORMLite uses that back-reference as the
 * child's foreign column. Equality keys on the API id plus language. Several private flags track
 * offline, custom and download state outside the database.
 */
package com.jalrevel.tourpal.models;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrevel.tourpal.utils.ListUtils;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(tableName = "tours")
public class Tour implements Serializable {

    /**
     * The API id string is the primary key, stored in column tour_id_api.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "tour_id_api")
    public String id;
    @Expose
    @SerializedName("name")
    @DatabaseField
    public String name;
    @Expose
    @SerializedName("default_img_url")
    @DatabaseField(columnName = "default_img_url")
    public String defaultImageUrl;
    @Expose
    @SerializedName("small_img_url")
    @DatabaseField(columnName = "small_img_url")
    public String smallImageUrl;
    @Expose
    @SerializedName("big_img_url")
    @DatabaseField(columnName = "big_img_url")
    public String bigImgUrl;
    @Expose
    @SerializedName("descr")
    @DatabaseField(columnName = "descr")
    public String description;
    @Expose
    @SerializedName("city_id")
    @DatabaseField(columnName = "city_id_api")
    public String cityId;
    @Expose
    @SerializedName("city_name")
    @DatabaseField(columnName = "city_name")
    public String cityName;
    @Expose
    @DatabaseField
    public String location;
    @Expose
    @DatabaseField
    public String length;
    @Expose
    @SerializedName("duration")
    @DatabaseField
    public String duration;
    @Expose
    @DatabaseField
    public String tips;
    @Expose
    @SerializedName("travel_mode")
    @DatabaseField(columnName = "travel_mode")
    public String travelMode;
    @Expose
    @DatabaseField
    public float rating;
    /**
     * A missing in_app_id in JSON leaves this int at 0.
     */
    @Expose
    @SerializedName("in_app_id")
    @DatabaseField(columnName = "in_app_id")
    public int inAppId;
    @Expose
    @DatabaseField
    public float price;
    @Expose
    @DatabaseField
    public String accessibility;
    @Expose
    @DatabaseField
    public String level;
    @Expose
    @DatabaseField
    public String language;
    @DatabaseField
    public boolean isPurchased;
    @Expose
    @SerializedName("tour_type")
    @DatabaseField(columnName = "tour_type")
    public String tourType;
    @Expose
    @SerializedName("tour_info")
    @DatabaseField(columnName = "tour_info")
    public String tourInfo;
    /**
     * ORMLite loads these foreign collections by querying child rows whose foreign column matches
     * this tour's id; fixReferences sets that column on parsed children.
     */
    @Expose
    @SerializedName("feedbacks")
    @ForeignCollectionField
    public Collection<Feedback> feedbacks;
    @Expose
    @SerializedName("pois")
    @ForeignCollectionField
    public Collection<AudioPoi> pois;
    @Expose
    @SerializedName("transit_pois")
    @ForeignCollectionField
    public Collection<TransitPoi> transitPois;
    /**
     * The guide is kept as a foreign key in this row and reloaded together with the tour through
     * foreignAutoRefresh.
     */
    @Expose
    @SerializedName("tour_guide")
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    public TourGuide tourGuide;
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    public City city;
    public transient LatLngBounds bounds;

    private boolean offline;
    private boolean custom;
    private boolean downloadState;

    private String izi_tour_id;
    private String isIziTour;
    /**
     * offlineDownload is a flag separate from downloadState and offline; no setter here changes
     * more than one of them.
     */
    private boolean offlineDownload;

    public void setOfflineDownload(boolean result) {
        offlineDownload = result;
    }

    /**
     * Reports offlineDownload, not the offline or downloadState flags.
     */
    public boolean isOfflineDownloaded() {
        return offlineDownload;
    }

    /**
     * Hashes only id. This stays consistent with equals because equal tours always share an id;
     * tours that differ only by language collide here but compare unequal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The getClass comparison means a subclass instance never equals a plain Tour.
        if (getClass() != obj.getClass())
            return false;
        Tour other = (Tour) obj;
        // Two tours with null ids are equal. With id "12" and languages "en" and "fr" they differ,
        // but if either language is null the ids alone decide.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        else
            // same id in a different language counts as a different tour
            if(id.equals(other.id) && language != null && other.language != null && !language.equals(other.language))
                return false;
        return true;
    }

    /**
     * Numbers audio points in iteration order starting at 1, so the third point the collection
     * yields gets setIcon(3).
     */
    public void initialize() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // bounds are built only for a non-empty list; otherwise bounds keeps its previous value.
        if (getPois() != null && !getPois().isEmpty()) {
            int i = 0;
            for (AudioPoi poi : getPois()) {
                i++;
                poi.setIcon(i);
                boundsBuilder.include(poi.getPosition());
            }
            this.bounds = boundsBuilder.build();
        }
        // Runs even when there are no points, so the guide, transit points and feedbacks still get
        // their back-reference.
        fixReferences();
    }

    /**
     * Writes this object into the tour field of the guide, each transit point, each feedback and
     * each audio point, which ORMLite uses as the child's foreign column. It then calls
     * FixReferencesAfterGsonParsing on each audio point.
     */
    public void fixReferences() {
        if(tourGuide!=null){
            tourGuide.tour = this;
        }
        for (TransitPoi tp : ListUtils.nullSafeCollection(transitPois)) {
            tp.tour = this;
        }
        for (Feedback f : ListUtils.nullSafeCollection(feedbacks)) {
            f.tour = this;
        }
        for (AudioPoi p : ListUtils.nullSafeCollection(pois)) {
            p.tour = this;
            p.FixReferencesAfterGsonParsing();
        }
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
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

    public String getDefaultImageUrl() {
        return defaultImageUrl;
    }

    public void setDefaultImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String baseDescription) {
        this.description = baseDescription;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getInAppId() {
        return inAppId;
    }

    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getTourType() {
        return tourType;
    }

    public void setTourType(String tourType) {
        this.tourType = tourType;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAccessibility() {
        return accessibility;
    }

    public void setAccessibility(String accessibility) {
        this.accessibility = accessibility;
    }

    public String getTourInfo() {
        return tourInfo;
    }

    public void setTourInfo(String tourInfo) {
        this.tourInfo = tourInfo;
    }

    public Collection<Feedback> getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(Collection<Feedback> feedbacks) {
        this.feedbacks = feedbacks;
    }

    public Collection<AudioPoi> getPois() {
        return pois;
    }

    public void setPois(Collection<AudioPoi> pois) {
        this.pois = pois;
    }

    public Collection<TransitPoi> getTransitPois() {
        return transitPois;
    }

    public void setTransitPois(Collection<TransitPoi> transitPois) {
        this.transitPois = transitPois;
    }

    public TourGuide getTourGuide() {
        return tourGuide;
    }

    public void setTourGuide(TourGuide tourGuide) {
        this.tourGuide = tourGuide;
    }

    public boolean isPurchased() {
        return this.isPurchased;
    }

    public void setPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * String.valueOf on the float gives, for example, "4.99" for 4.99f and "5.0" for 5f, with no
     * currency sign or rounding.
     */
    public String getPriceString() {
        return String.valueOf(price);
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isDownloadState() {
        return downloadState;
    }

    public void setDownloadState(boolean downloadState) {
        this.downloadState = downloadState;
    }

}
