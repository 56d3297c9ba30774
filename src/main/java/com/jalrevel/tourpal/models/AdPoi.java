package com.jalrevel.tourpal.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sponsored deal of a city, read from the city JSON "scheduled_campaigns". Position, title,
 * description, image and the city it belongs to (column city_id) come from Poi.
 */
@DatabaseTable(tableName = "adpois")
public class AdPoi extends Poi {

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "adpoi_id_api", id = true)
    public int id;

    @Expose
    @SerializedName("discount")
    @DatabaseField
    public float discount;

    @Expose
    @SerializedName("discount_string")
    @DatabaseField(columnName = "discount_string")
    public String discountString;

    /**
     * The categories the deal is listed under as one text, e.g. "Places to eat, Going out".
     */
    @Expose
    @SerializedName("categories")
    @DatabaseField
    public String categories;

    @Expose
    @SerializedName("price")
    @DatabaseField
    public String price;

    public String getId() {
        return String.valueOf(id);
    }

    public float getDiscount() {
        return discount;
    }

    public String getDiscountString() {
        return discountString;
    }

    public String getCategories() {
        return categories;
    }

    public String getPrice() {
        return price;
    }
}
