/*
 * Static helpers for UI and saved-item models that share one Context stored by initalize.
 * getBluePoiWithText, the Tour overload of getMySaveObject and getDisplayHeightInDp read that
 * Context, so initalize must run before them. Each getMySaveObject overload copies one model
 * type's fields into a new MySaves record tagged with that type. The rest draw a labelled map pin,
 * convert density, geocode both ways, check the language, pick random numbers and show settings
 * prompts.
 */
package com.jalrevel.tourpal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.MainApplication;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.TrippininPoi;
import com.jalrevel.tourpal.models.TrippininSocialRankings;
import com.jalrevel.tourpal.models.VenuePoiDataHolder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {
    /**
     * Null until initalize is called; the Context passed last is shared by every caller.
     */
    static Context context;

    public static void initalize(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns a mutable copy of the blue pin drawable with the text drawn in white Roboto Bold at
     * 15 dp, centred horizontally. The font is loaded from assets on every call.
     */
    public static Bitmap getBluePoiWithText(String text) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.pin_blue);

        Bitmap.Config bitmapConfig =
                bitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - white
        paint.setColor(Color.WHITE);
        // text size in pixels
        paint.setTextSize((int) (15 * scale));
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        paint.setTypeface(typeface);
        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Only the measured width is used: the text starts at half the bitmap width minus half the
        // text width, so a 20 px text on a 60 px pin starts at x = 20.
        int x = (bounds.width());
        int y = (bounds.height());

        // The y value is a baseline 4 dp below the vertical centre.
        canvas.drawText(text, bitmap.getWidth() / 2.0f - x / 2.0f, bitmap.getHeight() / 2.0f + (4*scale), paint);
        return bitmap;
    }

    public static MySaves getMySaveObject(Tour tour) {
        //For now setting up the description as the length and the duration.
        MySaves ms = new MySaves();
        ms.api_id = tour.getId();
        ms.img_url = tour.getSmallImageUrl();
        ms.rating = tour.getRating();
        ms.title = tour.getName();
        ms.type = MySaves.MySavesTypes.TOUR;
        ms.city_id_api = tour.getCityId();
        ms.city_name = tour.getCityName();

        String km = Utils.getContext().getString(R.string.Kilometers);

        // Length "12" and duration "1.5" give "12", the kilometers string, ", 1.50 " and the hours
        // string. A non-numeric duration throws NumberFormatException, and String.format uses the
        // default locale's decimal separator.
        if (tour.getLength() != null && !tour.getLength().isEmpty()
                && tour.getDuration() != null && !tour.getDuration().equals("")) {
            ms.description = tour.getLength() + km + ", ";
            ms.description += String.format("%.2f", Float.parseFloat(tour.getDuration())) + " " + Utils.getContext().getString(R.string.Hours);
        }

        return ms;
    }

    /**
     * Also copies price, discount, categories and position. getCity and getPosition must return
     * non-null values, and no rating is set.
     */
    public static MySaves getMySaveObject(AdPoi adpoi) {
        MySaves ms = new MySaves();
        ms.api_id = adpoi.getId();
        ms.img_url = adpoi.getImageurl();
        ms.title = adpoi.getTitle();
        ms.type = MySaves.MySavesTypes.ADPOI;
        ms.city_id_api = adpoi.getCity().city_id_api;
        ms.city_name = adpoi.getCity().name;
        ms.description = adpoi.getDescription();
        ms.discount = adpoi.getDiscount();
        ms.discount_string = adpoi.getDiscountString();
        ms.categories = adpoi.getCategories();
        ms.price = adpoi.getPrice();
        ms.lat = adpoi.getPosition().latitude;
        ms.lng = adpoi.getPosition().longitude;

        return ms;
    }

    public static MySaves getMySaveObject(TrippininPoi tPoi) {
        MySaves ms = new MySaves();
        ms.api_id = tPoi.trippininid;
        // Uses whichever ranking the collection's iterator yields first, so rank 3 of 120 in
        // category "Eat" gives "3 of 120 Restaurants". Other categories are lowercased, and with
        // no rankings only the category word remains.
        if(tPoi.trippininSocialRankings != null && tPoi.trippininSocialRankings.size() > 0) {
            TrippininSocialRankings soc = tPoi.trippininSocialRankings.iterator().next();
            ms.description = String.format("%d of %d %s", soc.rank, soc.total,
                    tPoi.getMainCategory().equals("Eat") ? "Restaurants" : tPoi.getMainCategory().toLowerCase());
        } else {
            ms.description = tPoi.getMainCategory().equals("Eat") ? "Restaurants" : tPoi.getMainCategory().toLowerCase();
        }
        ms.img_url = tPoi.getImageurl();
        ms.title = tPoi.title;
        ms.type = MySaves.MySavesTypes.VENUEPOI;
        // The stored rating is half the source value, so 9 becomes 4.5.
        ms.rating = (float) ((double) tPoi.rating / 2.0d);
        ms.city_id_api = tPoi.city.city_id_api;
        ms.city_name = tPoi.city.name;
        ms.lat = tPoi.lat;
        ms.lng = tPoi.lng;

        return ms;
    }

    /**
     * Sets only identity, image, title, city and coordinates, under the same VENUEPOI type as the
     * TrippininPoi overload.
     */
    public static MySaves getMySaveObject(VenuePoiDataHolder venueData) {
        MySaves ms = new MySaves();
        ms.api_id = venueData.getVenueId();
        ms.img_url = venueData.getImgUrl();
        ms.title = venueData.getTitle();
        ms.type = MySaves.MySavesTypes.VENUEPOI;
        ms.city_id_api = venueData.getCityId();
        ms.city_name = venueData.getCityName();
        ms.lat = venueData.getLat();
        ms.lng = venueData.getLng();

        return ms;
    }

    public static MySaves getMySaveObject(AudioPoi mPoi) {
        MySaves ms = new MySaves();
        ms.api_id = mPoi.getId();
        ms.title = mPoi.getTitle();
        // The audio point's location field serves as the description.
        ms.description = mPoi.location;
        ms.img_url = mPoi.getImageurl();
        ms.type = MySaves.MySavesTypes.AUDIOPOI;
        ms.city_id_api = mPoi.getCity().city_id_api;
        ms.city_name = mPoi.getCityName();
        ms.lat = mPoi.lat;
        ms.lng = mPoi.lng;

        return ms;
    }

    /**
     * Divides by densityDpi over the 160 baseline, so 480 px at 320 dpi gives 240 dp. The 160f
     * divisor keeps the ratio fractional.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static float getDisplayHeightInDp() {
        return Utils.convertPixelsToDp(MainApplication.getDisplaySize().y, context);
    }

    /**
     * Forward-geocodes the text to at most one match and returns null when there is no result or
     * any exception is thrown. The Geocoder call is synchronous.
     */
    public static LatLng getLocationFromAddress(Context context, String strAddress) {
        Geocoder coder = new Geocoder(context);
        LatLng p1 = null;
        try {
            List<Address> address = coder.getFromLocationName(strAddress, 1);
            if (address == null) {
                return null;
            }
            if (address.isEmpty()) {
                return null;
            }
            Address location = address.get(0);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                p1 = new LatLng(location.getLatitude(), location.getLongitude() );

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return p1;
    }

    /**
     * Reverse-geocodes to the first address line of the first match, or returns null when there is
     * none or an IOException occurs. Other exceptions propagate.
     */
    public static String getAddressFromLocation(Context context, LatLng latLng)
    {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1); // Here 1 represent max location result to returned

            if(addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isHebrew() {
        return (Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew"));
    }

    /**
     * The result runs from low inclusive to high exclusive, so (1, 4) gives 1, 2 or 3. high must
     * exceed low, or nextInt throws IllegalArgumentException.
     */
    public static int getRandomValue(int low, int high) {
        Random r = new Random();
        return r.nextInt(high - low) + low;
    }

    /**
     * Shows a long snackbar whose action opens this app's system settings page, acting only if the
     * Activity reference is non-null.
     */
    public static void showSettingsSnackBar(View v, final Activity context , String text) {
        Snackbar snackbar = Snackbar.make(v, text, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.app_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context != null)
                    Utils.showAppSettings(context);
            }
        });
        snackbar.show();
    }

    public static void showSettingsSnackBar(View v, final Activity context , int resourceText) {
        // Resolves the resource through the Activity first, so the Activity must be non-null here.
        String s = context.getString(resourceText);
        showSettingsSnackBar(v,context,s);
    }

    public static void showAppSettings(Activity context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI built from this app's own package name selects its details page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). The labels are fixed English strings.
     */
    public static void showDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

}
