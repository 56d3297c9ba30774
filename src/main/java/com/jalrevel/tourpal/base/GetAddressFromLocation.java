package com.jalrevel.tourpal.base;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.jalrevel.tourpal.interfaces.GeoCoderExecutedListener;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.List;
import java.util.Locale;

/**
 * Turns a location into "city, country" with the platform geocoder, off the main thread. The
 * listener gets geoCoderExecuted with that text, or geoCoderFailed with the reason, on the main
 * thread. The city part is the geocoder's locality as it is, so a missing one reads "null".
 */
public class GetAddressFromLocation extends AsyncTask<Location, Void, String> {

    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    private Context context;
    private GeoCoderExecutedListener listener;
    private String error;

    public GetAddressFromLocation(Context context, GeoCoderExecutedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Location... locations) {
        Location location = locations.length > 0 ? locations[0] : null;
        if (location == null) {
            error = "No location";
            return null;
        }
        if (!Geocoder.isPresent()) {
            error = "No geocoder on this device";
            return null;
        }
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                error = "No address for " + location.getLatitude() + "," + location.getLongitude();
                return null;
            }
            Address address = addresses.get(0);
            String result = address.getLocality() + ", " + address.getCountryName();
            logger.showLog("address: " + result);
            return result;
        } catch (Exception e) {
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String address) {
        if (address != null) {
            listener.geoCoderExecuted(address);
        } else {
            listener.geoCoderFailed(error);
        }
    }
}
