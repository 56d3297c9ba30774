/*
 * Migrates legacy downloads into the download-task queue. The constructor opens the old
 * CityToursDB and, unless Preferences says the migration is done, reads every downloaded city with
 * its tour ids and turns each into a delimited task string stored through
 * Preferences.addDownloadingTask. Afterwards it closes the database and, in the finally block,
 * sets the done flag whatever the outcome, so later constructions skip the read.
 */
package com.jalrevel.tourpal.legacy;

import android.content.Context;
import android.util.Log;

import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MigrateSQLite2ORMLite {

	private static final String DELIITER = "#";
	CityToursDB cityToursDB;
	
	public MigrateSQLite2ORMLite(Context c){
		cityToursDB = new CityToursDB(c);
		// Reading happens only while the database is open, so it must run before the close below.
		if (!Preferences.getInstance().getLegacySQLiteMigrationDone()) {
			// queue the previously downloaded cities as downloading tasks
			getTourCitys();
		}
	 	// Close failures are ignored; the flag is still set in finally.
	 	try {
	 		cityToursDB.close();
	 	} catch (Exception e) {
	 		
	 	} finally {
			cityToursDB = null;
			Preferences.getInstance().setLegacySQLiteMigrationDone(true);
	 	}
	}
	
	public void getTourCitys() {
		  Log.i("xxxxxx", "migrating db");
		  try { 
				// The map is keyed by city id; each value is that city's tour id list, which may
				// be empty.
				HashMap<String, ArrayList<String>> prevDLs = cityToursDB.getAllDownloadedCities();
				for (Map.Entry<String, ArrayList<String>> item : prevDLs.entrySet()) {				 
					  String cityId = item.getKey();
					  ArrayList<String> tourIds = item.getValue();
					  AddTaskToRestore(cityId, tourIds);
				}				
		  } catch(Exception e) {
			  Logger.logException(e.toString());
			  e.printStackTrace();
		  }
	}
	
	/**
	 * Builds "TourPurchaseTask#<city>#<tour>...". With ids, or "DownloadCityDataTask#<city>" when
	 * the list is null or empty; e.g. city "12" with ["a","b"] gives "TourPurchaseTask#12#a#b",
	 * and city "12" with [] gives "DownloadCityDataTask#12".
	 */
	public void AddTaskToRestore(final String cityId, ArrayList<String> tourIds) {
	    String taskToSave = null;
		if ((tourIds != null) && (tourIds.size() != 0)) {
        	taskToSave = "TourPurchaseTask" + DELIITER + cityId;
        } else {
        	taskToSave = "DownloadCityDataTask" + DELIITER + cityId;		    	
        }
		
        // Null lists count as size zero so the loop is skipped.
        int size = (tourIds != null) ? tourIds.size() : 0;
        for (int i = 0; i < size ; i++) {			
            // The separator before the first id joins it to the city id; the check below keeps a
            // separator off the end.
            if (i == 0) {
            	taskToSave += DELIITER;
            } 
            taskToSave += tourIds.get(i);
            if (i != size-1) {
            	taskToSave += DELIITER;        			
            }
        }
        
        Preferences.getInstance().addDownloadingTask(taskToSave);
	}
	
}
