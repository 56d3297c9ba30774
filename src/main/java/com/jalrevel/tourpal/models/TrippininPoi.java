/*
 * Point of interest from the Trippinin source, keyed by its trippininid, with contact details,
 * categories, social counters and two child collections for rankings and gallery images. After
 * parsing, initalize maps the main category to a MapPoiType and an icon, then calls
 * FixReferencesAfterGsonParsing. That call sets each child's back-reference so ORMLite can save
 * the children under this point. Equality and hashing use trippininid alone. Position comes from
 * the inherited latitude/longitude fields, and the inherited getImageurl returns the empty string
 * for this class.
 */
package com.jalrevel.tourpal.models;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrevel.tourpal.enums.MapPoiType;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.Collection;

@DatabaseTable(tableName = "trippinin_pois")
public class TrippininPoi extends Poi {
    /**
     * Primary key of trippinin_pois, so the table holds at most one row per trippininid.
     */
    @Expose
    @SerializedName("trippininid")
    @DatabaseField(id = true, columnName = "trippininid")
    public String trippininid;
    @Expose
    @SerializedName("phone")
    @DatabaseField
    public String phone;
    @Expose
    @SerializedName("address")
    @DatabaseField
    public String address;
    @Expose
    @SerializedName("distance")
    @DatabaseField
    public String distance;
    @Expose
    @SerializedName("maincategory")
    @DatabaseField(columnName = "maincategory")
    public String mainCategory;
    @Expose
    @SerializedName("subcategory")
    @DatabaseField(columnName = "subcategory")
    public String subCategory;
    @Expose
    @SerializedName("totalsocialgestures")
    @DatabaseField(columnName = "totalsocialgestures")
    public int totalSocialGestures;
    /**
     * JSON key totalcheckins is stored in column totalchekins, spelled differently.
     */
    @Expose
    @SerializedName("totalcheckins")
    @DatabaseField(columnName = "totalchekins")
    public int totalChekins;
    @Expose
    @SerializedName("totalwerehere")
    @DatabaseField(columnName = "totalwerehere")
    public int totalWereHere;
    @Expose
    @SerializedName("totallikes")
    @DatabaseField(columnName = "totallikes")
    public int totalLikes;
    /**
     * Declared here rather than in Poi, so only this subclass has a rating column.
     */
    @Expose
    @SerializedName("rating")
    @DatabaseField
    public float rating;
    @Expose
    @SerializedName("socialrankings")
    @ForeignCollectionField
    public Collection<TrippininSocialRankings> trippininSocialRankings;
    @Expose
    @SerializedName("gallery")
    @ForeignCollectionField
    public Collection<TrippininGallery> gallery;

    SpecLogger logger= new SpecLogger(this.getClass().getSimpleName());
    public String getId() {
        return trippininid;
    }

    public void setId(String id) {
        this.trippininid = id;
    }

    public String getMainCategory() {
        return mainCategory;
    }

    public void setMainCategory(String mainCategory) {
        this.mainCategory = mainCategory;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public int getTotalSocialGestures() {
        return totalSocialGestures;
    }

    public void setTotalSocialGestures(int totalSocialGestures) {
        this.totalSocialGestures = totalSocialGestures;
    }

    public int getTotalChekins() {
        return totalChekins;
    }

    public void setTotalChekins(int totalChekins) {
        this.totalChekins = totalChekins;
    }

    public int getTotalWereHere() {
        return totalWereHere;
    }

    public void setTotalWereHere(int totalWereHere) {
        this.totalWereHere = totalWereHere;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public Collection<TrippininSocialRankings> getTrippininSocialRankings() {
        return trippininSocialRankings;
    }

    public void setTrippininSocialRankings(Collection<TrippininSocialRankings> trippininSocialRankings) {
        this.trippininSocialRankings = trippininSocialRankings;
    }

    public Collection<TrippininGallery> getGallery() {
        return gallery;
    }

    public void setGallery(Collection<TrippininGallery> gallery) {
        this.gallery = gallery;
    }

    /**
     * Points each parsed gallery and ranking item at this object so ORMLite can write their
     * foreign column; calling it again only reassigns the same reference.
     */
    public void FixReferencesAfterGsonParsing() {
        for (TrippininGallery t : ListUtils.nullSafeCollection(this.gallery)) {
            t.trippininPoi = this;
        }
        for (TrippininSocialRankings ts : ListUtils.nullSafeCollection(this.trippininSocialRankings)) {
            ts.trippininPoi = this;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof rather than getClass, so a subclass instance with the same trippininid
        // compares equal; hashCode hashes the same field, so the two stay consistent.
        if (!(obj instanceof TrippininPoi))
            return false;
        TrippininPoi other = (TrippininPoi) obj;
        // Two null ids count as equal; null and "abc" do not.
        if (this.trippininid == null ? other.trippininid != null : !this.trippininid.equals(other.trippininid))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return trippininid == null ? 0 : trippininid.hashCode();
    }

    public void initalize() {
        MapPoiType objectType = MapPoiType.getMapPoiType(this.getMainCategory());

        // When the category maps to no MapPoiType, type and icon keep their old values.
        if(objectType !=null){
        this.setType(objectType);
        // The icon is derived from the type just set, so after this branch icon and type always
        // agree.
        BitmapDescriptor dynamicIcon = BitmapDescriptorFactory.fromResource(this.getType().getIconResId());
        this.setIcon(dynamicIcon);

        }
        // The back-reference step runs whether or not the category matched.
        FixReferencesAfterGsonParsing();
    }
}
