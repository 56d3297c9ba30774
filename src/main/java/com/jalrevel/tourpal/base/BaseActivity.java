/*
 * Purchases pass through state shared by every screen. setTourToBuy or setCity stores the item in
 * a static field, inAppPurchase stores the price and starts the billing screen, and
 * buyTourFromTourPalServer or buyCityFromTourPalServer later read both to report the sale and
 * queue the download. Because the fields are static, the screen that reads them back need not be
 * the one that set them. track and the buy methods need the matching item set first, or they throw
 * NullPointerException on the null field. The navigation methods only build intents and start the
 * matching screens.
 */
package com.jalrevel.tourpal.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.RestoreActivity;
import com.jalrevel.tourpal.activity.SelectionListActivity;
import com.jalrevel.tourpal.activity.TourScreenActivity;
import com.jalrevel.tourpal.activity.WebViewActivity;
import com.jalrevel.tourpal.enums.PurchaseType;
import com.jalrevel.tourpal.inapp.InAppBillingActivity;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.utils.FacebookUtil;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.io.InputStream;

/**
 * Base of every screen: the app language, the fragment shown, the ways into the city, tour, web,
 * restore and language screens, and the purchase in progress.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String TICKETMASTER_PREFIX = "ticketmaster!";

    /**
     * Named after the runtime subclass, so each screen's log lines carry that screen's own class
     * name.
     */
    protected SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    /**
     * Starts as an empty string, so getCurrentFragment returns null only if a caller sets null.
     */
    private String currentFragment = "";

    /**
     * The purchase outlives the screen that starts it: the store's answer reaches the screen that
     * opened the city or tour screen (NavigationActivity), which then reports it and downloads.
     */
    protected static Tour tourToBuy;
    /**
     * Static like tourToBuy: one pending city for the whole process, replaced by each setCity
     * call.
     */
    protected static City cityToBuy;
    /**
     * Set only by inAppPurchase; both buy methods send it, so it holds whatever price was last
     * passed there.
     */
    protected static String priceToPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so whatever the superclass sets up during creation
        // already sees the app locale.
        LocalizationManager.getInstance().setLocale(this);
        super.onCreate(savedInstanceState);
    }

    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }

    public String getCurrentFragment() {
        return currentFragment;
    }

    public void onCityClick(City city) {
        Intent intent = new Intent(this, CityScreenActivity.class);
        intent.putExtra("city_id", city.city_id_api);
        // The city, tour and favourite-POI launchers all use request code 19312, so a result
        // cannot be told apart by its code alone.
        startActivityForResult(intent, 19312);
    }

    public void onTourClick(Tour tour) {
        // Uses the tour's getId as the API id that TourScreenActivity receives.
        onTourClick(tour.getId());
    }

    public void onTourClick(String tourApiId) {
        Intent intent = new Intent(this, TourScreenActivity.class);
        intent.putExtra("tour_id", tourApiId);
        startActivityForResult(intent, 19312);
    }

    /**
     * Opens the city of a favourite POI with its map centred on the POI.
     */
    public void onFavoritedPoiyClick(String cityId, double lat, double lng) {
        Intent intent = new Intent(this, CityScreenActivity.class);
        intent.putExtra("city_id", cityId);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        // lat and lng are sent as doubles alongside the city id; the receiving screen centres its
        // map on them.
        startActivityForResult(intent, 19312);
    }

    /**
     * Ticket links come with the "ticketmaster!" prefix; the page itself is the url after it.
     */
    public void openWebView(String url) {
        if (url.startsWith(TICKETMASTER_PREFIX)) {
            AnalyticsManager.getInstance().trace("Tickets", "Get_Ticket", "TourPal_Android");
            // Strips the 13-character prefix, so "ticketmaster!PAGE" is traced as a ticket and
            // opens "PAGE"; any other url opens unchanged and untraced.
            url = url.substring(TICKETMASTER_PREFIX.length());
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void showRestoreScreen() {
        startActivity(new Intent(this, RestoreActivity.class));
    }

    public void showAppLanguageSelector() {
        Intent intent = new Intent(this, SelectionListActivity.class);
        intent.putExtra(SelectionListActivity.LIST_TYPE, SelectionListActivity.LIST_LANGUAGE_TYPE_APP);
        // Uses the RESULT_APP_LANGUAGE_CHANGED constant as the request code, whereas the tour
        // selector uses a REQUEST_ constant.
        startActivityForResult(intent, SelectionListActivity.RESULT_APP_LANGUAGE_CHANGED);
    }

    public void showTourLanguageSelector() {
        Intent intent = new Intent(this, SelectionListActivity.class);
        intent.putExtra(SelectionListActivity.LIST_TYPE, SelectionListActivity.LIST_LANGUAGE_TYPE_TOUR);
        startActivityForResult(intent, SelectionListActivity.REQUEST_SET_TOURS_LANGUAGE);
    }

    public void DialogAboutOfflineMode() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_default, null);
        ((TextView) view.findViewById(R.id.dialog_default_title)).setText(getString(R.string.offline));
        ((TextView) view.findViewById(R.id.dialog_default_label_infotext)).setText(getString(R.string.dialog_message_offline));
        ((TextView) view.findViewById(R.id.dialog_default_button_ok)).setText(getString(R.string.dialog_button_goonline));
        ((TextView) view.findViewById(R.id.dialog_default_button_cancel)).setText(getString(R.string.Cancel));
        view.findViewById(R.id.dialog_default_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_default_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, then the app is switched online with this
                // activity as the context.
                NetworkChangeReceiver.setOnline(BaseActivity.this);
            }
        });
        dialog.setContentView(view);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    public void shareFB(String cityName) {
        FacebookUtil.getInstance().shareOnFacebook(cityName);
    }

    public void setTourToBuy(Tour tour) {
        tourToBuy = tour;
    }

    public void setCity(City city) {
        cityToBuy = city;
    }

    /**
     * The store's answer (110 tour, 112 city) is handed on to the screen that started this one.
     */
    public void inAppPurchase(PurchaseType type, String price) {
        // Stored before billing starts, because the buy methods read it only after the store
        // answers.
        priceToPay = price;
        Intent intent = new Intent(this, InAppBillingActivity.class);
        intent.putExtra(InAppBillingActivity.EXTRA_TYPE, type.name());
        intent.putExtra(InAppBillingActivity.EXTRA_AMOUNT_TO_PAY, price);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

    public void track() {
        // The event action includes the tour id, for example "Tour_Purchased_42" for tour id "42".
        AnalyticsManager.getInstance().trace("In_App_Purchase", "Tour_Purchased_" + tourToBuy.getId(), "TourPal_Android");
    }

    public void buyTourFromTourPalServer() {
        // The report goes out first and purchaseTour runs at once without waiting for it; both
        // read the static fields at call time.
        ContentManager.sendUseTourToServer(tourToBuy.getId(), priceToPay, "", new ReportCallBack());
        ContentManager.purchaseTour(tourToBuy, null);
    }

    public void buyCityFromTourPalServer() {
        // Identifies the city by city_id_api, the same id onCityClick passes to the city screen.
        ContentManager.sendPurchaseCityToServer(cityToBuy.city_id_api, priceToPay, new ReportCallBack());
        ContentManager.purchaseCity(cityToBuy);
    }

    /**
     * The purchase reports need no answer: the download is queued whatever the server says.
     */
    private class ReportCallBack extends TaskCallBack {
        @Override
        public Object parseInputStream(InputStream content) throws Exception {
            return null;
        }

        @Override
        public void errorDuringCommunication(Exception e) {
            // A failed report is only logged; it is not retried, and the queued download goes
            // ahead.
            logger.showLog("Purchase report failed: " + e.getMessage());
        }

        @Override
        public void onTaskDone(int status, Object result) throws Exception {
            // Any status, including an error code, is only logged here.
            logger.showLog("Purchase reported, status " + status);
        }
    }
}
