/*
 * Turns each content feed entry into a Tour, using the first localized content's title,
 * description and language, with walking as the travel mode.
 */
package com.ralrarix.izitravel.handlers;

import com.ralrarix.izitravel.interfaces.ResultHandler;
import com.ralrarix.izitravel.models.responses.ContentFeedApiResponse;
import com.jalrevel.tourpal.models.Tour;

import java.util.List;

public class ContentFeedResultHandler implements ResultHandler {
    @Override
    public void handleResponse(Object body) {
        ContentFeedApiResponse response = (ContentFeedApiResponse) body;
        List<ContentFeedApiResponse.MainContent> contentList = response.content;

        for (ContentFeedApiResponse.MainContent mainContent : contentList) {
            Tour tour = new Tour();
            // Each entry must have at least one content item, or get(0) throws.
            tour.setName(mainContent.content.get(0).title);
            tour.setDescription(mainContent.content.get(0).desc);
            tour.setLanguage(mainContent.content.get(0).language);
            tour.setTravelMode("Walk");
        }
    }
}
