/*
 * Loads venues for the map's selected POI layers and feeds them into a cluster list that is shared
 * with a VenuesHandler. init must be called first. startVenuesHandler then clears the list and
 * runs either the normal or the full download. Normal mode reads the cached venue JSON from
 * VenueDBManager for each selected layer. When nothing is cached, it queries Foursquare around
 * widely spaced audio POIs, and populateVenues turns the results into deduplicated VenuePoi
 * entries before reloading clusters on the UI thread. Full mode queries every Foursquare category,
 * saves each venue, then requests venue details and a photo for each venue. Both modes share the
 * static dupeList.
 */
package com.jalrevel.tourpal.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.ralrarix.foursquareapi.interfaces.FSResultsCallback;
import com.ralrarix.foursquareapi.model.Venue;
import com.ralrarix.foursquareapi.model.VenuePhotos;
import com.ralrarix.foursquareapi.model.Venues;
import com.ralrarix.foursquareapi.network.FourSquareConnector;
import com.google.gson.Gson;
import com.jalrevel.tourpal.base.LocationManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.enums.MapPoiType;
import com.jalrevel.tourpal.interfaces.VenuesHandler;
import com.jalrevel.tourpal.managers.db.VenueDBManager;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.models.VenueImageTable;
import com.jalrevel.tourpal.models.VenuePoi;
import com.jalrevel.tourpal.models.VenuesTable;
import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class VenueManager {

   private static VenueManager instance = null;
   private Context mContext;
   /**
    * Holds the venue ids already added to clusterList (normal mode) or already sent for detail
    * requests (full mode). Each download start clears it.
    */
   private static List<String> dupeList = new ArrayList<String>();
   /**
    * Values for startVenuesHandler's downloadMode argument; any other value does nothing.
    */
   public static final int NORMAL_DOWNLOAD = 1;
   public static final int FULL_DOWNLOAD = 2;
   private VenuesHandler venuesHandler;
   /**
    * Static list shared with the handler. init sets it, and startVenuesHandler falls back to the
    * handler's clustered list when it is still null.
    */
   private static List<Poi> clusterList;
   /**
    * Minimum spacing between the points used as search centres. It is compared with the value
    * returned by LocationManager.distanceBetween.
    */
   private static int POI_DISTANCE = 4000;
   /**
    * Placed between the icon prefix and suffix, so the icon URL becomes prefix + "64" + suffix.
    */
   private static int CATEGORY_IMAGE_SIZE = 64;
   /**
    * Set by startVenuesHandler and passed along with every venue saved to the DB.
    */
   private String mCityId;
   /**
    * Only stored and returned by the accessors at the end; no download path in this class reads or
    * sets them.
    */
   private boolean normalLock, fullLock;
   private Logger logger = new Logger(VenueManager.class.getName());
   /**
    * Maps each venue id to its table row. It is rebuilt by createVenuesTableMap.
    */
   private HashMap<String, VenuesTable> venuesTableMap;

   private VenueManager() {
   }

   public static VenueManager getInstance() {
      if (instance == null)
         instance = new VenueManager();
      return instance;
   }

   /**
    * Must run before startVenuesHandler, because a null venuesHandler makes that method do
    * nothing. The context must be an Activity, since populateVenues casts it.
    */
   public void init(Context context, VenuesHandler venuesHandler, List<Poi> clusterList) {
      this.mContext = context;
      this.venuesHandler = venuesHandler;
      this.clusterList = clusterList;
   }

   public static List<String> getDupeList() {
      return dupeList;
   }

   public void startVenuesHandler(String cityId, int downloadMode) {
      if (venuesHandler != null) {
         if (clusterList == null)
            clusterList = venuesHandler.getClusteredPoiList();
         // Old venues are cleared first, so the list holds only the results of this download.
         clusterList.clear();
         mCityId = cityId;
         switch (downloadMode) {
            case NORMAL_DOWNLOAD:
               startVenuesNormalDownload(cityId);
               break;

            case FULL_DOWNLOAD:
               startVenuesFullDownload();
               break;
         }
      }
   }

   private void startVenuesNormalDownload(String cityId) {
      logger.showLog("venues download started");
      dupeList.clear();
      VenueDBManager venueDBManager = VenueDBManager.getInstance();
      // get selected layers
      ArrayList<MapPoiType> types = getVenuesTypes();
      for (MapPoiType type : types) {
         // Turns an enum name such as CAFE into "Cafe", the category form used for the DB lookup
         // and the API.
         String typeName = type.name().substring(0, 1) + type.name().substring(1).toLowerCase();
         List<VenuesTable> venuesTables = venueDBManager.getVenuesByCityAndCat(cityId, typeName);
         // When venues are cached, the stored JSON is parsed back into Venues. isLocalVenues=true
         // keeps populateVenues from saving them again.
         if (venuesTables != null && venuesTables.size() > 0) {
            Gson gson = new Gson();
            List<Venues> venuesList = new ArrayList<Venues>();
            for (VenuesTable vt : venuesTables) {
               Venues v = gson.fromJson(vt.getResponse(), Venues.class);
               venuesList.add(v);
            }
            populateVenues(venuesList, typeName, true);
         } else {
            // get venues from API
            getVenuesFromApi(normalResultCallback, typeName);
         }
      }
   }

   /**
    * Ignores the selected layers and requests every category in the connector's map. Results
    * arrive in fullResultCallback.
    */
   private void startVenuesFullDownload() {
      logger.showLog("venues full download started");
      dupeList.clear();
      HashMap<String, String> categoryMap = FourSquareConnector.getInstance().getCategoryMap();
      Set<String> keySet = categoryMap.keySet();
      for (String catId : keySet) {
         String catName = categoryMap.get(catId);
         getVenuesFromApi(fullResultCallback, catName);
      }
   }

   private void updateVenuesDB() {
   }

   private void downloadVenueData(List<Venues> venues) {
   }

   /**
    * Thins the audio POIs, then sends one category query per remaining point, with a 300 ms pause
    * between queries. The calling thread blocks for the whole loop.
    */
   private void getVenuesFromApi(FSResultsCallback callback, String catName) {
      List<Poi> pois = getDistantPois(venuesHandler.getAudioPoiList());
      // getInstance() gives a new connector each time, so this callback serves only the requests
      // sent through it.
      FourSquareConnector connector = FourSquareConnector.getInstance().setResultCallback(callback);
      // The API works with category ids, so the display name is mapped back to an id first.
      String catId = connector.getCategoryIdFromName(catName);
      for (Poi p : pois) {
         String lat = p.lat + "";
         String lng = p.lng + "";
         connector.getVenuesByCategory(catId, lat, lng);
         try {
            Thread.sleep(300);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Requests details only for venues not already in dupeList. The id is recorded before the
    * request, so a venue that shows up in several category lists is fetched once.
    */
   private void getVenueFromApi(FSResultsCallback callback, List<Venues> venues, int timeout) {
      String venueId;
      FourSquareConnector connector = FourSquareConnector.getInstance().setResultCallback(callback);
      for (Venues v : venues) {
         venueId = v.getId();
         if (!dupeList.contains(venueId)) {
            dupeList.add(venueId);
            connector.getVenue(venueId);
            sleep(timeout);
         }
      }
   }

   private void sleep(int timeout) {
      try {
         // An interrupt is printed and ignored; the loop continues.
         Thread.sleep(timeout);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }
   
   private void createVenuesTableMap(List<VenuesTable> venuesTables){
      venuesTableMap = new HashMap<String, VenuesTable>();
      // When two tables have the same venue id, the later one replaces the earlier one.
      for(VenuesTable table: venuesTables){
         String venueId = table.getVenueId();
         venuesTableMap.put(venueId, table);
      }
   }

   private ArrayList<MapPoiType> getVenuesTypes() {
      return Preferences.getInstance().getSelectedMapPoiLayers();
   }

   /**
    * Uses the first item of the first photo group at size 256x256. It decodes the image, encodes
    * it as base64 and stores it under the venue id. Missing photos, an empty item list or a
    * network failure all end in the catch block, and then nothing is saved.
    */
   private void downloadVenueImage(Venue venue) {
      String logUrl = null;
      try {
         VenuePhotos photos = venue.getPhotos();
         if (photos.getGroups() == null || photos.getGroups().size() <= 0)
            return;
         ArrayList<VenuePhotos.Groups.Items> items = new ArrayList<VenuePhotos.Groups.Items>(
               photos.getGroups().get(0)
               .getItems());
         VenuePhotos.Groups.Items item = items.get(0);
         String imageUrl = item.getPrefix() + "256x256" + item.getSuffix();
         logUrl = imageUrl;
         URL url = new URL(imageUrl);
         InputStream in = url.openConnection().getInputStream();
         Bitmap bitmap;
         // The finally block closes the stream even when decoding throws.
         try {
            bitmap = BitmapFactory.decodeStream(in);
         } finally {
            in.close();
         }
         // convert to base64
         String baseString = StringUtils.encodeToBase64(bitmap);
         // save to db
         VenueImageTable imageTable = new VenueImageTable();
         imageTable.setVenueId(venue.getId());
         imageTable.setImage(baseString);
         VenueDBManager.getInstance().saveVenueImage(imageTable);
      } catch (Exception e) {
         logger.showLog("image download error: imageUrl is " + logUrl + "\nvenueId is " + venue.getId());
         e.printStackTrace();
      }
   }

   /**
    * Does nothing for categories that are not a selected layer. Venues that came from the API
    * (isLocalVenues=false) are inserted or updated in the DB before they are added to the
    * clusters.
    */
   private void populateVenues(List<Venues> venuesList, String category, boolean isLocalVenues) {
      logger.showLog("venues population started");
      // check need for show
      boolean clusterEnable = isClusterEnabled(category);
      if (!clusterEnable)
         return;
      // for loop start
      for (Venues v : venuesList) {
         String venueId = v.getId();
         // Lat and lng arrive as strings. A value that Float.parseFloat cannot read throws, which
         // stops the loop for the rest of the list.
         String lat = v.getLocation().getLat();
         String lng = v.getLocation().getLng();
         // venue category
         v.setCategoryName(category);
         // cluster poi
         VenuePoi venuePoi = new VenuePoi(venueId, v.getCategoryName(), Float.parseFloat(lat), Float
               .parseFloat(lng));
         venuePoi.setTitle(v.getName());
         venuePoi.setAddress(v.getLocation().getAddress());
         // Only the first category's icon is used, so a venue with no categories throws here.
         venuePoi.setImageUrl2(v.getCategories().get(0).getIcon().getPrefix()
               + CATEGORY_IMAGE_SIZE + v.getCategories().get(0).getIcon().getSuffix());
         if (!isLocalVenues) {
            // saveVenuesOrUpdate gets true when the id is already stored (update) and false
            // otherwise (insert).
            if (!VenueDBManager.getInstance().isDbContains("venueId", venueId, 0))
               VenueDBManager.getInstance().saveVenuesOrUpdate(mCityId, v, false);
            else
               VenueDBManager.getInstance().saveVenuesOrUpdate(mCityId, v, true);
         }

         // add the venue to the cluster list
         if (!dupeList.contains(venuePoi.getVenueId())) {
            // The dedupe check stops a venue returned by several nearby searches from appearing
            // twice on the map.
            dupeList.add(venuePoi.getVenueId());
            clusterList.add(venuePoi);
         }
      }
      // reloadClusters runs on the Activity's UI thread. Without a context, the list is still
      // filled but no reload is triggered.
      if (mContext != null) {
         ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               venuesHandler.reloadClusters();
            }
         });
      }
   }

   /**
    * Compares layer names with the category ignoring case, so "Cafe" matches CAFE.
    */
   private boolean isClusterEnabled(String category) {
      // get selected layers
      ArrayList<MapPoiType> types = getVenuesTypes();
      for (MapPoiType type : types)
         if (type.name().equalsIgnoreCase(category))
            return true;
      return false;
   }

   // keep only the places that are far enough from each other
   private List<Poi> getDistantPois(List<Poi> poiList) {
      // Works on a copy, so the handler's audio POI list is left unchanged.
      ArrayList<Poi> list = new ArrayList<Poi>();
      for (Poi p : poiList)
         list.add(p);
      // Earlier points win. With A, B 1000 away from A, and C 10000 away, i=0 removes B and keeps
      // A and C.
      for (int i = 0; i < list.size() - 1; i++) {
         Poi srcPoi = list.get(i);
         Location srcLoc = new Location("");
         srcLoc.setLatitude(srcPoi.lat);
         srcLoc.setLongitude(srcPoi.lng);
         for (int j = i + 1; j < list.size(); j++) {
            Poi dstPoi = list.get(j);
            Location dstLoc = new Location("");
            dstLoc.setLatitude(dstPoi.lat);
            dstLoc.setLongitude(dstPoi.lng);
            double meters = LocationManager.getInstance().distanceBetween(srcLoc, dstLoc);
            // remove places that are too close
            if (meters <= POI_DISTANCE) {
               list.remove(j);
               // Removal shifts the later items down, so the inner scan restarts at i+1 after j++.
               j = i;
            }
         }
      }
      return list;
   }

   /**
    * Venue lists from the API go to populateVenues as non-local, so they get saved. Detail results
    * are not used in normal mode.
    */
   private FSResultsCallback normalResultCallback = new FSResultsCallback() {

      @Override
      public void onGotVenuesResult(List<Venues> venuesList, String category) {
         populateVenues(venuesList, category, false);

      }

      @Override
      public void onGotVenueResult(Venue venue) {
      }
   };

   /**
    * Saves every venue in a category result, then requests details 270 ms apart through this same
    * callback. When details arrive, onGotVenueResult inserts or updates the venue and downloads a
    * photo only if none is stored yet.
    */
   private FSResultsCallback fullResultCallback = new FSResultsCallback() {
      @Override
      public void onGotVenuesResult(List<Venues> venuesList, String category) {
         for (Venues v : venuesList) {
            // save or update venues in db
            String venueId = v.getId();
            String lat = v.getLocation().getLat();
            String lng = v.getLocation().getLng();
            // venue category
            v.setCategoryName(category);
            // cluster poi
            VenuePoi venuePoi = new VenuePoi(venueId, v.getCategoryName(), Float.parseFloat(lat), Float
                  .parseFloat(lng));
            venuePoi.setTitle(v.getName());
            venuePoi.setAddress(v.getLocation().getAddress());
            venuePoi.setImageUrl2(v.getCategories().get(0).getIcon().getPrefix()
                  + CATEGORY_IMAGE_SIZE + v.getCategories().get(0).getIcon().getSuffix());
            if (!VenueDBManager.getInstance().isDbContains("venueId", venueId, 0))
               VenueDBManager.getInstance().saveVenuesOrUpdate(mCityId, v, false);
            else
               VenueDBManager.getInstance().saveVenuesOrUpdate(mCityId, v, true);
         }
         logger.showLog("got " + venuesList.size() + " venues from category " + category);
         // download venue
         logger.showLog("venue download started");
         getVenueFromApi(fullResultCallback, venuesList, 270);
      }

      // venue details received
      @Override
      public void onGotVenueResult(Venue venue) {
         // save or update venue info in db
         if (!VenueDBManager.getInstance().isDbContains("venueId", venue.getId(), 1))
            VenueDBManager.getInstance().saveVenueOrUpdate(mCityId, venue, false);
         else
            VenueDBManager.getInstance().saveVenueOrUpdate(mCityId, venue, true);
         // download venue image
         if (!VenueDBManager.getInstance().isDbContains("venueId", venue.getId(), 2))
            downloadVenueImage(venue);
      }
   };

   /**
    * These plain accessors make up all the locking in this class.
    */
   public boolean isNormalLock() {
      return normalLock;
   }

   public void setNormalLock(boolean normalLock) {
      this.normalLock = normalLock;
   }

   public boolean isFullLock() {
      return fullLock;
   }

   public void setFullLock(boolean fullLock) {
      this.fullLock = fullLock;
   }
}
