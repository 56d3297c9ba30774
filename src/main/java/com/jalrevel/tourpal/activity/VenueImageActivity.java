/*
 * Shows a single venue image full screen, chosen by the extras that VenueActivity sets. An
 * "imageUrl" entry is loaded over the network through ImageLoader and takes precedence. Otherwise
 * a "venueId" entry selects a Base64 image stored in the local venue database. Unlike the gallery,
 * these display options do not enable the disk cache.
 */
package com.jalrevel.tourpal.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.managers.db.VenueDBManager;
import com.jalrevel.tourpal.models.VenueImageTable;
import com.jalrevel.tourpal.utils.StringUtils;

public class VenueImageActivity extends AppCompatActivity {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venueimage);
        imageLoader = ImageLoader.getInstance();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageView imgVenue = (ImageView) findViewById(R.id.imgVenue);

        // A "bundle" extra must be present; if it has neither key, the image view keeps its layout
        // content.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle.containsKey("imageUrl")) {
            String imageUrl = bundle.getString("imageUrl");
            imageLoader.displayImage(imageUrl, imgVenue, options);
        }
        else if (bundle.containsKey("venueId")) {
            String venueId = bundle.getString("venueId");
            // When no stored image decodes, null is passed and the view shows nothing.
            imgVenue.setImageBitmap(getOfflineImage(venueId));
        }
    }

    /**
     * Decodes the Base64 string from the venue image row into bytes and then a bitmap, returning
     * null for a missing row or undecodable data.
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
     * Home acts as Back, and the superclass still receives the event.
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
}
