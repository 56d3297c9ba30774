/*
 * Stores custom tours in the CustomTourDbHelper database as JSON text. Each save method turns a
 * model object into JSON with Gson and writes it with createOrUpdate, and each read method queries
 * rows by tourId and parses the JSON back. One shared instance comes from getInstance, and
 * initialize must run with a Context before any other call, since every method dereferences
 * dbHelper. Errors are caught and printed, so reads return null and saves do nothing on failure,
 * and no exception reaches the caller.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalrevel.tourpal.models.smart.CustomRoute;
import com.jalrevel.tourpal.models.smart.CustomRoutePoi;
import com.jalrevel.tourpal.models.smart.CustomRouteTable;
import com.jalrevel.tourpal.models.smart.CustomSiteInfo;
import com.jalrevel.tourpal.models.smart.SiteInfo;
import com.jalrevel.tourpal.models.smart.SitePoi;
import com.jalrevel.tourpal.models.smart.TourDetailsTable;
import com.jalrevel.tourpal.models.smart.TourInfo;
import com.jalrevel.tourpal.models.smart.TourPoi;
import com.jalrevel.tourpal.models.smart.TourPoiTable;
import com.jalrevel.tourpal.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomTourDbManager {

	/**
	 * Created lazily by getInstance. The helper inside it stays null until initialize is called.
	 */
	private static CustomTourDbManager instance;
	private CustomTourDbHelper dbHelper;
	private Logger logger;

	public CustomTourDbManager() {
		super();
		logger = new Logger(CustomTourDbManager.class.getName());
	}

	public static CustomTourDbManager getInstance() {
		if (instance == null) {
			instance = new CustomTourDbManager();
		}
		return instance;
	}

	/**
	 * Each call builds a new helper and replaces the earlier one. The Context is only passed on to
	 * the helper's constructor.
	 */
	public void initialize(Context context) {
		dbHelper = new CustomTourDbHelper(context);
	}

	/**
	 * Returns null, not an empty list, when no row matches tourId or when the query or parsing
	 * fails. Otherwise it returns one TourPoi per row, parsed from the row's JSON, in query order.
	 */
	public List<TourPoi> getTourPois(String tourId) {

		List<TourPoi> tourPois = null;
		try {
			QueryBuilder<TourPoiTable, String> builder = dbHelper.getTourPoiDao().queryBuilder();
			builder.where().eq("tourId", tourId);
			List<TourPoiTable> toursTableList = dbHelper.getTourPoiDao().query(builder.prepare());
			if (toursTableList != null && !toursTableList.isEmpty()) {
				tourPois = new ArrayList<TourPoi>();
				Gson gson = new Gson();
				for (TourPoiTable table : toursTableList) {
					TourPoi tour = gson.fromJson(table.getTourPoiInfo(), TourPoi.class);
					tourPois.add(tour);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tourPois;
	}

	/**
	 * Each matching row's sitePois column holds a JSON array of SitePoi. The array is parsed and
	 * appended to a list, and one SiteInfo carrying the requested tourId is added per row. Returns
	 * null when nothing matches or an error occurs.
	 */
	public List<SiteInfo> getSiteInfo(String tourId) {

		List<SiteInfo> sitePois = null;
		try {
			QueryBuilder<CustomSiteInfo, String> builder = dbHelper.getCustomSiteDao().queryBuilder();
			builder.where().eq("tourId", tourId);
			List<CustomSiteInfo> customSiteInfoList = dbHelper.getCustomSiteDao().query(builder.prepare());
			if (customSiteInfoList != null && !customSiteInfoList.isEmpty()) {
				List<SitePoi> sitePoiList = new ArrayList<SitePoi>();
				sitePois = new ArrayList<SiteInfo>();
				Gson gson = new Gson();
				for (CustomSiteInfo customSite : customSiteInfoList) {
					SitePoi[] SitePoiArray = gson.fromJson(customSite.getSitePois(), SitePoi[].class);
					Collections.addAll(sitePoiList, SitePoiArray);

					SiteInfo sitePoi = new SiteInfo();
					sitePoi.setTourId(tourId);
					sitePoi.setSitePois(sitePoiList);

					sitePois.add(sitePoi);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sitePois;
	}

	/**
	 * Same shape as getSiteInfo, but for routes: each row's JSON array of CustomRoutePoi is
	 * parsed, and each CustomRoute takes its tourId from the row itself. Returns null when nothing
	 * matches or an error occurs.
	 */
	public List<CustomRoute> getCustomRoutes(String tourId) {

		List<CustomRoute> routePois = null;
		try {
			QueryBuilder<CustomRouteTable, String> builder = dbHelper.getCustomRouteDao().queryBuilder();
			builder.where().eq("tourId", tourId);
			List<CustomRouteTable> customRouteTablesList = dbHelper.getCustomRouteDao().query(builder.prepare());
			if (customRouteTablesList != null && !customRouteTablesList.isEmpty()) {
				List<CustomRoutePoi> customRoutePoiList = new ArrayList<CustomRoutePoi>();
				routePois = new ArrayList<CustomRoute>();
				Gson gson = new Gson();
				for (CustomRouteTable customRouteTable : customRouteTablesList) {
					CustomRoutePoi[] customRoutePoiArray = gson.fromJson(customRouteTable.getCustomRoutePois(), CustomRoutePoi[].class);
					Collections.addAll(customRoutePoiList, customRoutePoiArray);

					CustomRoute customRoute = new CustomRoute();
					customRoute.setTourId(customRouteTable.getTourId());
					customRoute.setCustomRoutePois(customRoutePoiList);

					routePois.add(customRoute);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return routePois;
	}

	/**
	 * columnName goes straight into the where clause, so it must name a column of the
	 * TourDetailsTable table. The result can be an empty list when nothing matches, or null on
	 * error.
	 */
	public List<TourDetailsTable> getTourDetails(String columnName, String columnValue) {

		List<TourDetailsTable> toursList = null;
		try {
			QueryBuilder<TourDetailsTable, String> builder = dbHelper.getTourDetailsDao().queryBuilder();
			builder.where().eq(columnName, columnValue);
			toursList = dbHelper.getTourDetailsDao().query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toursList;
	}

	/**
	 * The row's tourId comes from the first entry of getTourPoiInfo, while the whole TourPoi is
	 * stored as JSON. An empty or null list throws, the exception is caught, and nothing is saved.
	 */
	public void saveTourPoi(TourPoi tourPoi) {
		try {
			TourPoiTable tourPoiTable = new TourPoiTable();
			tourPoiTable.setTourId(tourPoi.getTourPoiInfo().get(0).getTourId());
			Gson gson = new Gson();
			String trPoi = gson.toJson(tourPoi);
			tourPoiTable.setTourPoiInfo(trPoi);
			dbHelper.getTourPoiDao().createOrUpdate(tourPoiTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<TourDetailsTable> getTourDetails() {

		List<TourDetailsTable> toursList = null;
		try {
			toursList = dbHelper.getTourDetailsDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toursList;
	}

	/**
	 * tourId and cityId are copied into their own columns so rows can be filtered by them, for
	 * example through getTourDetails(columnName, columnValue). The full TourInfo is kept as JSON.
	 */
	public void saveTourDetails(TourInfo tourInfo) {
		try {
			TourDetailsTable tourDetailsTable = new TourDetailsTable();
			tourDetailsTable.setTourId(tourInfo.getTourId());
			tourDetailsTable.setCityId(tourInfo.getCityId());
			Gson gson = new Gson();
			String trInfo = gson.toJson(tourInfo);
			tourDetailsTable.setTourInfo(trInfo);
			dbHelper.getTourDetailsDao().createOrUpdate(tourDetailsTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the POI list is serialized. The tourId goes into its own column, which getSiteInfo
	 * filters on, and the outcome is also written through logger.
	 */
	public void saveCustomSite(SiteInfo siteInfo) {
		try {
			CustomSiteInfo siteInfoTable = new CustomSiteInfo();
			Gson gson = new Gson();
			String siteInfoStr = gson.toJson(siteInfo.getSitePois());
			siteInfoTable.setTourId(siteInfo.getTourId());
			siteInfoTable.setSitePois(siteInfoStr);
			dbHelper.getCustomSiteDao().createOrUpdate(siteInfoTable);
			logger.showLog("Custom site saved successfully");
		} catch (Exception e) {
			e.printStackTrace();
			logger.showLog("Custom site not saved: error");
		}
	}

	public void saveCustomRoute(CustomRoute customRoute) {
		try {
			CustomRouteTable customRouteTable = new CustomRouteTable();
			Gson gson = new Gson();
			String customRoutePois = gson.toJson(customRoute.getCustomRoutePois());
			customRouteTable.setTourId(customRoute.getTourId());
			customRouteTable.setCustomRoutePois(customRoutePois);
			dbHelper.getCustomRouteDao().createOrUpdate(customRouteTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The four deletes run one after another without a transaction. If one throws, the catch skips
	 * the remaining tables, and the deletes that already ran stay applied.
	 */
	public void deleteTour(String tourId) {
		try {
			DeleteBuilder<TourDetailsTable, String> deleteBuilder = dbHelper.getTourDetailsDao().deleteBuilder();
			deleteBuilder.where().eq("tourId", tourId);
			deleteBuilder.delete();

			DeleteBuilder<TourPoiTable, String> deleteTourPoi = dbHelper.getTourPoiDao().deleteBuilder();
			deleteTourPoi.where().eq("tourId", tourId);
			deleteTourPoi.delete();

			DeleteBuilder<CustomSiteInfo, String> deleteSiteInfo = dbHelper.getCustomSiteDao().deleteBuilder();
			deleteSiteInfo.where().eq("tourId", tourId);
			deleteSiteInfo.delete();

			DeleteBuilder<CustomRouteTable, String> deleteRoute = dbHelper.getCustomRouteDao().deleteBuilder();
			deleteRoute.where().eq("tourId", tourId);
			deleteRoute.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
