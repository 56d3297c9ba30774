package com.jalrevel.tourpal.base;

import java.util.ArrayList;

/**
 * The cities of the downloads list, in the order they were added. Additions and removals are
 * reported to the callback with the list itself.
 */
public class DownloadCitiesList {

    public interface IDownloadCitiesList {
        void onDownloadCityAdded(ArrayList<DownloadCity> updatedList, DownloadCity add);

        void onDownloadCityRemoveded(ArrayList<DownloadCity> updatedList);
    }

    private ArrayList<DownloadCity> downloadCities = new ArrayList<>();
    private IDownloadCitiesList downloadCitiesListCallBack;

    public ArrayList<DownloadCity> getDownloadCites() {
        return downloadCities;
    }

    /**
     * Returns null when no city has this id.
     */
    public DownloadCity getDownloadCity(String cityId) {
        for (DownloadCity downloadCity : downloadCities) {
            if (downloadCity.getCityId() != null && downloadCity.getCityId().equals(cityId)) {
                return downloadCity;
            }
        }
        return null;
    }

    public void addDownloadCity(DownloadCity downloadCity) {
        downloadCities.add(downloadCity);
        if (downloadCitiesListCallBack != null) {
            downloadCitiesListCallBack.onDownloadCityAdded(downloadCities, downloadCity);
        }
    }

    /**
     * Does nothing when no city has this id.
     */
    public void removeDownloadCity(String cityId) {
        DownloadCity downloadCity = getDownloadCity(cityId);
        if (downloadCity == null) {
            return;
        }
        downloadCities.remove(downloadCity);
        if (downloadCitiesListCallBack != null) {
            downloadCitiesListCallBack.onDownloadCityRemoveded(downloadCities);
        }
    }

    public void setDownloadCitiesListCallBack(IDownloadCitiesList downloadCitiesListCallBack) {
        this.downloadCitiesListCallBack = downloadCitiesListCallBack;
    }
}
