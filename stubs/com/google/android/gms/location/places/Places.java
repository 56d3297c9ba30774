// Stand-in for the Places API's com.google.android.gms.location.places.Places (play-services-places, not
// served). GEO_DATA_API connects at once without Google Play services; GeoDataApi asks the Google Places web
// API over HTTP: <base>/maps/api/place/autocomplete/json?input=..&key=.. and
// <base>/maps/api/place/details/json?placeid=..&key=.., where <base> is the system property "tourpal.server"
// (default https://maps.googleapis.com) and the key is the app's com.google.android.geo.API_KEY meta-data.
// The calls run on a worker thread; their PendingResult is the served BasePendingResult, so await() blocks
// and result callbacks arrive on the client's looper (the main looper).
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Places {

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocalClient(context, looper, callbacks);
                }
            }, new Api.ClientKey<Api.Client>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {

        // The bounds and filter arguments are ignored, so suggestions are neither biased toward an
        // area nor restricted by type, as the Places API would do with them.
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client,
                final String query, LatLngBounds bounds, AutocompleteFilter filter) {
            final BasePendingResult<AutocompletePredictionBuffer> pending =
                    new BasePendingResult<AutocompletePredictionBuffer>(client) {
                        @Override
                        protected AutocompletePredictionBuffer createFailedResult(Status status) {
                            return new AutocompletePredictionBuffer(status, new ArrayList<AutocompletePrediction>());
                        }
                    };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    Status status = Status.RESULT_SUCCESS;
                    try {
                        JSONArray found = get(client, "autocomplete", "input=" + URLEncoder.encode(query, "UTF-8"))
                                .getJSONArray("predictions");
                        for (int i = 0; i < found.length(); i++) {
                            final String placeId = found.getJSONObject(i).getString("place_id");
                            final String description = found.getJSONObject(i).getString("description");
                            predictions.add(new AutocompletePrediction() {
                                @Override
                                public String getPlaceId() {
                                    return placeId;
                                }

                                @Override
                                public CharSequence getFullText(CharacterStyle matchStyle) {
                                    return description;
                                }
                            });
                        }
                    } catch (Exception e) {
                        status = failure(e);
                    }
                    pending.setResult(new AutocompletePredictionBuffer(status, predictions));
                }
            }, "Places autocomplete").start();
            return pending;
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String... placeIds) {
            final BasePendingResult<PlaceBuffer> pending = new BasePendingResult<PlaceBuffer>(client) {
                @Override
                protected PlaceBuffer createFailedResult(Status status) {
                    return new PlaceBuffer(status, new ArrayList<Place>());
                }
            };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Place> places = new ArrayList<>();
                    Status status = Status.RESULT_SUCCESS;
                    try {
                        for (String placeId : placeIds) {
                            JSONObject result = get(client, "details", "placeid=" + URLEncoder.encode(placeId, "UTF-8"))
                                    .optJSONObject("result");
                            if (result != null) { // an unknown id gives no place
                                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                                final LatLng latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                                places.add(new Place() {
                                    @Override
                                    public LatLng getLatLng() {
                                        return latLng;
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        status = failure(e);
                    }
                    pending.setResult(new PlaceBuffer(status, places));
                }
            }, "Places details").start();
            return pending;
        }
    };

    private static Status failure(Exception e) {
        return new Status(e instanceof IOException ? CommonStatusCodes.NETWORK_ERROR : CommonStatusCodes.INTERNAL_ERROR,
                e.toString());
    }

    private static JSONObject get(GoogleApiClient client, String service, String query) throws Exception {
        Context context = client.getContext();
        ApplicationInfo app = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String key = app.metaData == null ? null : app.metaData.getString("com.google.android.geo.API_KEY");
        URL url = new URL(System.getProperty("tourpal.server", "https://maps.googleapis.com")
                + "/maps/api/place/" + service + "/json?" + query
                + "&key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The Places client of a GoogleApiClient: it needs no service, so connecting succeeds at once
     * (reported on the client's looper, as a bound service would).
     */
    private static final class LocalClient implements Api.Client {

        private final Context context;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        LocalClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    callbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        /**
         * Stays false while connect's posted task is pending, where a Play services client reports
         * true until the connection completes.
         */
        @Override
        public boolean isConnecting() {
            return false;
        }

        /**
         * Empty because there is no remote service to fetch, where a Play services client asks its
         * service broker for the service here.
         */
        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) {
            signOutCallbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        /**
         * Null even when connected, where a Play services client gives its service broker's
         * binder.
         */
        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        /**
         * Gives the app's own package, where Play services clients name the Google Play services
         * package.
         */
        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        /**
         * No minimum version, because no Google Play services APK is needed.
         */
        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
