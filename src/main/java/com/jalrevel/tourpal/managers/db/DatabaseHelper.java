/*
 * Opens the main app database tourpafli.db at schema version 4 through ORMLite. It creates twelve
 * tables on a fresh install and migrates older files step by step in onUpgrade. Most tables are
 * reached through getters that lazily build and cache a RuntimeExceptionDao, while
 * getTrippininSocialRankingsDaoEX returns a checked Dao that is used for raw SQL during upgrade.
 * close shuts the helper and nulls the cached DAO fields, so getters called afterwards build fresh
 * DAOs.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Feedback;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.PoiImage;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.TourGuide;
import com.jalrevel.tourpal.models.TransitPoi;
import com.jalrevel.tourpal.models.TrippininGallery;
import com.jalrevel.tourpal.models.TrippininPoi;
import com.jalrevel.tourpal.models.TrippininSocialRankings;
import com.jalrevel.tourpal.utils.Logger;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "tourpafli.db";
    /**
     * Raising this number makes Android call onUpgrade with the old and new values on the next
     * open. Each new step needs its own oldVersion block there.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Most of these fields come in pairs, a checked Dao and a RuntimeExceptionDao per model. The
     * getters below fill only the RuntimeExceptionDao fields, except for the social rankings
     * checked Dao.
     */
    private Dao<City, String> cityDao = null;
    private RuntimeExceptionDao<City, String> cityRuntimeDao = null;
    private RuntimeExceptionDao<City, String> cityRuntimeDao_new = null;

    private Dao<Feedback, String> feedbackDao = null;
    private RuntimeExceptionDao<Feedback, String> feedbackRuntimeDao = null;

    private Dao<AudioPoi, String> audioPoiDao = null;
    private RuntimeExceptionDao<AudioPoi, String> audioPoiRuntimeDao = null;

    private Dao<Tour, String> tourDao = null;
    private RuntimeExceptionDao<Tour, String> tourRuntimeDao = null;
    private RuntimeExceptionDao<Tour, String> tourRuntimeDao_new = null;

    private Dao<TourGuide, Integer> tourGuideDao = null;
    private RuntimeExceptionDao<TourGuide, Integer> tourGuideRuntimeDao = null;

    private Dao<TransitPoi, Integer> transitPoiDao = null;
    private RuntimeExceptionDao<TransitPoi, Integer> transitPoiRuntimeDao = null;

    private Dao<TrippininPoi, String> trippininPoiDao = null;
    private RuntimeExceptionDao<TrippininPoi, String> trippininPoiRuntimeDao = null;

    private Dao<TrippininGallery, Integer> trippininGalleryDao = null;
    private RuntimeExceptionDao<TrippininGallery, Integer> trippininGalleryRuntimeDao = null;

    private Dao<TrippininSocialRankings, Integer> trippininSocialRankingsDao = null;
    private RuntimeExceptionDao<TrippininSocialRankings, Integer> trippininSocialRankingsRuntimeDao = null;

    private Dao<PoiImage, Integer> poiImageDao = null;
    private RuntimeExceptionDao<PoiImage, Integer> poiImageRuntimeDao = null;

    private Dao<AdPoi, Integer> adPoiDao = null;
    private RuntimeExceptionDao<AdPoi, Integer> adPoiRuntimeDao = null;

    private Dao<MySaves, Integer> mySavesDao = null;
    private RuntimeExceptionDao<MySaves, Integer> mySavesRuntimeDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i("XXXX", "Database ÷ onCreate");
            TableUtils.createTable(connectionSource, City.class);
            TableUtils.createTable(connectionSource, Feedback.class);
            TableUtils.createTable(connectionSource, AudioPoi.class);
            TableUtils.createTable(connectionSource, PoiImage.class);
            TableUtils.createTable(connectionSource, Tour.class);
            TableUtils.createTable(connectionSource, TourGuide.class);
            TableUtils.createTable(connectionSource, TransitPoi.class);
            TableUtils.createTable(connectionSource, TrippininPoi.class);
            TableUtils.createTable(connectionSource, TrippininGallery.class);
            TableUtils.createTable(connectionSource, TrippininSocialRankings.class);
            TableUtils.createTable(connectionSource, AdPoi.class);
            TableUtils.createTable(connectionSource, MySaves.class);
            Log.i("XXXX", "Database ÷ onCreate Done");
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // The raw ALTER statements go through the checked Dao, whose executeRaw throws
        // SQLException, which this block catches. The second ALTER runs only if the first
        // succeeds.
        if (oldVersion < 3) {
            try {
                getTrippininSocialRankingsDaoEX().executeRaw("ALTER TABLE `trippinin_soc` ADD COLUMN rank INTEGER;");
                getTrippininSocialRankingsDaoEX().executeRaw("ALTER TABLE `trippinin_soc` ADD COLUMN total INTEGER;");
            } catch (SQLException e) {
                Logger.logException(e.toString());
            }
        }

        if (oldVersion < 4) {

            try {
                // createTableIfNotExists lets this step run against a file that already has either
                // table without failing.
                TableUtils.createTableIfNotExists(connectionSource, MySaves.class);
                TableUtils.createTableIfNotExists(connectionSource, AdPoi.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns the checked Dao, built once and then cached. Unlike the other getters, it declares
     * SQLException, which getDao may throw.
     */
    public Dao<TrippininSocialRankings, Integer> getTrippininSocialRankingsDaoEX() throws SQLException {
        if (trippininSocialRankingsDao == null) {
            trippininSocialRankingsDao = getDao(TrippininSocialRankings.class);
        }
        return trippininSocialRankingsDao;
    }

    /**
     * Each RuntimeExceptionDao getter builds its DAO on the first call and reuses it until close
     * clears the field. The wrapper turns SQLExceptions into RuntimeExceptions.
     */
    public RuntimeExceptionDao<City, String> getCityDao() {

        if (cityRuntimeDao == null) {
            cityRuntimeDao = getRuntimeExceptionDao(City.class);
        }
        return cityRuntimeDao;
    }

    public RuntimeExceptionDao<Feedback, String> getFeedbackDao() {

        if (feedbackRuntimeDao == null) {
            feedbackRuntimeDao = getRuntimeExceptionDao(Feedback.class);
        }
        return feedbackRuntimeDao;
    }

    public RuntimeExceptionDao<Tour, String> getTourDao() {

        if (tourRuntimeDao == null) {
            tourRuntimeDao = getRuntimeExceptionDao(Tour.class);
        }
        return tourRuntimeDao;
    }

    public RuntimeExceptionDao<TourGuide, Integer> getTourGuideDao() {

        if (tourGuideRuntimeDao == null) {
            tourGuideRuntimeDao = getRuntimeExceptionDao(TourGuide.class);
        }
        return tourGuideRuntimeDao;
    }

    public RuntimeExceptionDao<TransitPoi, Integer> getTransitPoiDao() {

        if (transitPoiRuntimeDao == null) {
            transitPoiRuntimeDao = getRuntimeExceptionDao(TransitPoi.class);
        }
        return transitPoiRuntimeDao;
    }

    public RuntimeExceptionDao<TrippininPoi, String> getTrippininPoiDao() {

        if (trippininPoiRuntimeDao == null) {
            trippininPoiRuntimeDao = getRuntimeExceptionDao(TrippininPoi.class);
        }
        return trippininPoiRuntimeDao;
    }

    public RuntimeExceptionDao<TrippininSocialRankings, Integer> getTrippininSocialRankingsDao() {

        if (trippininSocialRankingsRuntimeDao == null) {
            trippininSocialRankingsRuntimeDao = getRuntimeExceptionDao(TrippininSocialRankings.class);
        }
        return trippininSocialRankingsRuntimeDao;
    }

    public RuntimeExceptionDao<PoiImage, Integer> getPoiImageDao() {

        if (poiImageRuntimeDao == null) {
            poiImageRuntimeDao = getRuntimeExceptionDao(PoiImage.class);
        }
        return poiImageRuntimeDao;
    }

    public RuntimeExceptionDao<AdPoi, Integer> getAdPoiDao() {

        if (adPoiRuntimeDao == null) {
            adPoiRuntimeDao = getRuntimeExceptionDao(AdPoi.class);
        }
        return adPoiRuntimeDao;
    }

    public RuntimeExceptionDao<MySaves, Integer> getMySavesDao() {

        if (mySavesRuntimeDao == null) {
            mySavesRuntimeDao = getRuntimeExceptionDao(MySaves.class);
        }
        return mySavesRuntimeDao;
    }

    /**
     * Fills its own field, separate from cityRuntimeDao, but for the same City class and table.
     */
    public RuntimeExceptionDao<City, String> getCityDaoV2() {

        if (cityRuntimeDao_new == null) {
            cityRuntimeDao_new = getRuntimeExceptionDao(City.class);
        }
        return cityRuntimeDao_new;
    }

    /**
     * Like getCityDaoV2, this keeps a second cached field for the Tour class alongside
     * tourRuntimeDao.
     */
    public RuntimeExceptionDao<Tour, String> getTourDaoV2() {

        if (tourRuntimeDao_new == null) {
            tourRuntimeDao_new = getRuntimeExceptionDao(Tour.class);
        }
        return tourRuntimeDao_new;
    }

    public RuntimeExceptionDao<AudioPoi, String> getAudioPoiDao() {

        if (audioPoiRuntimeDao == null) {
            audioPoiRuntimeDao = getRuntimeExceptionDao(AudioPoi.class);
        }
        return audioPoiRuntimeDao;
    }

    @Override
    public void close() {
        super.close();
        cityDao = null;
        feedbackDao = null;
        audioPoiDao = null;
        tourDao = null;
        tourGuideDao = null;
        transitPoiDao = null;
        trippininPoiDao = null;
        trippininGalleryDao = null;
        trippininSocialRankingsDao = null;
        poiImageDao = null;
        adPoiDao = null;
        mySavesDao = null;

        cityRuntimeDao = null;
        feedbackRuntimeDao = null;
        audioPoiRuntimeDao = null;
        tourRuntimeDao = null;
        tourGuideRuntimeDao = null;
        transitPoiRuntimeDao = null;
        trippininPoiRuntimeDao = null;
        trippininGalleryRuntimeDao = null;
        trippininSocialRankingsRuntimeDao = null;
        poiImageRuntimeDao = null;
        adPoiRuntimeDao = null;
        mySavesRuntimeDao = null;
        tourRuntimeDao_new = null;
        cityRuntimeDao_new = null;
    }
}
