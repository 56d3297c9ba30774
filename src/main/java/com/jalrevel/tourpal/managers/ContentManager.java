/*
 * Static gateway between screens and the backend and storage layers. Request methods build a Task
 * or HttpGetTaskItem, fill its name-value parameters from Preferences, location and arguments, set
 * the caller's callback and hand it to the shared TaskManager. City and tour lookups pick the
 * in-memory DataStore or the DownloadsManager database depending on connectivity. A background
 * thread counts seconds of use and sends two analytics events. initalize must run first, since it
 * sets the context and creates the ticker list.
 */
package com.jalrevel.tourpal.managers;

import android.content.Context;

import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.AsyncTaskCallBack;
import com.jalrevel.tourpal.base.Constants;
import com.jalrevel.tourpal.base.DownloadCitiesList;
import com.jalrevel.tourpal.base.HttpGetTaskItem;
import com.jalrevel.tourpal.base.LocationServiceManager;
import com.jalrevel.tourpal.base.MainApplication;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.base.Task;
import com.jalrevel.tourpal.base.TaskCallBack;
import com.jalrevel.tourpal.callbacks.CityListCallBack;
import com.jalrevel.tourpal.callbacks.TourListCallback;
import com.jalrevel.tourpal.enums.TaskStatus;
import com.jalrevel.tourpal.enums.TourType;
import com.jalrevel.tourpal.interfaces.NameValuePair;
import com.jalrevel.tourpal.interfaces.Ticker;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.VenuePoi;
import com.jalrevel.tourpal.models.VenuePoiDataHolder;
import com.jalrevel.tourpal.utils.BasicNameValuePair;
import com.jalrevel.tourpal.utils.SpecLogger;
import com.jalrevel.tourpal.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContentManager {

	private static SpecLogger logger = new SpecLogger(ContentManager.class.getSimpleName());
	
	/**
	 * These shared singletons are fetched once, when the class is first loaded.
	 */
	private static TaskManager taskManager = TaskManager.getInstance();
	private static DataStore dataStore = DataStore.getInstance();
	private static DownloadsManager downloadsManager = DownloadsManager.getInstance();

	private static Context context;
	/**
	 * Read on every loop of the usage thread; setting it false ends the loop after the current
	 * sleep.
	 */
	private static volatile boolean usageaSwitch;
	/**
	 * Counts loop passes of the usage thread, about one per second; writes go through the
	 * synchronized setters.
	 */
	private static volatile int usageCounter;
	private static LinkedList<Ticker> tickers;
	/**
	 * Thresholds are in seconds because each loop pass sleeps one second.
	 */
	public static final int MINIMUM_USAGE = 15;
	private static final int MEDUIM_USAGE = 43;
	private static final int MAX_USAGE = 120;
	
	/**
	 * Only stored and returned here; other classes set and read them.
	 */
	private static TaskStatus preloadingCitiesStatus;
	private static TaskStatus preloadingToursStatus;
	
	public static int getUsageCounter() {
		return usageCounter;
	}
	
	private static synchronized void setUsageCounter(int usageCounter) {
		ContentManager.usageCounter = usageCounter;
	}

	private static synchronized void incrementUsageCounter() {
		usageCounter++;
	}

	/**
	 * Each call replaces the ticker list and starts another usage thread; all running threads
	 * share the same counter and switch.
	 */
	public static void initalize(Context context) {
		setContext(context);
		
		tickers = new LinkedList<Ticker>();
		
		try{
			startUsageThread();			
		}catch(Exception e){
			e.printStackTrace();
			logger.showLog("UsageThread error: "+e.toString());
		}
	}
	
	public static VenuePoiDataHolder getVenuePoiHolder(VenuePoi venuePoi, City city) {
		VenuePoiDataHolder poiDataHolder = new VenuePoiDataHolder();
		poiDataHolder.setVenueId(venuePoi.getVenueId());
		poiDataHolder.setCityId(city.city_id_api);
		poiDataHolder.setCityName(city.name);
		poiDataHolder.setImgUrl(venuePoi.imageUrl2);
		poiDataHolder.setTitle(venuePoi.getTitle());
		poiDataHolder.setType(MySaves.MySavesTypes.VENUEPOI);
		poiDataHolder.setLat(venuePoi.latitude);
		poiDataHolder.setLng(venuePoi.longitude);
		
		return poiDataHolder;
	}
	
	public static void stopUsageThread() {
		usageaSwitch = false;
	}
	public static void startUsageThread() {
		// The switch is set before the thread starts so its loop runs at least once.
		usageaSwitch = true;
		Thread usageThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				ContentManager.logger.showLog("usage thread started successfully");
				
				// The counter restarts at zero for each new thread.
				setUsageCounter(0);
				
				// Local flags make each event fire at most once per thread.
				boolean mediumUsageEv = false;
				boolean maxUsageEv = false;

				while(usageaSwitch){
					// The increment comes before the sleep, so the value checked after it equals
					// the number of passes so far.
					incrementUsageCounter();
					
					// An interrupt is only printed; the loop carries on.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}
					
					// Fires once the counter reaches 44, sending "44" as the value.
					if(getUsageCounter() > MEDUIM_USAGE && !mediumUsageEv){
						logger.showLog("Usage is over 43 seconds");
						mediumUsageEv = true;
						
						AnalyticsManager.getInstance().trace("USAGE", "OVER_43_SEC", ""+getUsageCounter());

						// Skips the longer check in the pass where the shorter event fires; since
						// 120 is above 43, no reachable case is lost.
						continue;
					}
					
					// Fires once the counter reaches 121.
					if(getUsageCounter() > MAX_USAGE && !maxUsageEv){
						logger.showLog("Usage is over 2 minutes");

						AnalyticsManager.getInstance().trace("USAGE", "OVER_2_MIN", ""+getUsageCounter());

						maxUsageEv = true; 
					}
				}
				ContentManager.logger.showLog("usage thread terminated successfully");

			}
		});
		usageThread.start();
		
	}
	
	public static void setContext(Context context) {
		ContentManager.context = context;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Needs initalize to have run, since the ticker list is null until then.
	 */
	public static void subscribeToTickers(Ticker ticker) {
		tickers.add(ticker);
	}
	
	public static File getPoiAudio(String cityId, String poiId) {
		return downloadsManager.getPoiAudio(cityId, poiId);
	}
		
	public static void getTours(TourListCallback cb, String searchVal, int nextPage) {
		
		Task task = new Task();
		// The trailing "&" joins the URL to the parameters that setupGetTourParams adds to
		// task.nameValuePairs in place.
		task.url = Constants.urlGetTourlistUrl + "&";
		setupGetTourParams(searchVal, nextPage, task);
		task.callBack = cb;
				
		// Logs the request as url plus "name=value&..." for reading only.
		logger.showLog(task.url + logParamsGetStyle(task.nameValuePairs));
		taskManager.getContent(task);
	}
	
	public static void getCityListLight(CityListCallBack cb) {
		HttpGetTaskItem getTask = new HttpGetTaskItem();
		// postToGet starts with "&", so with page 1 and full data off this appends
		// "&language=..&tour_languages=..&page=1&meta=1&full_data=0".
		getTask.url = Constants.urlGetPopularCitylistUrl + postToGet(getCitylistParams(1, false));
		getTask.callBack = cb;
		logger.showLog("Loading GET request: " + getTask.url);
		taskManager.getHttpGet(getTask);
	}
	
	/**
	 * When no connection is reported, nothing is queued and the callback is never called.
	 */
	public static void getCityFullData(String url, String cityId, TaskCallBack cb) {
		if(NetworkChangeReceiver.isInternetAvailable()){
			// The "{id}" placeholder in the URL template is replaced with cityId.
			String s = url.replace("{id}", cityId);
			Task task = new Task();
			task.url = s+"&";
			task.nameValuePairs = getCityParams(true);
			task.callBack = cb;
			taskManager.getContent(task);
		}
	}
	
	
	/**
	 * Online, fresh data from DataStore is preferred and the database is the fallback; offline,
	 * only the database is used, and a null or failing result there is caught and returns null.
	 */
	public static City getCityById(String id) {
		City city = null;
		
		if(NetworkChangeReceiver.isInternetAvailable()){
			
			// get up to date full data
			city = dataStore.getCityById(id);
			
			// if null get data from DB
			if (city == null) {
				city = downloadsManager.getCityFromDb(id);
			}
		} else {
			try{
				city = downloadsManager.getCityFromDb(id);
				logger.showLog("Returning City from DB, isfull? " + city.isFullData() + " - ispurchased: " + city.isPurchased);
				logger.showLog("Is City Downloaded? " + Boolean.toString(downloadsManager.isCityDownloaded(city.city_id_api)));
				logger.showLog("Is City Purchased? " + Boolean.toString(downloadsManager.isCityPurchased(city.city_id_api)));
				
				// Connectivity is checked again inside the offline branch, so initialize runs only
				// if a connection appeared since the first check.
				if (getContext()!=null && NetworkChangeReceiver.isInternetAvailable()){
					city.initalize(getContext());
				}
			}catch(Exception e){
				e.printStackTrace();
				city = null;
			}
		}
		
		return city;
	}
	
	
	/**
	 * Unlike getCityFullData this queues the request without checking connectivity, and appends
	 * "&meta=1".
	 */
	public static void getCityTours(String url, String cityId, TaskCallBack cb) {
		
		String s = url.replace("{id}", cityId);
		Task task = new Task();
		task.url = s + "&meta=1";
		task.nameValuePairs = getCityParams(true);
		task.callBack = cb;
		
		taskManager.getContent(task);
	}

	private static ArrayList<NameValuePair> getCityParams(boolean isFullData) {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("language", Preferences.getInstance().getApplicationLanguage()));
		values.add(new BasicNameValuePair("tour_languages", Preferences.getInstance().getToursLanguageParams()));
		if (isFullData==true){
			values.add(new BasicNameValuePair("full_data", "1"));
		}else{
			values.add(new BasicNameValuePair("full_data", "0"));
		}
		return values;
	}
	
	
	/**
	 * Uses the same source order as getCityById; initialize runs only when a context is set, and a
	 * null tour fails inside the try, is printed, and null is returned.
	 */
	public static Tour getTourById(String id) {
		Tour tour = null;
		
		if(NetworkChangeReceiver.isInternetAvailable()){
			tour = dataStore.getTourById(id);
			if (tour == null) {
				tour = downloadsManager.getTourFromDb(id);
			}
		} else {
			tour = downloadsManager.getTourFromDb(id);
		}
		
		// Initializes the shared Utils when it has no context yet, before the tour is initialized.
		if(Utils.getContext() == null){
			MainApplication.initUtils();
		}
		
		if(getContext()!=null){
			try{
				tour.initialize();				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return tour;
	}
	
	private static void setupGetTourParams(String searchVal, int nextPage,
			Task task) {
		
		// Writes into the Task's own list; nothing is returned.
		ArrayList<NameValuePair> values = task.nameValuePairs;
		values.add(new BasicNameValuePair("language", Preferences.getInstance().getApplicationLanguage()));
		
		String languages = Preferences.getInstance().getToursLanguageParams();
		
		// Drops "French," from the language list, e.g. "English,French,German" becomes
		// "English,German"; "French" with no comma after it stays.
		if (languages.contains("French,")) {
			languages = languages.replace("French,", "");
		}
		
		values.add(new BasicNameValuePair("tour_languages", languages));
		values.add(new BasicNameValuePair("page",Integer.toString(nextPage)));
		
		if(Preferences.getInstance().getIziSwitch()) {
			values.add(new BasicNameValuePair("izi","1"));
		}
		
		// A non-empty search sends only "q" after the common parameters; otherwise the filter
		// parameters below are sent.
		if (searchVal != null && searchVal.length() > 0) {
			try{				
				// Re-reads the UTF-8 bytes as ISO-8859-1, one char per byte, so "é" becomes the
				// two chars "Ã©"; if this fails the original text is sent.
				searchVal = new String(searchVal.getBytes("UTF-8"),"ISO-8859-1");
				logger.showLog("Search Value: " + searchVal + " page: " + nextPage);
			}catch(Exception e){
				
				e.printStackTrace();
			}
			
			values.add(new BasicNameValuePair("q", searchVal));
		}else{
			values.add(new BasicNameValuePair("sort", Preferences.getInstance().getSortingParams()));
			
			values.add(new BasicNameValuePair("lat", LocationServiceManager.getInstance().getLatString()));
			values.add(new BasicNameValuePair("lng", LocationServiceManager.getInstance().getLngString()));
			// "Walk" is sent only when getSelectedTypes throws.
			String type = "Walk";
			try{
				type =Preferences.getInstance().getSelectedTypes();
			}catch(Exception e){
				e.printStackTrace();
			}
			values.add(new BasicNameValuePair("type", type));
			// An empty value is sent when accessibility is off.
			values.add(new BasicNameValuePair("accessibility", Preferences.getInstance().isTypeOn(TourType.ACCESSIBILITY) ? "Accessible" : ""));
			values.add(new BasicNameValuePair("length",Preferences.getInstance().getTourLengthParams()));
			values.add(new BasicNameValuePair("difficulty", Preferences.getInstance().getTourDifficultyParams()));
		}
			
	}

	private static ArrayList<NameValuePair> getCitylistParams(int page, boolean isFullData) {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("language", Preferences.getInstance().getApplicationLanguage()));
		values.add(new BasicNameValuePair("tour_languages", Preferences.getInstance().getToursLanguageParams()));
		values.add(new BasicNameValuePair("page", Integer.toString(page)));
		values.add(new BasicNameValuePair("meta", "1"));
		if (isFullData==true){
			values.add(new BasicNameValuePair("full_data", "1"));
		}else{
			values.add(new BasicNameValuePair("full_data", "0"));
		}
		return values;
	}
	
	/**
	 * Joins pairs with "&" and no leading "&", e.g. [a=1, b=2] gives "a=1&b=2"; an empty list
	 * gives "".
	 */
	private static String logParamsGetStyle(ArrayList<NameValuePair> values) {
		String s = "";
		int i =0;
		for (NameValuePair nameValuePair : values) {
			if (i==0) {
				s += nameValuePair.getName() + "=" + nameValuePair.getValue();
			} else {
				s += "&" +  nameValuePair.getName() + "=" + nameValuePair.getValue();
			}
			i++;
		}
		return s;
	}
	
	/**
	 * Prefixes every pair with "&", e.g. [a=1, b=2] gives "&a=1&b=2"; values are concatenated as
	 * given, with no URL encoding here.
	 */
	public static String postToGet(List<NameValuePair> values) {
		String s = "";
		for (NameValuePair nvp : values) {
			s+= "&" + nvp.getName() + "=" + nvp.getValue();
		}
		return s;
	}
	
	public static void restorePurchase(TaskCallBack cb) {
		
		Task task = new Task();
		task.url = Constants.urlRestore;
		task.nameValuePairs = getRestorePurchaseParams();
		task.callBack = cb;
		
		taskManager.getContent(task);
	}

	private static ArrayList<NameValuePair> getRestorePurchaseParams() {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("device_id", Preferences.getInstance().getDeviceId()));
		
		String facebookId = Preferences.getInstance().getFacebookId();
		// The id parameter is added only when Preferences holds one.
		if ( facebookId != null) {
			values.add(new BasicNameValuePair("facebook_id", Preferences.getInstance().getFacebookId()));
		}
		
		return values;
	}
	
	public static void sendPurchaseCityToServer(String city_id, String purchasedCost, TaskCallBack cb) {
		
		Task task = new Task();
		// The server base comes from the "tourpal.server" system property, with a fixed default;
		// the path ends in "?" for the parameters.
		task.url = System.getProperty("tourpal.server", "https://www.app-backend.example") + "/Mobileapi03/purchaseCity?";
		ArrayList<NameValuePair> values = task.nameValuePairs;
		values.add(new BasicNameValuePair("city_id", city_id));
		values.add(new BasicNameValuePair("device_id", Preferences.getInstance().getDeviceId()));
		values.add(new BasicNameValuePair("purchasedCost", purchasedCost));		
		values.add(new BasicNameValuePair("purchase_type", "Android_Paid"));

		String facebookId = Preferences.getInstance().getFacebookId();
		// The "fbid" parameter is sent only when an id is stored.
		if ( facebookId != null) {
			values.add(new BasicNameValuePair("fbid", Preferences.getInstance().getFacebookId()));
		}
		task.nameValuePairs = values;
		task.callBack = cb;
		
		taskManager.getContent(task);
	}

	public static void sendUseTourToServer(String tour_id, String purchasedCost, String coupon_code, TaskCallBack cb) {
		
		Task task = new Task();
		task.url = System.getProperty("tourpal.server", "https://www.app-backend.example") + "/Mobileapi03/useTour?";
		ArrayList<NameValuePair> values = task.nameValuePairs;
		values.add(new BasicNameValuePair("tour_id", tour_id));
		values.add(new BasicNameValuePair("device_id", Preferences.getInstance().getDeviceId()));
		values.add(new BasicNameValuePair("is_purchased", "1"));
		values.add(new BasicNameValuePair("purchasedCost", purchasedCost));		

		String facebookId = Preferences.getInstance().getFacebookId();
		if ( facebookId != null) {
			values.add(new BasicNameValuePair("fbid", Preferences.getInstance().getFacebookId()));
		}
		
		// coupon_code is always sent, as an empty string when null or empty.
		if ( coupon_code != null && !coupon_code.isEmpty()) {
			values.add(new BasicNameValuePair("coupon_code", coupon_code));		
		} else {
			values.add(new BasicNameValuePair("coupon_code", ""));	
		}

		task.nameValuePairs = values;
		task.callBack = cb;
		
		taskManager.getContent(task);
	}
	
	public static void chkcoupon(String coupon_code, TaskCallBack cb) {
		
		Task task = new Task();
		task.url = Constants.urlchkcoupon;
		ArrayList<NameValuePair> values = task.nameValuePairs;
		values.add(new BasicNameValuePair("coupon_code", coupon_code));
		task.nameValuePairs = values;
		task.callBack = cb;
		
		taskManager.getContent(task);
	}
	

	/**
	 * Any exception from the removal is swallowed and reported as false.
	 */
	public static boolean removedCityData(String id, AsyncTaskCallBack cb) {
		boolean removed = false;
		try {
			removed = downloadsManager.removeCity(id, cb);
		} catch (Exception e) {
		}
		return removed;
	}
	
	
	
	public static DownloadCitiesList getDownloadCitiesList() {
		return downloadsManager.getDownloadCitiesList();
	}
	
	public static List<MySaves> getAllMySavesFromDb() {
		return downloadsManager.getAllMySavesFromDb();
	}
	
	public static boolean isMySavesInDb(MySaves mySavesAfter) {
		return downloadsManager.isMySavesInDb(mySavesAfter);
	}
	
	public static void addMySavesToDb(MySaves mySavesAfter) {
		downloadsManager.addMySavesToDb(mySavesAfter);
	}
	
	public static void deleteMySaves(MySaves mySavesAfter) {
		downloadsManager.deleteMySaves(mySavesAfter);
	}
	
	public static void purchaseTour(Tour tour, AsyncTaskCallBack cb) {
		downloadsManager.purchaseTour(tour, cb);
	}
	
	public static void purchaseCity(City city) {
		// Delegates to purcahseCity, named as it stands in DownloadsManager.
		downloadsManager.purcahseCity(city);
	}
	
	public static void downloadedCity(City city) {
		downloadsManager.downloadCityData(city);
	}
	
	public static TaskStatus getPreloadingToursStatus() {
		return preloadingToursStatus;
	}

	public static void setPreloadingToursStatus(TaskStatus preloadingToursStatus) {
		ContentManager.preloadingToursStatus = preloadingToursStatus;
	}

	public static TaskStatus getPreloadingCitiesStatus() {
		return preloadingCitiesStatus;
	}

	public static void setPreloadingCitiesStatus(
			TaskStatus preloadingCitiesStatus) {
		ContentManager.preloadingCitiesStatus = preloadingCitiesStatus;
	}

	public static void restoreCity(City city) {
		downloadsManager.restorePurchase(city);
	}
	
	public static boolean isTourPurchased(String tourId) {
		return downloadsManager.isTourPurchased(tourId);
	}
	
	public static boolean isTourOffline(String tourId) {
		return downloadsManager.isTourOffline(tourId);
	}

}
