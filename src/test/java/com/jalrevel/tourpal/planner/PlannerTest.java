package com.jalrevel.tourpal.planner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.SmartTravelActivity;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.models.smart.CustomRoute;
import com.jalrevel.tourpal.models.smart.CustomRoutePoi;
import com.jalrevel.tourpal.models.smart.SitePoi;
import com.jalrevel.tourpal.models.smart.TourDetailsTable;
import com.jalrevel.tourpal.models.smart.TourInfo;
import com.jalrevel.tourpal.models.smart.TourPoiInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tour planner (SmartTravelActivity): creating, editing, previewing, sharing, finishing and listing
 * the tours a user plans in a city. Rome's POIs in the planner's grid start with Colosseum, Roman Forum,
 * Pantheon, Trevi Fountain.
 */
public class PlannerTest extends AppTest {

    @Test
    public void createATourFromTheCityScreen() {
        openRome();
        tapText("Create tour");
        see("Tap places on the map or in the list to add them to your tour. Use the menu to add a site of your own.");
        phone.tap("button1");
        pick(0);
        pick(1);
        phone.tap("action_next");
        // the site goes where the map is tapped (once the map has settled on the city)
        phone.settle(1000);
        View map = phone.need("map");
        LatLng tapped = map().getProjection().fromScreenLocation(new Point(map.getWidth() / 2 + 150, map.getHeight() / 2 + 150));
        phone.tapAt("map", map.getWidth() / 2f + 150, map.getHeight() / 2f + 150);
        phone.type("edtSiteName", "My cafe");
        phone.tap("action_add_site");
        phone.tap("action_next");
        see("My site");

        assertEquals("3 My cafe My site 2 Colosseum 1 Roman Forum", rows());
        String tourId = onlyTour("1").getTourId();
        assertEquals("Rome tour", onlyTour("1").getTourName());
        assertEquals("1001=2 1002=1", stored(tourId));
        assertEquals("My cafe", sites(tourId).get(0).getName());
        assertEquals(tapped.latitude + "," + tapped.longitude, sites(tourId).get(0).getLocation());

        // its row deleted, Done saves the tour without the site
        rowControl(0);
        phone.tap("action_done");
        see("Upgrade");
        assertEquals(0, sites(tourId).size());
    }

    @Test
    public void editAToursDetailsPoisAndOwnSites() {
        openRome();
        String tourId = planTour(0, 1);

        phone.tap("btnEditTour");
        see("Tour details");
        phone.type("edtName", "Morning walk");
        phone.tap("action_done");

        phone.tap("btnAddSite");
        phone.tap("button1");
        see("Roman Forum");
        assertEquals("2 Colosseum 1 Roman Forum", texts(phone.need("recyclerPoi")));
        pick(3);
        phone.tap("action_done");

        phone.tap("btnCustomSite");
        phone.type("txtAddress", "Pant");
        phone.until(() -> ((AutoCompleteTextView) phone.need("txtAddress")).getAdapter().getCount() > 0, 5000);
        phone.row("txtAddress", 0, false);
        phone.type("edtSiteName", "Pantheon cafe");
        phone.tap("action_add_site");
        phone.tap("action_done");
        see("Pantheon cafe");

        assertEquals("4 Pantheon cafe My site 3 Colosseum 2 Roman Forum 1 Trevi Fountain", rows());
        assertEquals("Morning walk", onlyTour("1").getTourName());
        assertEquals("1001=3 1002=2 1004=1", stored(tourId));
        SitePoi site = sites(tourId).get(0);
        assertEquals("Pantheon, Piazza della Rotonda, Rome, Italy 41.8986,12.4769", site.getAddress() + " " + site.getLocation());
    }

    @Test
    public void ownSitesKeepTheirOwnPhotoAndCanBeMovedAndRemovedLater() throws IOException {
        openRome();
        tapText("Create tour");
        phone.tap("button1");
        pick(0);
        phone.tap("action_next");
        phone.tap("action_add_photo");
        phone.pick(bluePicture());
        phone.type("edtSiteName", "Gone");
        phone.tap("action_add_site");
        phone.type("edtSiteName", "Kept");
        phone.tap("action_add_site");
        String tourId = onlyTour("1").getTourId();
        // the photo went with Gone only: Kept shows the placeholder
        assertNotEquals(site(tourId, "Gone").getImage(), site(tourId, "Kept").getImage());

        // Kept lies on Gone: drag it aside, the camera follows it, then tap Gone and remove it
        Point at = onMap(sites(tourId).get(0).getLocation());
        phone.longDrag("map", at.x, at.y - 10, at.x + 200, at.y - 10);
        at = onMap(site(tourId, "Gone").getLocation());
        phone.tapAt("map", at.x, at.y - 10);
        assertEquals("Gone", ((TextView) phone.need("edtSiteName")).getText().toString());
        phone.tap("action_remove_site");
        phone.settle(1000);
        SitePoi kept = sites(tourId).get(0);
        assertEquals("Kept Piazza del Colosseo, Rome, Italy", kept.getName() + " " + kept.getAddress());
        assertEquals(1, sites(tourId).size());
        phone.tap("action_next");
        see("Kept");

        phone.tap("btnCustomSite");
        at = onMap(kept.getLocation());
        phone.tapAt("map", at.x, at.y - 10);
        assertEquals("Kept", ((TextView) phone.need("edtSiteName")).getText().toString());
        phone.tap("action_remove_site");
        phone.tap("action_done");
        phone.settle(1000);
        assertEquals(0, sites(tourId).size());
        assertEquals("1 Colosseum", rows());
    }

    @Test
    public void deletedAndReorderedRowsAreSavedOnDone() {
        openRome();
        String tourId = planTour(0, 1, 3, 4);
        assertEquals("4 Colosseum 3 Roman Forum 2 Trevi Fountain 1 Piazza Navona", rows());

        rowControl(3);
        RecyclerView list = (RecyclerView) phone.need("recycler");
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        phone.longDrag("recycler", x, y, x, y + first.getHeight() * 1.7f);
        phone.settle(1000);
        assertEquals("3 Roman Forum 2 Colosseum 1 Trevi Fountain", rows());

        phone.tap("action_done");
        see("Upgrade");
        assertEquals("1002=3 1001=2 1004=1", stored(tourId));
    }

    @Test
    public void aTourWithNoPoisShowsItsOwnSiteOnceAfterEditingIt() {
        openRome();
        tapText("Create tour");
        phone.tap("button1");
        phone.tap("action_next");
        phone.type("edtSiteName", "Only site");
        phone.tap("action_add_site");
        phone.tap("action_next");
        see("Only site");
        // one place makes no route
        phone.tap("action_route_preview");
        assertNull(route(onlyTour("1").getTourId()));

        phone.tap("btnCustomSite");
        phone.tap("action_done");
        see("Only site");
        assertEquals("1 Only site My site", rows());
    }

    @Test
    public void routePreviewDrawsAndSavesTheWalkingLineThroughThePois() {
        openRome();
        String tourId = planTour(0, 1, 3);
        phone.tap("action_route_preview");
        phone.until(() -> route(tourId) != null, 5000);

        // from the first row (Colosseum) by Roman Forum to the last (Trevi Fountain)
        List<String> route = route(tourId);
        assertEquals("41.8902,12.4922", route.get(0));
        assertTrue(route.contains("41.8925,12.4853"));
        assertEquals("41.9009,12.4833", route.get(route.size() - 1));
        List<PolylineOptions> lines = drawn("polylines");
        assertEquals(1, lines.size());
        assertEquals(route.size(), lines.get(0).getPoints().size());

        // back on the route screen (after the details), the stored route is drawn again
        phone.tap("btnEditTour");
        phone.tap("action_done");
        see("Map layers");
        assertTrue(phone.until(() -> drawn("polylines").size() == 1, 5000));
        assertEquals(route.size(), this.<PolylineOptions>drawn("polylines").get(0).getPoints().size());
    }

    @Test
    public void offlineTheRouteMapShowsTheDownloadedCityMap() {
        openRome();
        phone.tap("city_scr_download");
        File map = new File(DownloadsManager.getExternalCacheDir(phone.top(), "maps"), "1_tp");
        assertTrue(phone.until(map::isFile, 30000));
        phone.until(() -> phone.view("dialog_share_button_cancel") != null, 5000);
        phone.tap("dialog_share_button_cancel");
        phone.row("downloaded_stuff_list", 0, false);
        see("Create tour");
        planTour(0, 1);

        phone.network(false);
        phone.tap("btnEditTour");
        phone.tap("action_done");
        // offline the edit buttons go
        assertTrue(phone.until(() -> !phone.need("buttonContainer").isShown(), 5000));
        List<TileOverlayOptions> overlays = drawn("tileOverlays");
        assertEquals(1, overlays.size());
        // the tile under the Colosseum comes from the downloaded map, at the zoom the route is shown in
        int x = (int) Math.floor((12.4922 + 180) / 360 * (1 << 16));
        double lat = Math.toRadians(41.8902);
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << 16));
        assertNotEquals(TileProvider.NO_TILE, overlays.get(0).getTileProvider().getTile(x, y, 16));
    }

    @Test
    public void mapLayersPutTheChosenVenuesOnTheRouteMap() {
        openRome();
        planTour(0, 1);
        assertEquals("[41.8902,12.4922, 41.8925,12.4853]", places().toString());

        phone.tap("action_layers");
        phone.tap("dialog_layers_chkbox_restaurants");
        phone.tap("dialog_maplayers_button_ok");
        // Rome's seven places to eat, among them Trattoria da Luigi, Burger Colosseo, Osteria del Forno
        assertTrue(phone.until(() -> places().size() == 9, 10000));
        assertTrue(places().containsAll(Arrays.asList("41.88621,12.49241", "41.88277,12.48551", "41.88102,12.50531")));

        // the unchecked layer goes: Rome's shops only (Via Condotti Boutique, Mercato Testaccio)
        phone.tap("action_layers");
        phone.tap("dialog_layers_chkbox_restaurants");
        phone.tap("dialog_layers_chkbox_shopping");
        phone.tap("dialog_maplayers_button_ok");
        assertTrue(phone.until(() -> places().size() == 4, 10000));
        assertTrue(places().containsAll(Arrays.asList("41.89062,12.49618", "41.88038,12.49411")));
    }

    @Test
    public void shareATourCollageOnFacebook() {
        openRome();
        buyRomeWithTheFreeCoupon();

        planTour(0, 1);
        phone.drainLog();
        // the user signs in to Facebook, and the collage of the map and the POIs' images is posted
        phone.tap("action_share");
        phone.until(() -> phone.top() instanceof CityScreenActivity, 10000);
        assertTrue(phone.drainLog().contains("toast: Your tour was shared on Facebook"));
        assertTrue(phone.until(() -> facebookPhotos("Timeline Photos") > 0, 10000));
    }

    @Test
    public void doneOffersTheUpgradeAndTheCityScreenTakesItUp() {
        // a user who paid at the store before (Rome's list shows planned tours only to them)
        Preferences.getInstance().setUpgradeState(true);
        openRome();
        String tourId = planTour(0, 1);
        phone.drainLog();
        phone.tap("action_done");
        phone.tap("btnDownload");
        // the planner answers the city screen, which goes on to buy Rome at the store (unpaid here);
        // the store answers home in its place, and home stays as it was
        List<String> log = phone.drainLog();
        assertTrue(log.containsAll(Arrays.asList("SmartTravelActivity returned -1", "InAppBillingActivity returned 0")));
        assertFalse(log.contains("CityScreenActivity returned 19312"));
        assertEquals(tourId, onlyTour("1").getTourId());
        see("Featured tours");
        assertNull(phone.view("downloaded_stuff_list"));

        // the planned tour, opened from Rome's list of tours, asks again and is answered the same way
        tapRome();
        // a search of Rome's tours finds it too
        phone.type("city_scr_search", "rome tour");
        phone.enter("city_scr_search");
        tapText("Rome tour");
        see("Edit tour");
        phone.tap("action_done");
        phone.tap("btnDownload");
        assertTrue(phone.drainLog().containsAll(Arrays.asList("SmartTravelActivity returned -1", "InAppBillingActivity returned 0")));
    }

    @Test
    public void exitWithoutSavingAndTheDeleteButtonDeleteTheTour() {
        openRome();
        planTour(0, 1);
        phone.tap("action_done");
        phone.tap("btnExit");
        see("Without upgrading, this tour will not be saved. Upgrade now to keep it?");
        phone.tap("button2");
        assertTrue(phone.top() instanceof CityScreenActivity);
        assertTrue(tours("1").isEmpty());

        planTour(3);
        phone.tap("btnDelete");
        see("Are you sure you want to delete this tour?");
        phone.tap("button1");
        assertTrue(phone.top() instanceof CityScreenActivity);
        assertTrue(tours("1").isEmpty());
    }

    @Test
    public void myAreaListsACitysPlannedToursAndOpensOne() {
        openRome();
        buyRomeWithTheFreeCoupon();
        for (int row : new int[]{0, 1, 3}) {
            planTour(row);
            phone.tap("action_done");
            see("Create tour");
        }

        phone.back();
        see("Featured tours");
        phone.row("pager", 1, false);
        see("Rome tour");
        // Rome's card in My area shows two of its tours and "see all", whole
        assertTrue(rowIsWhole("Rome tour"));
        phone.tapNear("Rome tour", "txtSeeAll");
        see("Rome");
        assertEquals("Rome tour Rome tour Rome tour", texts(phone.need("recycler")));

        // the third opens in the planner, as a preview of its POI
        phone.row("recycler", 2, false);
        see("Trevi Fountain");
        assertTrue(phone.top() instanceof SmartTravelActivity);
        assertEquals("1 Trevi Fountain", rows());
        assertTrue(phone.need("btnEdit").isShown());

        // back in the list, a long press deletes the first
        phone.back();
        see("Rome tour");
        phone.row("recycler", 0, true);
        see("Delete tour?");
        phone.tap("button1");
        assertEquals("Rome tour Rome tour", texts(phone.need("recycler")));
        List<TourInfo> left = tours("1");
        assertEquals(2, left.size());

        // in My area, a long press on the card's second tour deletes that one
        phone.back();
        see("Rome tour");
        phone.longTap("txtTourTwo");
        see("Delete tour?");
        phone.tap("button1");
        assertEquals(left.get(0).getTourId(), onlyTour("1").getTourId());
        // the last one too: Rome's card, with no tour left, deletes nothing on a long press
        phone.longTap("txtTourOne");
        phone.tap("button1");
        View rome = phone.withText("Create a tour");
        while (rome.getId() != R.id.cardViewInfo) rome = (View) rome.getParent();
        rome.performLongClick();
        assertNull(phone.dialog());
    }

    /** On Rome's screen: buys Rome with the free coupon, then opens Rome again. */
    private void buyRomeWithTheFreeCoupon() {
        tapText("Coupons");
        phone.type("frg_coupon_input", "FREETOUR");
        phone.tap("frg_coupon_check_code_button");
        TextView use = (TextView) phone.need("frg_coupon_check_code_button");
        assertTrue(phone.until(() -> use.getText().toString().equals("Use coupon"), 10000));
        phone.tap("frg_coupon_check_code_button");
        see("Featured tours");
        tapRome();
        assertFalse(phone.view("city_scr_buy").isShown());
    }

    /** The planner, which sets its titles as it goes, opens for a city that the app's list of cities doesn't hold. */
    @Test
    public void thePlannerOpensForACityMissingFromTheListOfCities() {
        home();
        Bundle extras = new Bundle();
        extras.putString("cityId", "999");
        extras.putString("cityName", "Atlantis");
        extras.putString("mode", "normal");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), SmartTravelActivity.class).putExtras(extras));
        assertTrue(phone.top() instanceof SmartTravelActivity);
        see("Tap places on the map or in the list to add them to your tour. Use the menu to add a site of your own.");
    }

    // ---- the way a user goes ----

    /** Taps the control (play or delete) of row n of the route screen's list. */
    private void rowControl(int n) {
        RecyclerView list = (RecyclerView) phone.need("recycler");
        list.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.imgControl).performClick();
        phone.settle(1000);
    }

    /**
     * On the city screen: plans a tour of the POIs of the given rows of the grid and goes on to the
     * route screen. Returns the new tour's id.
     */
    private String planTour(int... rows) {
        tapText("Create tour");
        phone.tap("button1");
        for (int n : rows) pick(n);
        phone.tap("action_next");
        phone.tap("action_next");
        see("Map layers");
        return tours("1").get(0).getTourId();
    }

    /** Home, then Rome from the list of cities (the location permission allowed). */
    private void openRome() {
        home();
        tapRome();
    }

    /** Rome in the home screen's list of cities (the location permission allowed). */
    private void tapRome() {
        RecyclerView cities = (RecyclerView) phone.need("recycler");
        phone.until(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() > 0, 30000);
        phone.tapNear("Rome", "imgCity");
        if (!(phone.top() instanceof CityScreenActivity)) phone.answerPermissions(true);
        see("Create tour");
    }

    /** Taps the shown view that reads the text (the city screen's menu bar buttons share one id), and waits for its screen. */
    private void tapText(String text) {
        phone.tapText(text);
        phone.settle(800);
    }

    /** Taps the add button of row n of the planner's grid of POIs. */
    private void pick(int n) {
        RecyclerView grid = (RecyclerView) phone.need("recycler");
        grid.scrollToPosition(n);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        grid.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.imgAdd).performClick();
        phone.settle(700);
    }

    /** A picture in the phone's gallery. */
    private static File bluePicture() throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static final int BLUE = 0xff3366cc;

    /** The map of the screen shown. */
    private GoogleMap map() {
        Fragment screen = ((SmartTravelActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        phone.until(() -> map[0] != null, 2000);
        return map[0];
    }

    /** Where a place ("lat,lng") is on the shown map. */
    private Point onMap(String location) {
        String[] ll = location.split(",");
        return map().getProjection().toScreenLocation(new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
    }

    /** What the map draws: its "polylines" or "tileOverlays". */
    @SuppressWarnings("unchecked")
    private <T> List<T> drawn(String layers) {
        return new ArrayList<>((List<T>) ReflectionHelpers.getField(map(), layers));
    }

    /** Where the map shows markers, "lat,lng" each. */
    private List<String> places() {
        Map<Marker, MarkerOptions> markers = ReflectionHelpers.getField(map(), "markers");
        List<String> places = new ArrayList<>();
        for (MarkerOptions m : markers.values()) {
            if (m.isVisible()) places.add((float) m.getPosition().latitude + "," + (float) m.getPosition().longitude);
        }
        return places;
    }

    // ---- what the user sees and what the app stored ----

    /** The route screen's rows: number, name and label of each. */
    private String rows() {
        RecyclerView list = (RecyclerView) phone.need("recycler");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = phone.texts().isEmpty() ? "" : texts(list.getChildAt(i));
            sb.append(sb.length() > 0 ? " " : "").append(row);
        }
        return sb.toString();
    }

    private static String texts(View v) {
        if (!v.isShown()) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
            }
        }
        return sb.toString();
    }

    private static List<TourInfo> tours(String cityId) {
        List<TourInfo> tours = new ArrayList<>();
        for (TourDetailsTable t : CustomTourDbManager.getInstance().getTourDetails("cityId", cityId)) {
            tours.add(new Gson().fromJson(t.getTourInfo(), TourInfo.class));
        }
        return tours;
    }

    private static TourInfo onlyTour(String cityId) {
        List<TourInfo> tours = tours(cityId);
        assertEquals(1, tours.size());
        return tours.get(0);
    }

    /** The tour's stored POIs as "id=number", highest number first. */
    private static String stored(String tourId) {
        List<TourPoiInfo> pois = new ArrayList<>(CustomTourDbManager.getInstance().getTourPois(tourId).get(0).getTourPoiInfo());
        pois.sort((a, b) -> Integer.parseInt(b.getPoiIndex()) - Integer.parseInt(a.getPoiIndex()));
        StringBuilder sb = new StringBuilder();
        for (TourPoiInfo p : pois) sb.append(sb.length() > 0 ? " " : "").append(p.getPoiId()).append('=').append(p.getPoiIndex());
        return sb.toString();
    }

    /** The tour's stored route, "lat,lng" a point; null when none is stored. */
    private static List<String> route(String tourId) {
        List<CustomRoute> routes = CustomTourDbManager.getInstance().getCustomRoutes(tourId);
        if (routes == null) return null;
        List<String> points = new ArrayList<>();
        for (CustomRoutePoi p : routes.get(0).getCustomRoutePois()) points.add(p.lat + "," + p.lng);
        return points;
    }

    private static List<SitePoi> sites(String tourId) {
        return CustomTourDbManager.getInstance().getSiteInfo(tourId).get(0).getSitePois();
    }

    private static SitePoi site(String tourId, String name) {
        for (SitePoi site : sites(tourId)) if (site.getName().equals(name)) return site;
        return null;
    }
}
