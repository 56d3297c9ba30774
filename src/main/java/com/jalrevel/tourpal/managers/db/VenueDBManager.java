/*
 * Caches venue data in a local database through a VenueDbHelper: venue lists per city and
 * category, single venues, and venue images. Callers take the single instance from getInstance and
 * call initialize with a Context before anything else. Venue and Venues objects are serialized
 * with Gson into a response column. Each save method either writes the whole row with
 * createOrUpdate or, when its flag is set, rewrites only some columns of rows matching venueId.
 * isDbContains runs a presence check against one of the three tables, chosen by the int constants.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;

import com.ralrarix.foursquareapi.model.Venue;
import com.ralrarix.foursquareapi.model.Venues;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalrevel.tourpal.models.VenueImageTable;
import com.jalrevel.tourpal.models.VenueTable;
import com.jalrevel.tourpal.models.VenuesTable;
import com.jalrevel.tourpal.utils.Logger;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VenueDBManager {

    /**
     * Selectors for isDbContains; each value picks which DAO and table the lookup runs against.
     */
    public static final int VENUES_TABLE = 0;
    public static final int VENUE_TABLE = 1;
    public static final int VENUE_IMAGE_TABLE = 2;

    private static VenueDBManager instance;
    private VenueDbHelper dbHelper;
    private Logger logger = new Logger(VenueDBManager.class.getName());

    private VenueDBManager() {
    }

    public static VenueDBManager getInstance() {

        if (instance == null) {
            instance = new VenueDBManager();
        }
        return instance;
    }

    public void initialize(Context mContext) {
        dbHelper = new VenueDbHelper(mContext);
    }

    /**
     * Filters on both cityId and catName; returns null when the query throws and a possibly empty
     * list otherwise.
     */
    public List<VenuesTable> getVenuesByCityAndCat( String cityId, String catName) {
        QueryBuilder<VenuesTable, String> qb = dbHelper.getVenuesDao().queryBuilder();
        List<VenuesTable> venuesTables = null;
        try {
            qb.where().eq("cityId", cityId).and().eq("catName", catName);
            venuesTables = dbHelper.getVenuesDao().query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return venuesTables;
    }

    /**
     * First row with the given venueId, or null when none exist or the query throws.
     */
    public VenueImageTable getVenueImage(String venueId) {
        QueryBuilder<VenueImageTable, String> qb = dbHelper.getVenueImageDao().queryBuilder();
        VenueImageTable venueImageTable = null;
        try {
            qb.where().eq("venueId", venueId);
            List<VenueImageTable> venuesTables = dbHelper.getVenueImageDao().query(qb.prepare());
            if(venuesTables.size() > 0) {
                venueImageTable = venuesTables.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return venueImageTable;
    }

    /**
     * Day_month_year followed by 24-hour time, in the device's default time zone; a new formatter
     * is built on each call.
     */
    private static String getCurrentTimeStamp() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd_MM_yyyy HH:mm:ss");
        Date now = new Date();
        String strDate = sdfDate.format(now);

        return strDate;
    }


    /**
     * Builds a VenuesTable row from venues, with the whole object as Gson JSON and the current
     * time as date. With isDupl set, only response and date are rewritten on rows whose venueId
     * matches, so cityId and catName stay as stored; otherwise createOrUpdate writes the full row.
     * A null cityId or venues does nothing.
     */
    public void saveVenuesOrUpdate( String cityId, Venues venues, boolean isDupl){
        Gson localGson = new Gson();

        if(cityId != null && venues != null )
        {
            try
            {
                VenuesTable venuesTable = new VenuesTable();
                    String catName = venues.getCategoryName();
                    String response = localGson.toJson(venues);
                    String date = getCurrentTimeStamp();
                    String venueId = venues.getId();
                    venuesTable.setVenueId(venueId);
                    venuesTable.setCityId(cityId);
                    venuesTable.setCatName(catName);
                    venuesTable.setResponse(response);
                    venuesTable.setDate(date);
                // When isDupl is true and no row has this venueId yet, the update touches zero
                // rows and nothing is stored.
                if(isDupl) {
                    updateVenues(venuesTable);
                }else {
                    dbHelper.getVenuesDao().createOrUpdate(venuesTable);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same path as saveVenuesOrUpdate for a single Venue, but no date is set: condition picks a
     * response-only update over a full createOrUpdate.
     */
    public void saveVenueOrUpdate(String cityId, Venue venue, boolean condition){
        Gson localGson = new Gson();

        if(cityId != null && venue != null) {
            try{
                VenueTable venueTable = new VenueTable();
                String venueId = venue.getId();
                String catName = venue.getCategoryName();
                String response = localGson.toJson(venue);

                venueTable.setVenueId(venueId);
                venueTable.setCatName(catName);
                venueTable.setResponse(response);
                venueTable.setCityId(cityId);

                if(condition) {
                   updateVenue(venueTable);
                }else {
                    dbHelper.getVenueDao().createOrUpdate(venueTable);
                }
            }
            catch(Exception e){
                // The venue id is logged and the exception is only printed, so the caller gets no
                // failure signal.
                logger.showLog("save venue error: venueId is "+venue.getId());
                e.printStackTrace();
            }
        }
    }

    /**
     * Not inside a try, so a runtime exception from the DAO reaches the caller.
     */
    public void saveVenueImage(VenueImageTable venueImageTable){
        dbHelper.getVenueImageDao().createOrUpdate(venueImageTable);
    }


    /**
     * Rewrites response and date on every row with this venueId; a SQLException is only printed.
     */
    private void updateVenues(VenuesTable venuesTable) {
        UpdateBuilder<VenuesTable, String> updateBuilder = null;
        try {
            updateBuilder = dbHelper.getVenuesDao().updateBuilder();
            updateBuilder.where().eq("venueId", venuesTable.getVenueId());
            updateBuilder.updateColumnValue("response", venuesTable.getResponse());
            updateBuilder.updateColumnValue("date", venuesTable.getDate());
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    /**
     * Only the response column is rewritten; catName and cityId keep their stored values.
     */
    private void updateVenue(VenueTable table)
    {
        UpdateBuilder<VenueTable, String> updateBuilder = null;
        try {
            updateBuilder = dbHelper.getVenueDao().updateBuilder();
            updateBuilder.where().eq("venueId", table.getVenueId());
            updateBuilder.updateColumnValue("response", table.getResponse());
            updateBuilder.update();
        }catch (SQLException e){
            e.printStackTrace();
        }
    }
    //Universal query

    public boolean isDbContains(String AttrSrc, String AttrDst, Integer nameTable){
        // Runs eq(AttrSrc, AttrDst) on the table picked by nameTable, with AttrSrc used as the
        // column name. It returns false only when the query succeeds with an empty list; a match,
        // a value outside the three constants, a null list or any exception, including unboxing a
        // null nameTable, all give true. Example: isDbContains("venueId", "v1", VENUE_TABLE) with
        // no such row returns false.
        try {
            switch (nameTable){
                case VENUES_TABLE:
                    QueryBuilder<VenuesTable, String> VenuesQueryBuilder = dbHelper.getVenuesDao().queryBuilder();
                    VenuesQueryBuilder.where().eq(AttrSrc,AttrDst);
                    List<VenuesTable> venuesTables = dbHelper.getVenuesDao().query(VenuesQueryBuilder.prepare());
                    if(venuesTables != null && venuesTables.isEmpty()){
                        return false;
                    }
                    break;

                case VENUE_TABLE:
                    QueryBuilder<VenueTable, String> VenueQueryBuilder = dbHelper.getVenueDao().queryBuilder();
                    VenueQueryBuilder.where().eq(AttrSrc,AttrDst);
                    List<VenueTable> venueTables = dbHelper.getVenueDao().query(VenueQueryBuilder.prepare());
                    if(venueTables != null && venueTables.isEmpty()){
                        return false;
                    }
                    break;

                case VENUE_IMAGE_TABLE:
                    QueryBuilder<VenueImageTable, String> ImageQueryBuilder = dbHelper.getVenueImageDao().queryBuilder();
                    ImageQueryBuilder.where().eq(AttrSrc,AttrDst);
                    List<VenueImageTable> imageTables = dbHelper.getVenueImageDao().query(ImageQueryBuilder.prepare());
                    if(imageTables != null && imageTables.isEmpty()){
                        return false;
                    }
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

}
