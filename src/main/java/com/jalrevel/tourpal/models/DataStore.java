/*
 * Process-wide in-memory cache of cities and featured tours, reached through getInstance. Cities
 * are added without duplicate API ids, looked up by id, and searched for tours.
 * storageReleaseHandler checks on a background thread whether two cities with full POI data come
 * before at least one more city; if so, it clears the POI data of every full city. The city
 * methods and the release steps are synchronized on the instance so they run one at a time; the
 * featured-tour methods and the plain getters are not synchronized.
 */
package com.jalrevel.tourpal.models;

import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.ArrayList;
import java.util.List;

public class DataStore {

	private SpecLogger logger;
	/**
	 * Number of full cities that isMaxStorageReached counts before it reports the limit.
	 */
	private static final int MAX_CITIES_TO_STORE = 2;
	
	// cached cities
	private List<City> cities;
	
	// featured tours
	private List<Tour> featuredTours;
	
	private static DataStore instance = null;
	
	private int tourPage;

	protected DataStore() {
		super();
		logger = new SpecLogger(this.getClass().getSimpleName());
		cities = new ArrayList<City>();
		featuredTours = new ArrayList<Tour>();
	}
	
	public static DataStore getInstance() {
		if (instance == null) {
			// Created the first time it is asked for; later calls return the same object.
			instance = new DataStore();
		}
		
		return instance;
	}

	public List<City> getCities() {
		return cities;
	}

	public List<Tour> getFeaturedTours() {
		return featuredTours;
	}

	public void clearFeaturedTours() {
        // Replaces the list instead of emptying it, so a list obtained earlier from
        // getFeaturedTours keeps its contents.
        featuredTours = new ArrayList<Tour>();
	}

	public synchronized void addCities(List<City> citiesToAdd) {
		// add city while keeping list unique
		for (City cityToAdd : citiesToAdd) {
			// contains uses City.equals, which compares API ids, so when a city with that id is
			// already cached the new object is ignored.
			if (!this.cities.contains(cityToAdd)) {
				this.cities.add(cityToAdd);
			}
		}
	}

	public synchronized void addCity(City cityToAdd) {
		// Unlike addCities, this replaces the entry: any city with the same id is removed and the
		// new object is added at the end.
		cities.remove(cityToAdd);
		cities.add(cityToAdd);
	}

	public void addFeaturedTours(List<Tour> featuredToursToAdd) {
		// add tour while keeping list unique
		for (Tour tourToAdd : featuredToursToAdd) {
			if (!this.featuredTours.contains(tourToAdd)) {
				this.featuredTours.add(tourToAdd);
			}
		}
	}
	
	// return null if city not found
	public synchronized City getCityById(String id) {
		logger.showLog("Looking for city: (id): " + id );
		
		City cityToFind = null;
		
		for (City city : cities) {
			if (city.city_id_api.equals(id)) {
				// we found a match
				cityToFind = city;
				break;
			}
		}
		
		return cityToFind;
	}

	// return null if tour not found
	public synchronized Tour getTourById(String id) {
		
		for (City c : cities) {
			// Cities without full POI data are skipped, so a tour from a partly loaded city is
			// found only if it is also in featuredTours.
			if (!c.isFullData()) 
				continue;
			for (Tour tour : c.tours) {
				if (tour.getId().equals(id)) {
					return tour;
				}
			}
		}
		
		for (Tour tour : featuredTours) {
			if (tour.getId().equals(id)) {
				return tour;
			}
		}
		
		return null;
	}

	// if city doesn't exist, nothing will be done
	public synchronized void updateTourForCity(String city_id, Tour updated) {

		City c = getCityById(city_id);
		if (c != null) {
			// Removing and then adding swaps in the updated object for any equal tour, relying on
			// Tour equality; a tour that was not there before is simply added.
			c.tours.remove(updated);
			c.tours.add(updated);
		}
	}

    private synchronized boolean isMaxStorageReached() {
        int counter = 0;
        for (City city : cities) {
            // The limit counts only when another city follows the full ones: with cities [full,
            // full, other], the third pass sees counter 2 and returns true, while [full, full]
            // ends the loop and returns false.
            if (counter >= MAX_CITIES_TO_STORE) {
                return true;
            }
            else if(city.isFullData()) {
                counter++;
            }
        }
        return false;
    }

    public void storageReleaseHandler() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a new thread, but both calls are synchronized, so they wait for any city
                // method running on another thread.
                if (isMaxStorageReached()) {
                    DataStore.this.resetCityToursPois();
                }
            }
        });
        t.start();
    }

    private synchronized void resetCityToursPois() {
        for (City city : cities) {
            // Every full city loses its POI data, not only the cities beyond the limit.
            if (city.isFullData()) {
                city.resetToursPois();
            }
        }
    }

    public int getTourPage() {
        return tourPage;
    }

    public void setTourPage(int tourPage) {
        this.tourPage = tourPage;
    }
}
