/*
 * Keeps downloaded city, tour and map-point data in a local SQLite database of three tables, each
 * row holding a text payload under string keys plus, for cities and tours, a 0 or 1 purchase flag.
 * onCreate builds the tables from parallel name and type arrays through createString, and
 * onUpgrade drops and rebuilds them. addCity and addTour first query for an existing row: a row
 * flagged purchased blocks the write, while an unpurchased one is deleted and replaced.
 * getAllDownloadedCities pairs each stored city id with the ids of its purchased tours, read from
 * the tours table by tourCityId.
 */
package com.jalrevel.tourpal.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * SQLite helper class for managing database functions
 */
public class CityToursDB extends SQLiteOpenHelper {
    
    /**
     * File name handed to SQLiteOpenHelper; a different name would open a separate, empty
     * database.
     */
    private static final String DATABASE_NAME = "CityTours";
    
    /**
     * Raising this number runs onUpgrade on existing installs, which drops every table, so stored
     * cities, tours, points and purchase flags are lost.
     */
    private static final int DATABASE_VERSION = 85;

    private static final String CITIES_TABLE_NAME = "cities";
    private static final String TOURS_TABLE_NAME = "tours";
    private static final String CITY_POI_TABLE_NAME = "cityPoi";

    private static final String COL_CITY_ID = "cityId";
    private static final String COL_CITY_INFO = "cityInfo";
    private static final String COL_CITY_IS_PURCHASED = "isCityPurchased";
    private static final String COL_TOUR_CITY_ID = "tourCityId";
    private static final String COL_TOUR_ID = "tourId";
    private static final String COL_TOUR_INFO = "tourInfo";
    private static final String COL_TOUR_IS_PURCHASED = "isTourPurchased";

    private static final String COL_POI_CITY_NAME = "cityName";
    private static final String COL_POI_COUNTRY_NAME = "countryName";
    private static final String COL_POI_INFO = "poiInfo";

    /**
     * Parallel arrays: createString pairs the name at index i with the type at index i, so both
     * arrays must keep the same order and length.
     */
    private static final String[] citiesColName = {COL_CITY_ID, COL_CITY_INFO, COL_CITY_IS_PURCHASED};
    private static final String[] citiesColType = {"text", "text", "INTEGER"};

    /**
     * tourCityId is the column getPurchasedToursIds filters on to group tours under a city.
     */
    private static final String[] toursColName = {COL_TOUR_ID, COL_TOUR_INFO, COL_TOUR_IS_PURCHASED, COL_TOUR_CITY_ID};
    private static final String[] toursColType = {"text", "text", "INTEGER", "TEXT"};

    private static final String[] cityPoiColName = {COL_POI_CITY_NAME, COL_POI_COUNTRY_NAME, COL_POI_INFO};
    private static final String[] cityPoiColType = {"text", "text", "text"};
    
    /**
     * Only configures the helper; the database file is opened or created on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public CityToursDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CITY_TABLE = createString(CITIES_TABLE_NAME, citiesColName, citiesColType);
        String CITY_POI_TABLE = createString(CITY_POI_TABLE_NAME, cityPoiColName, cityPoiColType);
        String TOURS_TABLE = createString(TOURS_TABLE_NAME, toursColName, toursColType);

        // SQLiteOpenHelper runs onCreate inside a transaction, so if one statement fails, none of
        // the three tables is kept.
        db.execSQL(CITY_TABLE);
        db.execSQL(CITY_POI_TABLE);
        db.execSQL(TOURS_TABLE);
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // No data is migrated: all three tables are dropped, including purchased rows, and IF
        // EXISTS keeps a missing table from raising an error.
        db.execSQL("DROP TABLE IF EXISTS " + CITIES_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CITY_POI_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TOURS_TABLE_NAME);

        // Recreates the empty schema so the new version starts with usable tables.
        onCreate(db);

    }

    /**
     * Add city to the Database
     * @param cityId The id of the city
     * @param cityJsonObject City object as JSONObject
     * @param isCityPurchased The flag of the purchase.
     * @throws Exception
     */
    void addCity(String cityId, JSONObject cityJsonObject, boolean isCityPurchased) throws Exception {


        // A city already stored as purchased is never overwritten, even by newer data or a false
        // flag; once the stored flag is 1, every later addCity for that id does nothing.
        if(isCityPurchased(cityId)) return;
        // An unpurchased copy is deleted first, so the insert replaces it rather than adding a
        // duplicate; e.g. a stored flag of 0 followed by addCity with true leaves one row with
        // flag 1.
        if(isCityDownloaded(cityId)) {
            removeCity(cityId);
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_CITY_ID, cityId);
        // The JSON is stored as its string form, and getCityInfo returns that text rather than a
        // JSONObject.
        values.put(COL_CITY_INFO, cityJsonObject.toString());
        // SQLite has no boolean type, so the flag is written as 1 or 0 and read back elsewhere as
        // getInt > 0.
        values.put(COL_CITY_IS_PURCHASED, isCityPurchased ? 1 : 0);

        db.insert(CITIES_TABLE_NAME, null, values);

        db.close();

    }

    /**
     * Delete data from DB
     * @param cityId The id of the city
     * @return True if deletion was successful
     */
    boolean removeCity(String cityId){

        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = COL_CITY_ID + "=?";
        String[] whereArgs = {cityId};

        // Deletes every row with this id, duplicates included; the returned count tells whether
        // anything matched.
        int raws = db.delete(CITIES_TABLE_NAME, whereClause, whereArgs);

        return (raws > 0);

    }

    /**
     * Check if city download already exists in DB or else not
     * @param cityId The id of the city
     * @return True if city already exists
     * @throws Exception
     */
    boolean isCityDownloaded(String cityId) throws Exception{

        String id = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String[] tableColumns = {COL_CITY_ID};
        String[] whereArgs = {cityId};

        // Each whereArgs entry is bound to the matching ? placeholder in order.
        Cursor cursor = db.query (
                CITIES_TABLE_NAME,
                tableColumns,
                COL_CITY_ID + "=?",
                whereArgs,
                null,
                null,
                null,
                null);

        if(cursor != null) {
            int results = cursor.getCount();

            // Only the first matching row is read, so extra rows with the same id do not change
            // the result.
            if (results > 0) {
                cursor.moveToFirst();

                int c = cursor.getColumnIndex(COL_CITY_ID);
                id = cursor.getString(c);

            }
        }
        // A missing row leaves id null, which makes the result false.
        return (id != null);

    }

    /**
     * Get City info by cityId from DB
     * @param cityId - Id of the city
     * @return City info as string
     * @throws Exception
     */
    String getCityInfo(String cityId) throws Exception{

        String info = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String[] tableColumns = {COL_CITY_INFO};
        String[] whereArgs = {cityId};

        Cursor cursor = db.query (
                CITIES_TABLE_NAME,
                tableColumns,
                COL_CITY_ID + "=?",
                whereArgs,
                null,
                null,
                null,
                null);

        if(cursor != null) {
            // moveToFirst on an empty cursor just returns false, and the count check below keeps
            // getString from reading a missing row.
            cursor.moveToFirst();
            int results = cursor.getCount();

            if (results > 0) {
                int c = cursor.getColumnIndex(COL_CITY_INFO);
                info = cursor.getString(c);
            }

        }

        // Null when the city was never stored; otherwise the JSON text of the first matching row.
        return info;

    }

    /**
     * Get All downloaded cities from DB.
     *
     * @return - List of cityIds and refer tour IDs, which has being purchased
     */
    HashMap<String, ArrayList<String>> getAllDownloadedCities(){

        // Keys are city ids; each value lists only that city's purchased tours and is empty when
        // none are purchased.
        HashMap<String, ArrayList<String>> toursAndCities = new HashMap<>();

        SQLiteDatabase db = null;
        try {

            db = this.getReadableDatabase();
            String[] tableColumns = {COL_CITY_ID, COL_CITY_INFO, COL_CITY_IS_PURCHASED};

            Cursor cursor = db.query (
                    CITIES_TABLE_NAME,
                    tableColumns,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            if(cursor != null) {
                int results = cursor.getCount();
                if (results > 0){
                    cursor.moveToFirst();

                    int id = cursor.getColumnIndex(COL_CITY_ID);

                    while (!cursor.isAfterLast()) {

                        String cityId = cursor.getString(id);
                        // Runs a second query per city while this cursor is still open; a repeated
                        // city id just overwrites its entry with the same list.
                        toursAndCities.put(cityId, getPurchasedToursIds(cityId));
                        cursor.moveToNext();

                    }

                }
            }


        } catch (Exception e) {
            // Any failure, including one inside getPurchasedToursIds, returns the cities collected
            // so far instead of throwing.
            return toursAndCities;
        } finally {

            // Runs on both the normal and the exception path, closing the database opened above.
            if(db != null){
                db.close();
            }
        }

        return toursAndCities;


    }

    /**
     * Add map points of the city to the DB
     * @param cityName The name of the city
     * @param countryName The name of the country
     * @param cityAllPointOfInterestToSave The map points as a string
     * @throws Exception
     */
    void addCityAllPois(String cityName, String countryName, String cityAllPointOfInterestToSave) throws Exception {

        // Unlike addCity and addTour, an existing entry for this city and country pair is kept and
        // the new data is dropped.
        if(isPoiDownloaded(cityName, countryName)) return;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_POI_CITY_NAME, cityName);
        values.put(COL_POI_COUNTRY_NAME, countryName);
        values.put(COL_POI_INFO, cityAllPointOfInterestToSave);

        db.insert(CITY_POI_TABLE_NAME, null, values);

        db.close();

    }

    /**
     * Get map points of the city from DB by cityName and countryName
     * @return The map points as string
     * @throws Exception
     */
    String getCityPoisInfo(String cityName, String countryName) throws Exception {

        String info = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String[] tableColumns = {COL_POI_INFO};
        String[] whereArgs = {cityName, countryName};

        // Both names must match exactly; SQLite's default text comparison is case-sensitive.
        Cursor cursor = db.query (
                CITY_POI_TABLE_NAME,
                tableColumns,
                COL_POI_CITY_NAME + "=? and " + COL_POI_COUNTRY_NAME + "=?",
                whereArgs,
                null,
                null,
                null,
                null);

        if(cursor != null) {
            cursor.moveToFirst();
            int results = cursor.getCount();

            if (results > 0) {
                int c = cursor.getColumnIndex(COL_POI_INFO);
                info = cursor.getString(c);
            }

        }

        // Null when this city and country pair has no stored points.
        return info;

    }

    /**
     * Add a tour to the Database
     * @param tourId The Id of the tour
     * @param tourInfo Tour info as String
     * @param isTourPurchased flag of purchase
     * @param cityId The Id of the city
     * @throws Exception
     */
    void addTour(String tourId, String tourInfo, boolean isTourPurchased, String cityId) throws Exception {

        // Same replace rule as addCity: a purchased tour stays untouched, while an unpurchased one
        // is removed and reinserted.
        if (isTourPurchased(tourId)) return;
        if (isTourDownloaded(tourId)) {
            removeTour(tourId);
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_TOUR_ID, tourId);
        values.put(COL_TOUR_INFO, tourInfo);
        values.put(COL_TOUR_IS_PURCHASED, isTourPurchased ? 1 : 0);
        // Links the tour to its city for getPurchasedToursIds; the value is stored as given,
        // without a lookup in the cities table.
        values.put(COL_TOUR_CITY_ID, cityId);

        db.insert(TOURS_TABLE_NAME, null, values);

        db.close();

    }

    /**
     * get tour from DB by id
     * @param tourId
     * @return tour as string
     * @throws Exception
     */
    String getTourInfo(String tourId) throws Exception{

        String info = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String[] tableColumns = {COL_TOUR_INFO};
        String[] whereArgs = {tourId};

        Cursor cursor = db.query (
                TOURS_TABLE_NAME,
                tableColumns,
                COL_TOUR_ID + "=?",
                whereArgs,
                null,
                null,
                null,
                null);

        if(cursor != null) {
            cursor.moveToFirst();
            int results = cursor.getCount();

            if (results > 0) {
                int c = cursor.getColumnIndex(COL_TOUR_INFO);
                info = cursor.getString(c);
            }

        }

        // Null when no tour row has this id.
        return info;

    }

    //Create Query
    private String createString(String tableName, String[] colName, String[] colType){

        // Each table gets an auto-incrementing _id key before the listed columns; for tours the
        // result is create table tours (_id integer primary key autoincrement, tourId text,
        // tourInfo text, isTourPurchased INTEGER, tourCityId TEXT);.
        String table = "create table " + tableName + " (_id integer primary key autoincrement, ";
        String col;
        // The loop runs over colName's length, so colType needs at least as many entries or
        // indexing throws.
        int j = colName.length;

        for (int i = 0; i < j; i++){

            col = colName[i] + " " + colType[i];
            table += col;
            // A comma goes only between columns, so none follows the last one before the closing
            // parenthesis.
            if(i < j - 1) table += ", ";

        }
        table +=  ");";

        return table;

    }
    
    /**
     * Same check as isCityDownloaded, run on the tours table: true when any row has this tour id.
     */
    private boolean isTourDownloaded(String tourId) throws Exception{

        String id = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String[] tableColumns = {COL_TOUR_ID};
        String[] whereArgs = {tourId};

        Cursor cursor = db.query (
                TOURS_TABLE_NAME,
                tableColumns,
                COL_TOUR_ID + "=?",
                whereArgs,
                null,
                null,
                null,
                null);

        if(cursor != null) {
            int results = cursor.getCount();

            if (results > 0) {
                cursor.moveToFirst();

                int c = cursor.getColumnIndex(COL_TOUR_ID);
                id = cursor.getString(c);

            }
        }
        return (id != null);

    }

    /**
     * Returns only tours whose flag is above zero, in cursor order, and an empty list when the
     * city has no tours.
     */
    private ArrayList<String> getPurchasedToursIds(String cityId) throws Exception{

        ArrayList<String> purchasedToursIds = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String[] tableColumns = {COL_TOUR_ID, COL_TOUR_IS_PURCHASED};
        String[] whereArgs = {cityId};

        Cursor cursor = db.query (
                TOURS_TABLE_NAME,
                tableColumns,
                COL_TOUR_CITY_ID + "=?",
                whereArgs,
                null,
                null,
                null,
                null);

        if(cursor != null) {
            int results = cursor.getCount();
            if (results > 0){
                cursor.moveToFirst();

                int id = cursor.getColumnIndex(COL_TOUR_ID);
                int purchased = cursor.getColumnIndex(COL_TOUR_IS_PURCHASED);

                while (!cursor.isAfterLast()) {

                    boolean isPurchased;
                    String tourId = cursor.getString(id);
                    // Any positive stored value counts as purchased, although addTour only writes
                    // 1 or 0.
                    isPurchased = (cursor.getInt(purchased) > 0);

                    if(isPurchased) purchasedToursIds.add(tourId);

                    cursor.moveToNext();
                }
            }
        }
        return purchasedToursIds;

    }
    
    /**
     * Deletes every row with this tour id and reports whether any existed.
     */
    private boolean removeTour(String tourId){

        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = COL_TOUR_ID + "=?";
        String[] whereArgs = {tourId};

        int raws = db.delete(TOURS_TABLE_NAME, whereClause, whereArgs);

        return (raws > 0);

    }
    
    /**
     * Reads only the first row for the id and returns false when the city is absent, so an absent
     * city and an unpurchased one look the same.
     */
    private boolean isCityPurchased(String cityId) throws Exception{

        SQLiteDatabase db = this.getReadableDatabase();
        String[] tableColumns = {COL_CITY_IS_PURCHASED};
        String[] whereArgs = {cityId};

        Cursor cursor = db.query (
                CITIES_TABLE_NAME,
                tableColumns,
                COL_CITY_ID + "=?",
                whereArgs,
                null,
                null,
                null,
                null);

        boolean isPurchased;

        if(cursor != null) {
            int results = cursor.getCount();

            if (results > 0) {
                cursor.moveToFirst();
                int purchased = cursor.getColumnIndex(COL_CITY_IS_PURCHASED);
                isPurchased = (cursor.getInt(purchased) > 0);

                return isPurchased;

            }
        }
        return false;

    }

    /**
     * Same check on the tours table; an absent tour also yields false.
     */
    private boolean isTourPurchased(String tourId) throws Exception{

        SQLiteDatabase db = this.getReadableDatabase();
        String[] tableColumns = {COL_TOUR_IS_PURCHASED};
        String[] whereArgs = {tourId};

        Cursor cursor = db.query (
                TOURS_TABLE_NAME,
                tableColumns,
                COL_TOUR_ID + "=?",
                whereArgs,
                null,
                null,
                null,
                null);

        boolean isPurchased;

        if(cursor != null) {
            int results = cursor.getCount();

            if (results > 0) {

                cursor.moveToFirst();
                int purchased = cursor.getColumnIndex(COL_TOUR_IS_PURCHASED);
                isPurchased = (cursor.getInt(purchased) > 0);

                return isPurchased;

            }
        }
        return false;

    }

    /**
     * Checks if a city and country poi already exists within database
     *
     * @param cityName    the city name
     * @param countryName the country name
     * @return true if a entry of city is already in database
     * @throws Exception
     */
    private boolean isPoiDownloaded(String cityName, String countryName) throws Exception {

        // Stays null unless a row matches both names, which gives false.
        String id = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String[] tableColumns = {COL_POI_CITY_NAME};
        String[] whereArgs = {cityName, countryName};

        Cursor cursor = db.query(
                CITY_POI_TABLE_NAME,
                tableColumns,
                COL_POI_CITY_NAME + "=? and " + COL_POI_COUNTRY_NAME + "=?",
                whereArgs,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            int results = cursor.getCount();

            if (results > 0) {
                cursor.moveToFirst();

                int c = cursor.getColumnIndex(COL_POI_CITY_NAME);
                id = cursor.getString(c);

            }
        }
        return (id != null);

    }
    
}
