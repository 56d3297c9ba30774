/*
 * Opens the SQLite file CustomTours.db at schema version 1 through ORMLite and, when the file is
 * first created, builds four tables from the annotated model classes. Callers reach each table
 * through a getter that builds its RuntimeExceptionDao on first use and then returns the cached
 * instance, so SQL errors surface as unchecked exceptions rather than checked ones.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrevel.tourpal.models.smart.CustomRouteTable;
import com.jalrevel.tourpal.models.smart.CustomSiteInfo;
import com.jalrevel.tourpal.models.smart.TourDetailsTable;
import com.jalrevel.tourpal.models.smart.TourPoiTable;

import java.sql.SQLException;

public class CustomTourDbHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "CustomTours.db";
	private static final int DATABASE_VERSION = 1;
	private RuntimeExceptionDao<TourDetailsTable, String> tourDetailsDao = null;
	private RuntimeExceptionDao<TourPoiTable, String> tourPoiDao = null;
	private RuntimeExceptionDao<CustomSiteInfo, String> customSiteDao = null;
	private RuntimeExceptionDao<CustomRouteTable, String> customRouteDao = null;

	public CustomTourDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		Log.i("***CustomTours***", "Database - onCreate");
		try {
			TableUtils.createTable(connectionSource, TourDetailsTable.class);
			TableUtils.createTable(connectionSource, TourPoiTable.class);
			TableUtils.createTable(connectionSource, CustomSiteInfo.class);
			TableUtils.createTable(connectionSource, CustomRouteTable.class);
		} catch (SQLException e) {
			Log.e(CustomTourDbHelper.class.getName(), "Can't create database", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/**
	 * Each DAO getter follows the same lazy pattern: the field starts null, is filled on the first
	 * call and is reused afterwards, so repeated calls return the same object.
	 */
	public RuntimeExceptionDao<TourDetailsTable, String> getTourDetailsDao() {

		if (tourDetailsDao == null) {
			tourDetailsDao = getRuntimeExceptionDao(TourDetailsTable.class);
		}
		return tourDetailsDao;
	}

	public RuntimeExceptionDao<TourPoiTable, String> getTourPoiDao() {

		if (tourPoiDao == null) {
			tourPoiDao = getRuntimeExceptionDao(TourPoiTable.class);
		}
		return tourPoiDao;
	}

	public RuntimeExceptionDao<CustomSiteInfo, String> getCustomSiteDao() {

		if (customSiteDao == null) {
			customSiteDao = getRuntimeExceptionDao(CustomSiteInfo.class);
		}
		return customSiteDao;
	}

	public RuntimeExceptionDao<CustomRouteTable, String> getCustomRouteDao() {

		if (customRouteDao == null) {
			customRouteDao = getRuntimeExceptionDao(CustomRouteTable.class);
		}
		return customRouteDao;
	}
}
