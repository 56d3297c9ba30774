/*
 * Shows the detail screen for one venue: it reads the point of interest from the launching intent,
 * asks FourSquareConnector for the full venue, and fills the name, address, phone, website, likes,
 * rating, photos and tips once onGotVenueResult delivers it. Until that result arrives mVenue is
 * null, so the click handlers that need venue data do nothing. The star button adds or removes the
 * place through ContentManager. The directions button sends the last GPS fix and the venue
 * coordinates to a maps URL. Most user actions also send an analytics trace whose event name
 * depends on the "type" extra.
 */
package com.jalrevel.tourpal.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.foursquareapi.interfaces.FSResultsCallback;
import com.ralrarix.foursquareapi.model.Venue;
import com.ralrarix.foursquareapi.model.VenuePhotos;
import com.ralrarix.foursquareapi.model.Venues;
import com.ralrarix.foursquareapi.network.FourSquareConnector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.VenueTipsAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.db.VenueDBManager;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.VenueImageTable;
import com.jalrevel.tourpal.models.VenuePoiDataHolder;
import com.jalrevel.tourpal.utils.StringUtils;
import com.jalrevel.tourpal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VenueActivity extends AppCompatActivity implements FSResultsCallback, LocationListener {

    /**
     * Used as the Intent context inside anonymous listeners, where "this" would mean the listener.
     */
    private Context mContext = this;
    private TextView txtVenueName;
    private TextView txtVenueAddress;
    private TextView txtVenuePhone;
    private TextView txtVenueWebsite;
    private TextView txtLikeCount;
    private AppCompatRatingBar ratingBar;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private RecyclerView recycler;
    /**
     * Null until onGotVenueResult stores a non-null venue; the website, phone and directions
     * handlers check it before use.
     */
    private Venue mVenue;
    /**
     * Kept so onDestroy can remove the updates registered in init, and so the directions click can
     * read the last GPS fix.
     */
    private LocationManager mLocationManager;
    private LinearLayout venueImageLayout;
    /**
     * Optional extra read with cityName; when both are set, any value containing "map" selects the
     * FS_CLICK_ON_MAP event and any other value selects FS_CLICK_ON_MAP_LIST.
     */
    private String type;
    private String cityName;
    private ProgressBar progBar;
    /**
     * Deserialized from the intent in init; it supplies the venue id for the fetch and the MySaves
     * object behind the star button.
     */
    private VenuePoiDataHolder poiDataHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener registered in init; removing a listener that was never
        // registered, because permission was missing, is harmless.
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Order matters here: every view field is looked up before the venue request is sent, so
     * populateInfo can write to them when the result arrives.
     */
    private void init() {

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates arrive every 1000 ms or 1 m of movement, but the listener callbacks below
            // are empty. The registration only keeps the GPS provider active; the fix is read
            // later through getLastKnownLocation.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
        }

        imageLoader = ImageLoader.getInstance();

        setImageOnActionbar();

        // The gallery thumbnails are decoded at reduced sample size in RGB_565, which halves
        // memory per pixel against ARGB_8888, and are cached on disk.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .build();

        venueImageLayout = (LinearLayout) findViewById(R.id.venueImageLayout);

        ImageView fab = (ImageView) findViewById(R.id.fab);
        final ImageButton imgBtnStar = (ImageButton) findViewById(R.id.imgBtnStar);
        // The button's selected state mirrors whether the place is saved. A tap flips it and
        // writes the change through ContentManager before showing a toast and, if type and
        // cityName are set, an analytics trace.
        imgBtnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySaves ms = Utils.getMySaveObject(poiDataHolder);
                if (v.isSelected()) {
                    v.setSelected(false);
                    // A remove happens only when the entry is actually in the database, so a
                    // mismatched selected state does not delete anything or show the toast.
                    if (ContentManager.isMySavesInDb(ms)) {
                        ContentManager.deleteMySaves(ms);
                        showToast(getResources().getString(R.string.removedFromFavorites));
                        if(type != null && cityName != null) {
                            if (type.contains("map")) {
                                AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP", txtVenueName.getText().toString() + " " + cityName, "removed from favorites");
                            } else {
                                AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP_LIST", txtVenueName.getText().toString() + " " + cityName, "removed from favorites");
                            }
                        }
                    }
                } else {
                    v.setSelected(true);
                    ContentManager.addMySavesToDb(ms);
                    showToast(getResources().getString(R.string.addedToFavorites));
                    if(type != null && cityName != null) {
                        if (type.contains("map")) {
                            AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP", txtVenueName.getText().toString() + " " + cityName, "added to favorites");
                        } else {
                            AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP_LIST", txtVenueName.getText().toString() + " " + cityName, "added to favorites");
                        }
                    }
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVenue != null) {
                    // Either location permission is enough to get past this check, but the fix
                    // comes only from the GPS provider. When that provider has no last fix, a
                    // toast is shown instead of the maps intent.
                    if (ActivityCompat.checkSelfPermission(VenueActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(VenueActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            String sLat = location.getLatitude() + "";
                            String sLng = location.getLongitude() + "";
                            String dLat = mVenue.getLocation().getLat();
                            String dLng = mVenue.getLocation().getLng();

                            // Example: a fix of 40.1, -3.2 and a venue at 40.2, -3.1 build
                            // saddr=40.1,-3.2&daddr=40.2,-3.1. The venue coordinates are inserted
                            // exactly as the model returns them.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?saddr="+sLat+","+sLng+"&daddr="+dLat+","+dLng));
                            startActivity(intent);
                            if(type != null && cityName != null) {
                                if (type.contains("map")) {
                                    AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP", txtVenueName.getText().toString() + " " + cityName, "clicked on directions");
                                } else {
                                    AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP_LIST", txtVenueName.getText().toString() + " " + cityName, "clicked on directions");
                                }
                            }
                        } else {
                            showToast(getResources().getString(R.string.no_gps));
                        }
                    }
                }
            }
        });

        txtVenueName = (TextView) findViewById(R.id.txtVenueName);
        txtVenueAddress = (TextView) findViewById(R.id.txtVenueAddress);
        txtVenuePhone = (TextView) findViewById(R.id.txtVenuePhone);
        txtVenueWebsite = (TextView) findViewById(R.id.txtVenueWebsite);
        txtVenueWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics trace is sent even before the venue has loaded; opening the page
                // still waits for mVenue.
                if(type != null && cityName != null) {
                    if (type.contains("map")) {
                        AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP", txtVenueName.getText().toString() + " " + cityName, "clicked on website");
                    }
                    else {
                        AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP_LIST", txtVenueName.getText().toString() + " " + cityName, "clicked on website");
                    }
                }
                if (mVenue != null) {
                    openWebView(mVenue.getUrl());
                }
            }
        });
        txtLikeCount = (TextView) findViewById(R.id.txtLikeCount);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.ratingBar);

        progBar = (ProgressBar) findViewById(R.id.progBar);
        progBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(llm);

        // The launching intent must carry a "bundle" extra with a serializable "holder"; "type"
        // and "cityName" are read only when "type" is present.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        poiDataHolder = (VenuePoiDataHolder) bundle.getSerializable("holder");
        if(bundle.containsKey("type")) {
            type = bundle.getString("type");
            cityName = bundle.getString("cityName");
        }
        String venueId = poiDataHolder.getVenueId();
        // Registers this activity as the result callback and requests the venue. The result comes
        // back through onGotVenueResult.
        FourSquareConnector.getInstance().setResultCallback(this).getVenue(venueId);

        // The star starts in a state that matches the database, so the first tap adds or removes
        // correctly.
        MySaves ms = Utils.getMySaveObject(poiDataHolder);
        if(ContentManager.isMySavesInDb(ms)) {
            imgBtnStar.setSelected(true);
        }
        else {
            imgBtnStar.setSelected(false);
        }

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Required by FSResultsCallback; this screen only handles single-venue results.
     */
    @Override
    public void onGotVenuesResult(List<Venues> venuesList, String category) {

    }

    @Override
    public void onGotVenueResult(Venue venue) {
        // A null result leaves the screen empty and the progress bar running.
        if (venue != null) {
            mVenue = venue;
            populateInfo(mVenue);
        }
    }

    /**
     * The rating is computed before the UI work, and all view updates are posted with
     * runOnUiThread, so this method can be called from any thread.
     */
    private void populateInfo(final Venue venue) {
        float tempRating = 0;
        if(venue.getRating() != null) {
            // The rating string is halved for the star bar; for example "8.6" becomes 4.3 stars. A
            // missing rating gives 0.
            tempRating = Float.parseFloat(venue.getRating()) / 2;
        }
        final float finalRating = tempRating;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String address = getResources().getString(R.string.venueAddress);
                String phone = getResources().getString(R.string.venuePhone);
                String website = getResources().getString(R.string.venueWebsite);

                txtVenueName.setText(venue.getName());
                txtVenueName.setPaintFlags(txtVenueName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                if (venue.getLocation().getAddress() != null) {
                    // With a street address the text reads "label address,city". With only a city
                    // it is the label joined directly to the city. With neither, the field keeps
                    // its layout text.
                    txtVenueAddress.setText(address + " " + venue.getLocation().getAddress() + "," + venue.getLocation().getCity());
                }
                else if(venue.getLocation().getCity() != null) {
                    txtVenueAddress.setText(address + venue.getLocation().getCity());
                }

                int iColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                // Masking with 0xFFFFFF drops the alpha byte, so a color of 0xFF3F51B5 becomes
                // "#3F51B5" for the HTML font tag.
                String color = String.format("#%06X", (0xFFFFFF & iColor));
                // The phone text is set only when both the formatted and the raw number exist. The
                // dial handler below separately requires a non-empty raw number.
                if (venue.getContact().getFormattedPhone() != null && venue.getContact().getPhone() != null) {
                    txtVenuePhone.setText(Html.fromHtml(String.format(phone+ "&nbsp;<font color=\"" +color+ "\">" +venue.getContact().getFormattedPhone()+ "</font>")), TextView.BufferType.SPANNABLE);

                }

                // The listener re-reads mVenue at click time instead of the captured venue.
                txtVenuePhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mVenue != null) {
                            String phoneNumber = mVenue.getContact().getPhone();
                            if (phoneNumber != null && !phoneNumber.equals("")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + phoneNumber));
                                startActivity(intent);
                                if(type != null && cityName != null) {
                                    if (type.contains("map")) {
                                        AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP", txtVenueName.getText().toString() + " " + cityName, "clicked on phone");
                                    } else {
                                        AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP_LIST", txtVenueName.getText().toString() + " " + cityName, "clicked on phone");
                                    }
                                }
                            }
                        }
                    }
                });
                if (venue.getUrl() != null) {
                    txtVenueWebsite.setText(website + " " + venue.getUrl().replace("http://", ""));
                }
                // A missing like count is shown as "0" and logged with the venue id.
                if (venue.getLikes().getCount() == null) {
                    Log.v("venueId is null", "id:" + venue.getId());
                    txtLikeCount.setText("0");
                } else {
                    txtLikeCount.setText(venue.getLikes().getCount());
                }
                ratingBar.setRating(finalRating);

                // Online, the Foursquare photo gallery is shown. Offline, it falls back to the
                // single image stored in the local venue database.
                if (NetworkChangeReceiver.isInternetAvailable()) {
                    showVenueImages(venue);
                } else {
                    showVenueImage(venue);
                }
            }
        });
    }

    /**
     * Builds at most one image card from the stored copy. The card is added only when a bitmap
     * decodes, but the tips list is set and the progress bar hidden either way.
     */
    private void showVenueImage(final Venue venue) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.venue_image_card, null);
        final ImageView venueImage = (ImageView) view.findViewById(R.id.venueImage);

        final Bundle bundle = new Bundle();
        // VenueImageActivity reads "venueId" to load the same stored image from the database.
        bundle.putString("venueId", venue.getId());
        venueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VenueImageActivity.class);
                intent.putExtra("bundle", bundle);
                // On Lollipop and later, the tapped image is passed as a shared element so the
                // transition animates from the card.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VenueActivity.this, venueImage, venueImage.getTransitionName());
                    startActivity(intent, options.toBundle());
                    if(type != null && cityName != null) {
                        if (type.contains("map")) {
                            AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP", txtVenueName.getText().toString() + " " + cityName, "clicked on image");
                        } else {
                            AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP_LIST", txtVenueName.getText().toString() + " " + cityName, "clicked on image");
                        }
                    }
                }
                else {
                    startActivity(intent);
                    if(type != null && cityName != null) {
                        if (type.contains("map")) {
                            AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP", txtVenueName.getText().toString() + " " + cityName, "clicked on image");
                        } else {
                            AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP_LIST", txtVenueName.getText().toString() + " " + cityName, "clicked on image");
                        }
                    }
                }
            }
        });

        Bitmap bitmap = getOfflineImage(venue.getId());
        if (bitmap != null) {
            venueImage.setImageBitmap(bitmap);
            venueImageLayout.addView(view);
        }

        VenueTipsAdapter adapter = new VenueTipsAdapter(this, venue);
        recycler.setAdapter(adapter);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses only the first photo group. Each item gets its own card, added in list order, while the
     * loader fills it in later. If there are no groups, only the tips and progress bar are
     * handled.
     */
    private void showVenueImages(Venue venue) {
        VenuePhotos photos = venue.getPhotos();
        if (photos.getGroups() != null && photos.getGroups().size() > 0) {
            List<VenuePhotos.Groups.Items> itemsList;
            ArrayList<VenuePhotos.Groups.Items> mItemsList = new ArrayList<>();

            itemsList = photos.getGroups().get(0).getItems();
            mItemsList.addAll(itemsList);

            for (final VenuePhotos.Groups.Items item : mItemsList) {
                // The size token goes between prefix and suffix, so every photo is requested at
                // 256x256.
                String imageUrl = item.getPrefix() + "256x256" + item.getSuffix();
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.venue_image_card, null);
                final ImageView venueImage = (ImageView) view.findViewById(R.id.venueImage);
                // Each card gets its own bundle so the full-screen view opens with that card's
                // URL.
                final Bundle bundle = new Bundle();
                bundle.putString("imageUrl", imageUrl);
                venueImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, VenueImageActivity.class);
                        intent.putExtra("bundle", bundle);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VenueActivity.this, venueImage, venueImage.getTransitionName());
                            startActivity(intent, options.toBundle());
                        }
                        else {
                            startActivity(intent);
                        }
                    }
                });
                venueImageLayout.addView(view);
                imageLoader.displayImage(imageUrl, venueImage, options);
            }
        }

        VenueTipsAdapter adapter = new VenueTipsAdapter(this, venue);
        recycler.setAdapter(adapter);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the stored image as a Base64 string, decodes it to bytes and then to a bitmap. It
     * returns null when there is no row or the bytes are not a decodable image.
     */
    private Bitmap getOfflineImage(String venueId) {
        VenueImageTable imagesTable = VenueDBManager.getInstance().getVenueImage(venueId);
        if (imagesTable != null) {
            byte[] imageByteArray = StringUtils.decodeBase64(imagesTable.getImage());
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Up navigation behaves like Back; the event is still passed to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posting to the UI thread lets the handlers and any background callback show a toast safely.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the action bar content with the inflated logo layout, while the up arrow enabled in
     * onCreate stays.
     */
    private void setImageOnActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(R.layout.foursquare_logo, null);
        actionBar.setCustomView(view);
    }

    /**
     * WebViewActivity receives the address under the "url" extra exactly as given, including its
     * scheme.
     */
    public void openWebView(String url) {
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
