package com.jalrevel.tourpal.models.izitravel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One izi.TRAVEL tour of a city in one language, read from the bundled izi.db. Column names follow
 * the field names, as in IziCityDataTable. TourId is the izi.TRAVEL uuid of the tour and Language a
 * language code such as "en".
 */
@DatabaseTable(tableName = "TourData")
public class IziTourDataTable {
    @DatabaseField
    private String CityId;
    @DatabaseField
    private String TourId;
    @DatabaseField
    private String Language;

    public String getTourId() { return TourId; }

    public String getLanguage() { return Language; }

}
