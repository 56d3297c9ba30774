package com.jalrevel.tourpal.base;

import com.jalrevel.tourpal.interfaces.NameValuePair;
import com.jalrevel.tourpal.models.City;

import java.util.ArrayList;

/**
 * One queued job of DownloadsManager: the city to fetch, its entry in the downloads list, what
 * kind of job it is (plain download, city purchase, purchase of the listed tours) and the files
 * collected while it runs. taskToSaveString is the string PersistTask stored for it.
 */
public class DownloadCityTask {

    public City city;
    public DownloadCity downloadCity;
    public boolean isCityPurchaseTask;
    public boolean isTourPurchaseTask;
    public ArrayList<String> purchasToursIdsTask = new ArrayList<>();
    public String taskToSaveString;

    public ArrayList<String> cityImages = new ArrayList<>();
    public ArrayList<String> toursImages = new ArrayList<>();
    public ArrayList<String> pointOfInterestImages = new ArrayList<>();
    /**
     * Name: the file name "cityId_poiId"; value: the audio url.
     */
    public ArrayList<NameValuePair> pointOfInterestAudioFiles = new ArrayList<>();
}
