package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Address suggestions for an AutoCompleteTextView, read from the Places autocomplete of the typed
 * text. Each row shows a prediction's full text; the item keeps the place id for the details
 * query.
 */
public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {

    private static final String TAG = "PlaceArrayAdapter";
    private static final long PREDICTIONS_TIMEOUT_SECONDS = 60;

    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;
    private List<PlaceAutocomplete> mResultList;

    /**
     * bounds and filter may be null: then predictions are not biased to an area or restricted to a
     * place type.
     */
    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;
        mResultList = new ArrayList<>();
    }

    /**
     * Queries run only while a client is set. null stops them, for example while the client is
     * suspended.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the query may wait for its result here.
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    List<PlaceAutocomplete> predictions = getPredictions(constraint);
                    if (predictions != null) {
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A failed query or no match keeps the previous rows but closes the dropdown.
                if (results != null && results.count > 0) {
                    mResultList = (List<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Blocks until the predictions arrive or the timeout passes. Returns null without a client or
     * when the query fails.
     */
    private List<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        if (mGoogleApiClient == null) {
            Log.e(TAG, "Google API client is not set, no place predictions.");
            return null;
        }

        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
        AutocompletePredictionBuffer autocompletePredictions = results.await(PREDICTIONS_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        final Status status = autocompletePredictions.getStatus();
        if (!status.isSuccess()) {
            Log.e(TAG, "Error getting place predictions: " + status.toString());
            autocompletePredictions.release();
            return null;
        }

        List<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
        for (int i = 0; i < autocompletePredictions.getCount(); i++) {
            AutocompletePrediction prediction = autocompletePredictions.get(i);
            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        // The buffer holds its data until released, so the values are copied out first.
        autocompletePredictions.release();
        return resultList;
    }

    /**
     * One suggestion: the place id to look up and the text shown in the list.
     */
    public static class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
