/*
 * Wraps one shared ORMLite DatabaseHelper in a lazily created single instance and turns reads and
 * writes of cities, tours, points of interest and saved items into DAO calls. init(Context) must
 * run before any other method, because every method uses the helper it sets. saveCity writes a
 * city and its children with createOrUpdate, and deleteCityById removes rows keyed by tour and
 * city before removing the city row itself. The methods that build queries catch SQL errors, log
 * them and return null or false instead of throwing.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Feedback;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.PoiImage;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.TourGuide;
import com.jalrevel.tourpal.models.TransitPoi;
import com.jalrevel.tourpal.models.TrippininPoi;
import com.jalrevel.tourpal.models.TrippininSocialRankings;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseManager {
	/**
	 * Null until init runs. It comes from OpenHelperManager, which hands out a shared helper for
	 * the helper class.
	 */
	private DatabaseHelper dbHelper;
	private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());
	private static DatabaseManager instance = null;
	
	/**
	 * Creates the instance on the first call and returns the same one after that. The instance
	 * still needs init(Context) before any query.
	 */
	public static DatabaseManager getInstance() {
		
		if (instance == null) {
			instance = new DatabaseManager();
		}
		
		return instance;
	}
	
	protected DatabaseManager() {
		
	}
	
	public void init(Context contect) {
		this.dbHelper = OpenHelperManager.getHelper(contect, DatabaseHelper.class);
	}
	
	public List<City> getAllCities() {
		return dbHelper.getCityDao().queryForAll();
	}
	
	/**
	 * Returns the ad points whose city_id column equals cityId, as the DAO lists them. Returns
	 * null if building or running the query throws.
	 */
	public List<AdPoi> getPoisByCityId(String cityId) {
		QueryBuilder<AdPoi, Integer> queryBuilder = dbHelper.getAdPoiDao().queryBuilder();
		List<AdPoi> adPois = null;
		
		try {
			queryBuilder.where().eq("city_id", cityId);
			adPois = dbHelper.getAdPoiDao().query(queryBuilder.prepare());
			
			if (adPois == null) {
				adPois = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			adPois = null;
			logger.showLog("getPoisByCityId error: " + e.toString());
		}
		
		return adPois;
	}

	
	/**
	 * Collects the ids of stored tours for city_id that have isPurchased true. For example, two
	 * matching rows with ids "a" and "b" give ["a", "b"]. The list is empty when nothing matches,
	 * and null only on SQLException.
	 */
	public List<String> getPurchasedToursIds(String city_id) {
		QueryBuilder<Tour, String> queryBuilder = dbHelper.getTourDao().queryBuilder();
		List<String> toursIds = null;
		List<Tour> tours = null;
		
		try {
			queryBuilder.where().eq("city_id", city_id).and().eq("isPurchased", true);
			tours = dbHelper.getTourDao().query(queryBuilder.prepare());
			toursIds = new ArrayList<String>();
			if (tours != null) {
				for(Tour tour : tours) {
					toursIds.add(tour.getId());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			toursIds = null;
		}
		
		return toursIds;
	}
	
	/**
	 * Primary-key lookups through RuntimeExceptionDao. These return null when no row has the id
	 * and rethrow SQL errors unchecked.
	 */
	public Tour getTourById(String tour_id) {
		return dbHelper.getTourDao().queryForId(tour_id);
	}
	
	public Tour getTourByIdv2(String tour_id) {
		return dbHelper.getTourDaoV2().queryForId(tour_id);
	}
	
	public City getCityById(String city_id) {
		return dbHelper.getCityDao().queryForId(city_id);	
	}
	
	public City getCityByIdv2(String city_id) {
		return dbHelper.getCityDaoV2().queryForId(city_id);
	}
	
	public AudioPoi getPoiById(String poi_id) {
		return dbHelper.getAudioPoiDao().queryForId(poi_id);
	}
	
	/**
	 * Uses createOrUpdate throughout, so calling it again for the same city updates rows instead
	 * of duplicating them. Tours not in download state are neither flagged nor written.
	 * purchasedToudIds must be non-null whenever a tour is in download state, because contains is
	 * called on it.
	 */
	public void saveCity(final City city, boolean isCityPurchase, List<String> purchasedToudIds) {
		logger.showLog("SAVE CITY: " + city.name + " | object: " + city.getClass().getName() + " | iscityPurchase? " + String.valueOf(isCityPurchase));
		// Stored with the row, so the list built from the DB after a restart knows the city is bought.
		if (isCityPurchase) {
			city.isPurchased = true;
		}
		dbHelper.getCityDao().createOrUpdate(city);

		for (AdPoi adPoi : ListUtils.nullSafeCollection(city.adPois)) {
			dbHelper.getAdPoiDao().createOrUpdate(adPoi);
		}

		// only tours marked for download are stored with their content
		for (Tour t : ListUtils.nullSafeCollection(city.tours)) {
			if (t.isDownloadState()) {
				// A tour is flagged as purchased if its id is in purchasedToudIds or if the whole
				// city was bought. For example, ids ["t1"] with isCityPurchase false flags only
				// t1. The flag is never cleared here.
				if (purchasedToudIds.contains(t.getId()) || isCityPurchase) {
					t.setPurchased(true);
				}

				for (TransitPoi tp : ListUtils.nullSafeCollection(t.getTransitPois())) {
					dbHelper.getTransitPoiDao().createOrUpdate(tp);
				}
				for (Feedback f : ListUtils.nullSafeCollection(t.getFeedbacks())) {
					dbHelper.getFeedbackDao().createOrUpdate(f);
				}

				// Each point's images are written before the point, and every child is written
				// before its tour row.
				for (AudioPoi p : ListUtils.nullSafeCollection(t.getPois())) {
					
					for(PoiImage pi : ListUtils.nullSafeCollection(p.getPoiImages())) {
						dbHelper.getPoiImageDao().createOrUpdate(pi);
					}
					
					dbHelper.getAudioPoiDao().createOrUpdate(p);
				}
				
				dbHelper.getTourGuideDao().createOrUpdate(t.getTourGuide());

				dbHelper.getTourDao().createOrUpdate(t);

			}
		}

		RuntimeExceptionDao<TrippininPoi, String> tpDao = dbHelper.getTrippininPoiDao();

		// callBatchTasks runs the whole loop as one batch rather than committing each Trippinin
		// point and ranking separately.
		tpDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TrippininPoi tp : ListUtils.nullSafeCollection(city.trippininPois)) {
					// Rankings are stored before the Trippinin point they belong to.
					for(TrippininSocialRankings soc : ListUtils.nullSafeCollection(tp.getTrippininSocialRankings())){
						dbHelper.getTrippininSocialRankingsDao().createOrUpdate(soc);
					}	
					dbHelper.getTrippininPoiDao().createOrUpdate(tp);
				}

				return null;
			}
		});
	}

	/**
	 * Returns true when no city has city_id. Otherwise it returns true only if the final city
	 * delete removed a row. Any exception is logged and gives false. Child rows go first: for each
	 * tour, its audio points, feedback, transit points and guide by tour_id; then the rankings of
	 * each Trippinin point; then Trippinin points and tours by city.
	 */
	public boolean deleteCityById(String city_id) {
		try {
			City city = dbHelper.getCityDao().queryForId(city_id);
			// Nothing to delete counts as success.
			if(city == null) return true;
			for(Tour t : ListUtils.nullSafeCollection(city.tours)) {
				
				DeleteBuilder<AudioPoi, String> poiDelete = dbHelper.getAudioPoiDao().deleteBuilder();
	        	poiDelete.where().eq("tour_id", t.getId());
	            poiDelete.delete();
	    
	            DeleteBuilder<Feedback, String> feedbackDelete = dbHelper.getFeedbackDao().deleteBuilder();
	            feedbackDelete.where().eq("tour_id", t.getId());
	            feedbackDelete.delete();
	        		        
	            DeleteBuilder<TransitPoi, Integer> transitpoiDelete = dbHelper.getTransitPoiDao().deleteBuilder();
	            transitpoiDelete.where().eq("tour_id", t.getId());
	            transitpoiDelete.delete();
	              
	            DeleteBuilder<TourGuide, Integer> tourguideDelete = dbHelper.getTourGuideDao().deleteBuilder();
				tourguideDelete.where().eq("tour_id", t.getId());
				tourguideDelete.delete();	            
			}
			
			for(TrippininPoi tp : city.trippininPois) {
				DeleteBuilder<TrippininSocialRankings, Integer> trippininSocialRankingsdeleteBuilder = dbHelper.getTrippininSocialRankingsDao().deleteBuilder();
				trippininSocialRankingsdeleteBuilder.where().eq("trippininPoi_id", tp.getId());
				trippininSocialRankingsdeleteBuilder.delete();
			}
			 
			 DeleteBuilder<TrippininPoi, String> TPqueryBuilder= dbHelper.getTrippininPoiDao().deleteBuilder();
		     TPqueryBuilder.where().eq("city_id", city_id);
			 TPqueryBuilder.delete();
			 
			 DeleteBuilder<Tour, String> tourDelete = dbHelper.getTourDao().deleteBuilder();
		     tourDelete.where().eq("city_id", city.city_id_api);
		     tourDelete.delete();
		     
			    DeleteBuilder<TrippininPoi, String> trippininPoiDelete = dbHelper.getTrippininPoiDao().deleteBuilder();
			    trippininPoiDelete.where().eq("city_id", city.city_id_api);
			    trippininPoiDelete.delete();
			    
			    // deleteById returns the number of removed rows, so 0 maps to false.
			    return dbHelper.getCityDao().deleteById(city.city_id_api) > 0;
		
		} catch (Exception e) {
			Logger.logException(e.getMessage());
			return false;
		}
	}

	public List<MySaves> getAllMySaves() {
		return dbHelper.getMySavesDao().queryForAll();
	}
	
	/**
	 * Uses plain create, so this always inserts instead of upserting as saveCity does.
	 */
	public void addFeedback(Feedback fb) {
		 dbHelper.getFeedbackDao().create(fb);
	}

	/**
	 * A saved item matches on the api_id and type pair. Any row with that pair gives true, and a
	 * SQLException gives false, the same as absent.
	 */
	public boolean isMySavesInDb(MySaves mySaves) {
		try {
			QueryBuilder<MySaves, Integer> q = dbHelper.getMySavesDao().queryBuilder();
			q.where().eq("api_id", mySaves.api_id).and().eq("type", mySaves.type);
			List<MySaves> result = q.query();
			return result != null && result.size() != 0;
		} catch (SQLException e) {
			Logger.log(e.toString());
		}
		return false;

	}

	/**
	 * createOrUpdate matches on the entity's id field, not on the api_id and type pair that the
	 * lookup and delete use.
	 */
	public void addMySaves(MySaves mySaves) {
		dbHelper.getMySavesDao().createOrUpdate(mySaves);
	}

	/**
	 * Removes every row sharing api_id and type, so duplicates are removed together. Errors are
	 * only logged.
	 */
	public void deleteMySaves(MySaves mySaves) {
		try {
            DeleteBuilder<MySaves, Integer> mySavesDelete = dbHelper.getMySavesDao().deleteBuilder();
            mySavesDelete.where().eq("api_id", mySaves.api_id).and().eq("type", mySaves.type);
            mySavesDelete.delete();
		} catch (SQLException e) {
			Logger.log(e.toString());
		}
	}
}
