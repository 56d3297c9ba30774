/*
 * Reads and writes CityEvent and EventData rows through a TicketMasterDbHelper held by one shared
 * instance. initialize must be called with a Context before any other method, because each one
 * dereferences dbHelper. Queries filter on the cityId or eventId column, and saves use
 * createOrUpdate, so saving an object whose id already exists replaces that row. The read and
 * delete methods catch exceptions and return null or false, while the save methods let the DAO's
 * unchecked exceptions reach the caller.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.jalrevel.tourpal.models.CityEvent;
import com.jalrevel.tourpal.models.EventData;
import com.jalrevel.tourpal.utils.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TicketMasterDbManager {

    private static TicketMasterDbManager instance;
    private TicketMasterDbHelper dbHelper;
    private Logger logger = new Logger(TicketMasterDbManager.class.getSimpleName());

    public static TicketMasterDbManager getInstance() {
        if (instance == null) {
            instance = new TicketMasterDbManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        dbHelper = new TicketMasterDbHelper(context);
    }

    /**
     * Catches all exceptions, so a runtime database error also yields null instead of throwing.
     */
    public ArrayList<CityEvent> getCityEvents() {
        try {
            List<CityEvent> list = dbHelper.getCityEventsDao().queryForAll();
            return new ArrayList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns only the first matching row, or null when none match. Only SQLException, from
     * building the where clause or prepare, is caught; the DAO's query call throws unchecked
     * exceptions, which pass through.
     */
    public CityEvent getCityEvent(String cityId) {
        logger.showLog("getCityEvent: cityId is "+cityId);
        CityEvent cityEvent = null;
        QueryBuilder<CityEvent, String> qb = dbHelper.getCityEventsDao().queryBuilder();
        try
        {
            qb.where().eq("cityId", cityId);
            List<CityEvent> eventList = dbHelper.getCityEventsDao().query(qb.prepare());
            if(eventList.size()>0){
                logger.showLog("cityEvent for cityId: + "+cityId+" returned successfully");
                cityEvent = eventList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cityEvent;
    }

    /**
     * Returns the DAO's list, possibly empty; null only when the where clause or prepare throws
     * SQLException. The success log line runs whether or not rows were found.
     */
    public List<EventData> getEventsData(String cityId) {
        logger.showLog("getEventsData: cityId is "+cityId);
        List<EventData> eventDataList = null;
        QueryBuilder<EventData, String> qb = dbHelper.getEventDataDao().queryBuilder();
        try
        {
            qb.where().eq("cityId", cityId);
            eventDataList = dbHelper.getEventDataDao().query(qb.prepare());
            logger.showLog("eventDataList for cityId: + "+cityId+" returned successfully");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return eventDataList;
    }

    /**
     * Same query as getCityEvent, but it only reports whether at least one row matched.
     */
    public boolean isCityEventExists(String cityId) {
        boolean isExists = false;
        QueryBuilder<CityEvent, String> qb = dbHelper.getCityEventsDao().queryBuilder();
        try
        {
            qb.where().eq("cityId", cityId);
            List<CityEvent> eventList = dbHelper.getCityEventsDao().query(qb.prepare());
            if(eventList.size()>0){
                logger.showLog("CityEvent for cityId: " + cityId + " exists");
                isExists = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isExists;
    }

    /**
     * Checks the eventId column of the EventData table for at least one row.
     */
    public boolean isEventDataExists(String eventId) {
        boolean isExists = false;
        QueryBuilder<EventData, String> qb = dbHelper.getEventDataDao().queryBuilder();
        try
        {
            qb.where().eq("eventId", eventId);
            List<EventData> eventData = dbHelper.getEventDataDao().query(qb.prepare());
            if(eventData.size()>0){
                logger.showLog("EventData for eventId: " + eventId + " exists");
                isExists = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isExists;
    }

    /**
     * Not wrapped in try, so a database failure reaches the caller as a runtime exception and the
     * log line is skipped.
     */
    public void saveCityEvent(CityEvent cityEvent){
        dbHelper.getCityEventsDao().createOrUpdate(cityEvent);
        logger.showLog("CityEvent saved successfully");
    }

    public void saveEventData(EventData eventData){
        dbHelper.getEventDataDao().createOrUpdate(eventData);
        logger.showLog("EventData saved successfully");
    }

    /**
     * Deletes by the EventData id field; true only when at least one row was removed, and any
     * exception gives false.
     */
    public boolean deleteEvent(String eventId){
        boolean result = false;

        try {
            int rowsCnt = dbHelper.getEventDataDao().deleteById(eventId);
            if(rowsCnt > 0){
                result = true;
            }
            if(result){
                logger.showLog("eventId: "+eventId+" was deleted successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * deleteById matches the CityEvent id field, so a row is removed only when that field holds
     * the given cityId value.
     */
    public boolean deleteCityEvent(String cityId){
        boolean result = false;
        try {
            int rowsCnt = dbHelper.getCityEventsDao().deleteById(cityId);
            if(rowsCnt > 0){
                result = true;
            }
            if(result){
                logger.showLog("cityId: "+cityId+" was deleted successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
