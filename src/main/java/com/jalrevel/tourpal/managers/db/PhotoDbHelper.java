/*
 * Creates and opens the TourPhoto.db database, which holds two ORMLite tables for photos and city
 * photos, and hands out cached DAOs for them. onCreate builds both tables when the file is first
 * created and logs creation errors instead of throwing them. onUpgrade does nothing, so raising
 * the version changes no tables. close shuts the helper and clears the cached photos DAO.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrevel.tourpal.models.CityPhotos;
import com.jalrevel.tourpal.models.Photos;

import java.sql.SQLException;

public class PhotoDbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this only calls the empty onUpgrade, so any schema change needs code there.
     */
    private static final int DB_VER = 1;
    private static final String DB_NAME = "TourPhoto.db";
    
    public PhotoDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.i("DBX", "PhotoDbHelper -> onCreate");
        try {
            //Create tables
            TableUtils.createTable(connectionSource, Photos.class);
            TableUtils.createTable(connectionSource, CityPhotos.class);
        } catch (SQLException e) {
            Log.i("DBX", "Error: " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
    }

    @Override
    public void close() {
        super.close();
        // A later getPhotosDao call then fetches a fresh DAO.
        photosDao = null;
    }
    
    private RuntimeExceptionDao<Photos, String> photosDao = null;
    private RuntimeExceptionDao<CityPhotos, String> cityPhotosDao = null;
    
    /**
     * Created on the first call and reused after that.
     */
    public RuntimeExceptionDao<Photos, String> getPhotosDao() throws SQLException {
        if (photosDao == null) {
        	photosDao = getRuntimeExceptionDao(Photos.class);
        }
        return photosDao;
    }
    
    public RuntimeExceptionDao<CityPhotos, String> getCityPhotosDao() throws SQLException {
        if (cityPhotosDao == null) {
        	cityPhotosDao = getRuntimeExceptionDao(CityPhotos.class);
        }
        return cityPhotosDao;
    }

}
