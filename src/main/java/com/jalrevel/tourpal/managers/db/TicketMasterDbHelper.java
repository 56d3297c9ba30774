/*
 * Opens the SQLite file ticketmaster.db through ORMLite and creates the CityEvent and EventData
 * tables when the database is first created. Each DAO is built on the first call to its getter and
 * cached; close clears both so later getter calls build new ones. Being RuntimeExceptionDaos, they
 * rethrow database errors as unchecked exceptions rather than SQLException.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrevel.tourpal.models.CityEvent;
import com.jalrevel.tourpal.models.EventData;

import java.sql.SQLException;

public class TicketMasterDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ticketmaster.db";
    /**
     * onUpgrade does nothing, so raising this value leaves existing tables and rows as they are.
     */
    private static final int DATABASE_VERSION = 1;

    private RuntimeExceptionDao<CityEvent, String> cityEventsDao;
    private RuntimeExceptionDao<EventData, String> eventDataDao;

    public TicketMasterDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.i("***-"+"TicketMasterDB"+"***", "Database - onCreate");

        // Tables are created in order; if the first fails, the second is skipped and the error is
        // only logged.
        try {
            TableUtils.createTable(connectionSource, CityEvent.class);
            TableUtils.createTable(connectionSource, EventData.class);
        } catch (SQLException e) {
            Log.e(VenueDbHelper.class.getName(), "Can't create database", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public RuntimeExceptionDao<CityEvent, String> getCityEventsDao() {
        if (cityEventsDao == null) {
            cityEventsDao = getRuntimeExceptionDao(CityEvent.class);
        }
        return cityEventsDao;
    }

    public RuntimeExceptionDao<EventData, String> getEventDataDao() {
        if (eventDataDao == null) {
            eventDataDao = getRuntimeExceptionDao(EventData.class);
        }
        return eventDataDao;
    }

    /**
     * Drops the cached DAOs after closing so the getters rebuild them on next use.
     */
    @Override
    public void close() {
        super.close();
        cityEventsDao = null;
        eventDataDao = null;
    }
}
