// Stand-in for the Places API's com.google.android.gms.location.places.AutocompletePredictionBuffer
// (play-services-places, not served): the suggestions answered by Places.GeoDataApi.getAutocompletePredictions.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer implements Result {

    private final Status status;
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        this.status = status;
        this.predictions = predictions;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    /**
     * Frees the data: the buffer is empty afterwards.
     */
    public void release() {
        predictions.clear();
    }
}
