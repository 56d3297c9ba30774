/*
 * Opens the SQLite file venuesdata.db through ORMLite and creates the VenuesTable, VenueTable and
 * VenueImageTable tables when the database is first created. Each of the three
 * RuntimeExceptionDaos is built on the first call to its getter and cached until close clears it.
 * Database errors from these DAOs surface as unchecked exceptions rather than SQLException.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrevel.tourpal.models.VenueImageTable;
import com.jalrevel.tourpal.models.VenueTable;
import com.jalrevel.tourpal.models.VenuesTable;

import java.sql.SQLException;

public class VenueDbHelper extends OrmLiteSqliteOpenHelper{

    private static final String DATABASE_NAME = "venuesdata.db";
    /**
     * onUpgrade is empty, so raising this value leaves existing tables and data unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private RuntimeExceptionDao<VenuesTable, String> venuesDao;
    private RuntimeExceptionDao<VenueTable, String> venueDao;
    private RuntimeExceptionDao<VenueImageTable, String> venueImageDao;

    public VenueDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.i("***-"+"VenuesDB"+"***", "Database - onCreate");

        // Tables are created in order; a failure skips the remaining ones and is only logged.
        try {
           TableUtils.createTable(connectionSource, VenuesTable.class);
           TableUtils.createTable(connectionSource, VenueTable.class);
           TableUtils.createTable(connectionSource, VenueImageTable.class);

        } catch (SQLException e) {
            Log.e(VenueDbHelper.class.getName(), "Can't create database", e);
            e.printStackTrace();
        }
    }

    /**
     * Android calls this when DATABASE_VERSION is higher than the stored version; it changes
     * nothing here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * getRuntimeExceptionDao is called once per helper lifetime; later calls reuse the cached DAO
     * until close.
     */
    public RuntimeExceptionDao<VenuesTable, String> getVenuesDao() {
        if (venuesDao == null) {
            venuesDao = getRuntimeExceptionDao(VenuesTable.class);
        }
        return venuesDao;
    }

    public RuntimeExceptionDao<VenueTable, String> getVenueDao() {
        if (venueDao == null) {
            venueDao = getRuntimeExceptionDao(VenueTable.class);
        }
        return venueDao;
    }

    public RuntimeExceptionDao<VenueImageTable, String> getVenueImageDao() {
        if (venueImageDao == null) {
            venueImageDao = getRuntimeExceptionDao(VenueImageTable.class);
        }
        return venueImageDao;
    }

    /**
     * Drops the cached DAOs after closing so each getter builds a new one on next use.
     */
    @Override
    public void close() {
        super.close();
        venuesDao = null;
        venueDao = null;
        venueImageDao = null;
    }
}
