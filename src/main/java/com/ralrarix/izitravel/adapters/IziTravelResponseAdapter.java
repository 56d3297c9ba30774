/*
 * Picks a handler for a raw Retrofit response by checking the runtime type of its body, then
 * passes the body on. Content feeds, tour location replies, and a list whose first element is tour
 * data each get their own handler. The last two report back through the stored
 * NetworkRequestResult. Objects that are not Retrofit responses, and bodies of other types, are
 * ignored.
 */
package com.ralrarix.izitravel.adapters;

import com.ralrarix.izitravel.handlers.ContentFeedResultHandler;
import com.ralrarix.izitravel.handlers.TourDataResultHandler;
import com.ralrarix.izitravel.handlers.TourLocationsResultHandler;
import com.ralrarix.izitravel.interfaces.NetworkRequestResult;
import com.ralrarix.izitravel.interfaces.ResultHandler;
import com.ralrarix.izitravel.interfaces.TourConverter;
import com.ralrarix.izitravel.models.responses.ContentFeedApiResponse;
import com.ralrarix.izitravel.models.responses.TourLocationsApiResponse;
import com.ralrarix.izitravel.models.responses.ToursDataApiResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class IziTravelResponseAdapter implements TourConverter {

    private Object mResponseObject;
    private NetworkRequestResult mNetworkRequestResult;
    private String mLang;

    public IziTravelResponseAdapter(Object responseObject, NetworkRequestResult requestResult) {
        mResponseObject = responseObject;
        mNetworkRequestResult = requestResult;
    }

    /**
     * Must be set before getDataFromResult to reach the tour data handler, which falls back to
     * English when it is null.
     */
    public void setLanguage(String lang) {
        mLang = lang;
    }

    @Override
    public void getDataFromResult() {
        boolean isRetrofitResponse = mResponseObject instanceof Response;
        ResultHandler resultHandler = null;
        try {
            if (isRetrofitResponse) {
                Response response = (Response) mResponseObject;
                Object body = response.body();

                if (body instanceof ContentFeedApiResponse) {
                    resultHandler = new ContentFeedResultHandler();
                } else if (body instanceof TourLocationsApiResponse) {
                    resultHandler = new TourLocationsResultHandler(mNetworkRequestResult);
                } else if (body instanceof ArrayList) {
                    List<?> list = (ArrayList) body;
                    // Only the first element is checked because generics are erased, so an empty
                    // list matches no handler.
                    if (!list.isEmpty() && list.get(0) instanceof ToursDataApiResponse) {
                        resultHandler = new TourDataResultHandler(mLang, mNetworkRequestResult);
                    }
                }
                if (resultHandler != null) {
                    resultHandler.handleResponse(body);
                }
            }
        } catch (Exception e) {
            // Any handler exception is only logged, so the listener gets no callback.
            e.printStackTrace();
        }
    }
}
