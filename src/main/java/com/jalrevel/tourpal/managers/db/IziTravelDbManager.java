/*
 * Answers read-only lookups on the bundled izi tables: tours for a city filtered by language, and
 * a city's country code, map link, booking link and existence flag. initialize must be called
 * before any lookup, because each lookup uses the helper it creates. Each lookup catches and
 * prints exceptions, returning an empty list, null or its starting default instead of failing.
 * getTourListSize(String) turns the comma-separated tour language preference into language codes
 * before counting matches.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.models.izitravel.IziCityDataTable;
import com.jalrevel.tourpal.models.izitravel.IziTourDataTable;
import com.jalrevel.tourpal.utils.LangUtil;

import java.util.ArrayList;
import java.util.List;

public class IziTravelDbManager {
	private IziTravelDbHelper dbHelper;
	private static IziTravelDbManager instance = null;
	
	public static IziTravelDbManager getInstance() {
		if(instance == null) {
			instance = new IziTravelDbManager();
		}
		return instance;
	}
	
	/**
	 * Each call builds a new helper. The helper's constructor copies the bundled database if the
	 * file is not there yet.
	 */
	public void initialize(Context context){
		dbHelper = new IziTravelDbHelper(context);
	}
	
	/**
	 * Returns all tour rows, or null if the query throws.
	 */
	public List<IziTourDataTable> getIziData(){
		List<IziTourDataTable> iziTours = null;
		
		try{
			iziTours = dbHelper.getIziTourDataDao().queryForAll();	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return iziTours;
	}
	
	
	/**
	 * Runs one query per language and appends the results in the order of languages. For example,
	 * ["en", "fr"] gives the English rows, then the French rows. A failure partway keeps the rows
	 * from earlier languages, and an empty languages list gives an empty list.
	 */
	public List<IziTourDataTable> getTourIds(String cityId, List<String> languages){
		List<IziTourDataTable> iziTours = new ArrayList<IziTourDataTable>();
		List<IziTourDataTable> iziToursLangSpecific = null;
		
		try{
			for(String language : languages) {
				QueryBuilder<IziTourDataTable, String> queryBuilder = dbHelper.getIziTourDataDao().queryBuilder();
				queryBuilder.where().eq("CityId", cityId).and().eq("Language", language);			 
				iziToursLangSpecific = dbHelper.getIziTourDataDao().query(queryBuilder.prepare());
				
				if (iziToursLangSpecific != null && !iziToursLangSpecific.isEmpty()) {
					
					iziTours.addAll(iziToursLangSpecific);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return iziTours;
	}
	
	/**
	 * Builds the full matching list only to take its size.
	 */
	private int getTourListSize(String cityId, List<String> languages) {
		List<IziTourDataTable> iziTours = getTourIds(cityId, languages);
		
		return iziTours.size();
	}
	
	/**
	 * Names that nameToCode maps to null are dropped. For example, three names of which one maps
	 * to null give two codes. If every name is dropped, the count is 0.
	 */
	public int getTourListSize(String cityId) {
		Preferences preferences = Preferences.getInstance();
		List<String> langList = new ArrayList<String>();
		
		String[] language = preferences.getToursLanguageParams().split(",");
		for(String lang : language) {
			String name = LangUtil.getInstance().nameToCode(lang);
			if(name != null) {
				langList.add(name);
			}
		}
		
		return IziTravelDbManager.getInstance().getTourListSize(cityId, langList);
	}
	
	/**
	 * Takes the first row when several match cityId. Returns null when none match or the query
	 * fails.
	 */
	public String getCountryIso(String cityId){
		String iziCountryISO = null;
		List<IziCityDataTable> iziCities = null;
		
		try{
			QueryBuilder<IziCityDataTable, String> cityDataQb = dbHelper.getIziCityDataDao().queryBuilder();
			cityDataQb.where().eq("CityId", cityId);			 
			iziCities = dbHelper.getIziCityDataDao().query(cityDataQb.prepare());
			
			if(iziCities != null && !iziCities.isEmpty()){
				iziCountryISO = iziCities.get(0).getCountryIso();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return iziCountryISO;
	}
	
	public String getIziCityMapUrl(String cityId){
		String iziMapUrl = null;
		List<IziCityDataTable> iziCities = null;
		
		try{
			QueryBuilder<IziCityDataTable, String> cityDataQb = dbHelper.getIziCityDataDao().queryBuilder();
			cityDataQb.where().eq("CityId", cityId);			 
			iziCities = dbHelper.getIziCityDataDao().query(cityDataQb.prepare());
			
			if(iziCities != null && !iziCities.isEmpty()){
				iziMapUrl = iziCities.get(0).getMapUrl();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return iziMapUrl;
	}
	
	/**
	 * An empty booking link is turned into null, the same result as no row at all.
	 */
	public String getCityTicketUrl(String cityId){
		String cityTicketUrl = null;
		List<IziCityDataTable> iziCities = null;
		
		try{
			QueryBuilder<IziCityDataTable, String> cityDataQb = dbHelper.getIziCityDataDao().queryBuilder();
			cityDataQb.where().eq("CityId", cityId);			 
			iziCities = dbHelper.getIziCityDataDao().query(cityDataQb.prepare());
			
			if(iziCities != null && !iziCities.isEmpty()){
				cityTicketUrl = iziCities.get(0).getBookingUrl();
				if (cityTicketUrl.isEmpty()) {
					cityTicketUrl = null;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cityTicketUrl;
	}
	
	
	/**
	 * Selects cities whose CityExist column holds exactly the text FALSE.
	 */
	public List<IziCityDataTable> getIziCities(){
		List<IziCityDataTable> iziCities = new ArrayList<IziCityDataTable>();
		List<IziCityDataTable> iziCitiesLangSpecific = null;
		
		try{
			QueryBuilder<IziCityDataTable, String> cityDataQb = dbHelper.getIziCityDataDao().queryBuilder();
			cityDataQb.where().eq("CityExist", "FALSE");			 
			iziCitiesLangSpecific = dbHelper.getIziCityDataDao().query(cityDataQb.prepare());
			
			if(iziCitiesLangSpecific != null && !iziCitiesLangSpecific.isEmpty()){
				iziCities.addAll(iziCitiesLangSpecific);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return iziCities;
	}
	
	/**
	 * Starts as true, so a missing row or a failed query reports the city as existing. Otherwise
	 * the stored text goes through Boolean.parseBoolean, which is true only for "true" in any
	 * letter case; for example, "FALSE" gives false.
	 */
	public boolean isCityExist(String cityId) {
		List<IziCityDataTable> iziCities = null;
		boolean cityExist = true;
		
		try{
			QueryBuilder<IziCityDataTable, String> cityDataQb = dbHelper.getIziCityDataDao().queryBuilder();
			cityDataQb.where().eq("cityId", cityId);			 
			iziCities = dbHelper.getIziCityDataDao().query(cityDataQb.prepare());
			
			if(iziCities != null && !iziCities.isEmpty()){
				cityExist = Boolean.parseBoolean(iziCities.get(0).getCityExist());
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cityExist;
	}

}
