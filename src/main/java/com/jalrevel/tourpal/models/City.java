/*
 * City that is both parsed by Gson and stored by ORMLite, keyed by city_id_api. It owns its tours,
 * Trippinin POIs and ad POIs. equals and hashCode compare only the API id, so a list holding
 * cities, such as DataStore's, treats two objects with the same id as one city. After parsing,
 * FixReferencesAfterGsonParsing or initalize points each child back at this city. mergeTours,
 * isFullData and resetToursPois let a caller add tours, check whether every tour has POIs loaded,
 * and drop loaded POI data.
 */
package com.jalrevel.tourpal.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "cities")
public class City {

	@Expose
	@SerializedName("name")
	@DatabaseField
	public String name;

	@Expose
	@SerializedName("name_localized")
	@DatabaseField
	public String name_localized;

	@Expose
	@SerializedName("country_name")
	@DatabaseField
	public String country;

	@Expose
	@SerializedName("about_the_city")
	@DatabaseField
	public String about_the_city;

	@DatabaseField
	public boolean isPurchased;

	@Expose
	@SerializedName("price")
	@DatabaseField
	public float price;

	@Expose
	@SerializedName("discount_percentage")
	@DatabaseField
	public float discount_percentage;

	@Expose
	@SerializedName("small_img_url")
	@DatabaseField
	public String img_small_url;

	@Expose
	@SerializedName("big_img_url")
	@DatabaseField
	public String img_big_url;

	@Expose
	@SerializedName("map_url")
	@DatabaseField
	public String map_url;

	@Expose
	@SerializedName("tour_img_url")
	@DatabaseField
	public String tour_img_url;

	@Expose
	@SerializedName("hotel_affiliate_link")
	@DatabaseField
	public String hotel_affiliate_link;

	@Expose
	@SerializedName("trippinin_url")
	@DatabaseField
	public String trippinin_url;

	@Expose
	@SerializedName("in_app_id")
	@DatabaseField
	public int in_app_id;

	@Expose
	@SerializedName("id")
	@DatabaseField(id = true)
	public String city_id_api;

	@Expose
	@SerializedName("tours")
	@ForeignCollectionField
	public Collection<Tour> tours;

	@ForeignCollectionField
	public Collection<TrippininPoi> trippininPois;

	@ForeignCollectionField
	@SerializedName("scheduled_campaigns")
	public Collection<AdPoi> adPois;

	@Expose
	private String test;

	private String iziMapUrl;

	private boolean isOffline;

	/**
	 * Starts as true and changes only through setCityExist.
	 */
	private boolean cityExist = true;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id hashes to 31 * 1 + 0 = 31, which stays consistent with equals treating two
		// null ids as equal.
		result = prime * result + ((city_id_api == null) ? 0 : city_id_api.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		City other = (City) obj;
		// Two cities with null ids are equal; otherwise the ids are compared with String.equals.
		if (city_id_api == null) {
			if (other.city_id_api != null) {
				return false;
			}
		}
		else if (!city_id_api.equals(other.city_id_api)) {
			return false;
		}
		return true;
	}

	public void FixReferencesAfterGsonParsing() {
		final Iterable<Tour> toursIterable = ListUtils.nullSafeCollection(tours);
		for (Tour t : toursIterable) {
			// Each tour gets its city before its own fixReferences runs.
			t.setCity(this);
			t.fixReferences();
		}
		for (TrippininPoi tp : ListUtils.nullSafeCollection(trippininPois)) {
			tp.city = this;
			tp.FixReferencesAfterGsonParsing();
		}
		// Ad POIs only get their city back-reference and have no further fix-up step.
		for (AdPoi adPoi : ListUtils.nullSafeList(adPois)) {
			adPoi.city = this;
		}

	}

	public void initalize(Context context) {

		final Iterable<Tour> toursIterable = ListUtils.nullSafeCollection(tours);
		for (Tour t : toursIterable) {
			// Unlike FixReferencesAfterGsonParsing, this calls initialize on each tour before
			// setting its city, and it leaves adPois alone.
			t.initialize();
			t.setCity(this);
		}
		for (TrippininPoi tp : ListUtils.nullSafeCollection(trippininPois)) {
			tp.city = this;
			tp.FixReferencesAfterGsonParsing();
		}

	}

	public void mergeTours(City other) {

		// Both this city and other must have a non-null tours collection here.
		Iterator<Tour> newDataTours = other.tours.iterator();
		while (newDataTours.hasNext()) {

			Tour tour = newDataTours.next();
			// contains relies on Tour equality, so when a tour is already present the existing
			// object is kept and the incoming one is skipped.
			if (!tours.contains(tour))
				tours.add(tour);
		}
	}

	public boolean isFullData() {
		// Returns false as soon as any tour has null or empty POIs; a city with no tours counts as
		// full.
		for (Tour tour : ListUtils.nullSafeCollection(tours)) {
			if (tour.getPois() == null || tour.getPois().size() == 0)
				return false;
		}
		return true;
	}

	public void resetToursPois() {
		// drop tours with non-numeric ids and clear the pois of the others
		List<Tour> tourList = new ArrayList<Tour>();
		// Copying the tours first means tours.remove inside the loop never changes the collection
		// being iterated.
		if (tours != null)
			tourList.addAll(tours);
		for (Tour tour : ListUtils.nullSafeCollection(tourList)) {
			// Tours whose id is not numeric are removed from the city; numeric ones stay but lose
			// their POI list.
			if (!StringUtils.isNumeric(tour.id)) {
				tours.remove(tour);
			}
			else {
				if (tour.getPois() == null || tour.getPois().isEmpty()) {
					// Tours that already have no POIs are left unchanged.
					continue;
				}
				tour.setPois(null);
			}
		}
	}

	public void addTour(Tour t) {
		// Created on demand, for cities that were built without a tours collection.
		if (tours == null)
			tours = new ArrayList<Tour>();
		tours.add(t);
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setIsOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	public String getIziMapUrl() {
		return iziMapUrl;
	}

	public void setIziMapUrl(String iziMapUrl) {
		this.iziMapUrl = iziMapUrl;
	}

	public boolean isCityExist() {
		return cityExist;
	}

	public void setCityExist(boolean cityExist) {
		this.cityExist = cityExist;
	}
}
