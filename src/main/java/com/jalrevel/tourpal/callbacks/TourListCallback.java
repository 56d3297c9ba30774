/*
 * Parses a page of tour results and tracks paging for either a plain tour list or a search. Each
 * successful parse sets moreTourDataExist from whether the page held any tours. It then advances
 * one page counter, chosen by whether searchValue is empty. onTaskDone passes a new list of the
 * tours to the overridable onTaskDone(List).
 */
package com.jalrevel.tourpal.callbacks;

import com.jalrevel.tourpal.base.TaskCallBack;
import com.jalrevel.tourpal.managers.GsonManager;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.responses.TourListResponse;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TourListCallback extends TaskCallBack {
    /**
     * Starts at 0 and is incremented after each parsed list page.
     */
    private int nextTourListPage;
    /**
     * For example, it goes from 1 to 2 after the first search page is parsed.
     */
    private int nextSearchListPage = 1; // starts from 1
    private String searchValue;
    /**
     * True when the last parsed page held at least one tour.
     */
    private boolean moreTourDataExist;

    @Override
    public void onTaskDone(int status, Object result) throws Exception {
        TourListResponse tourListResponse = (TourListResponse) result;
        // Copies the response list into a new ArrayList, with a null list passed through
        // nullSafeCollection first.
        onTaskDone(new ArrayList<Tour>(ListUtils.nullSafeCollection(tourListResponse.response)));
    }

    public void onTaskDone(List<Tour> toursByCityID){
    }

    @Override
    public Object parseInputStream(InputStream content) throws Exception {
        Object result = null;
        try {
            logger.showLog("Parsing Tour data...");
            TourListResponse response = GsonManager.getInstance().parseTourResponse(content);
            // A null or empty page sets this to false, which marks the end of the data.
            moreTourDataExist = (ListUtils.nullSafeCollection(response.response).size() > 0);
            logger.showLog("More tour data exists? " + moreTourDataExist);

            //tour list
            if (searchValue == null || searchValue.isEmpty()) {
                ++nextTourListPage;
                logger.showLog("Next tour page: " + nextTourListPage);
            } else { //tour search
                ++nextSearchListPage;
                logger.showLog("Search value: " + searchValue);
            }
            result = response;
        } catch (Exception e) {
            // On failure neither page counter moves and null is returned.
            errorDuringCommunication(e);
            Logger.logException(e.toString());
        }
        return result;
    }

    @Override
    public void errorDuringCommunication(Exception e) {
        e.printStackTrace();
    }
}
