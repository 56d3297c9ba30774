package com.jalrevel.tourpal.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A city in the downloads list: what the My downloads / My area screens show, its download state
 * (1 waiting, 2 downloading, 3 done), its progress and what it owns. State and progress changes
 * are reported to the callback, from the thread that makes them (the download worker).
 */
public class DownloadCity {

    public interface IDownloadCity {
        void onDownloadCityStateChange(DownloadCity downloadCity, int newState);

        void onProcessPrecentChange(int newPrecent);
    }

    private int state;
    private String cityId;
    private String cityName;
    private String cityImage;
    private String toursNum;
    private boolean cityPurchase;
    private List<String> purchasedTours = new ArrayList<>();
    private int prevPrecent;
    private String downloadContent;
    private IDownloadCity downloadCityCallBack;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        IDownloadCity callBack = downloadCityCallBack;
        if (callBack != null) {
            callBack.onDownloadCityStateChange(this, state);
        }
    }

    /**
     * The callback hears only of real changes; getPrevPrecent returns the last value set.
     */
    public void setDownloadPrecent(int precent) {
        if (precent == prevPrecent) {
            return;
        }
        prevPrecent = precent;
        IDownloadCity callBack = downloadCityCallBack;
        if (callBack != null) {
            callBack.onProcessPrecentChange(precent);
        }
    }

    public int getPrevPrecent() {
        return prevPrecent;
    }

    /**
     * What is being fetched now: "tours", "audio", "images" or "map"; null before the download.
     */
    public String getDownloadContent() {
        return downloadContent;
    }

    public void setDownloadContent(String downloadContent) {
        this.downloadContent = downloadContent;
    }

    public void setDownloadCityCallBack(IDownloadCity downloadCityCallBack) {
        this.downloadCityCallBack = downloadCityCallBack;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityImage() {
        return cityImage;
    }

    public void setCityImage(String cityImage) {
        this.cityImage = cityImage;
    }

    public String getToursNum() {
        return toursNum;
    }

    public void setToursNum(String toursNum) {
        this.toursNum = toursNum;
    }

    public boolean isCityPurchase() {
        return cityPurchase;
    }

    public void setCityPurchase(boolean cityPurchase) {
        this.cityPurchase = cityPurchase;
    }

    public List<String> getPurchasedTours() {
        return purchasedTours;
    }

    public void setPurchasedTours(List<String> purchasedTours) {
        this.purchasedTours = new ArrayList<>(purchasedTours);
    }

    public boolean isTourPurchased(String tourId) {
        return purchasedTours.contains(tourId);
    }

    /**
     * A tour already in the list is not added twice.
     */
    public void addPurchasedTour(String tourId) {
        if (!purchasedTours.contains(tourId)) {
            purchasedTours.add(tourId);
        }
    }
}
