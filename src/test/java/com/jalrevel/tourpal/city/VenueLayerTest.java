package com.jalrevel.tourpal.city;

import android.graphics.Point;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.VenueActivity;
import com.jalrevel.tourpal.fragments.ClusterMapFragment;
import com.jalrevel.tourpal.settings.MyAreaAndFilterTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

public class VenueLayerTest extends AppTest {

    /** Where the user sees the map's clusters of venues: the points of their icons on the map. */
    private List<Point> clustersOnScreen() {
        ClusterMapFragment map = ((CityScreenActivity) phone.top()).getMap();
        ClusterManager<?> clusters = ReflectionHelpers.getField(map, "clusterManager");
        List<Point> points = new ArrayList<>();
        for (Marker m : clusters.getClusterMarkerCollection().getMarkers()) {
            Point p = map.getGoogleMap().getProjection().toScreenLocation(m.getPosition());
            // the icon stands on its position
            points.add(new Point(p.x, p.y - 20));
        }
        return points;
    }

    /**
     * Rome → Eat: the layer's Foursquare venues in the list and on the map; a tap on a cluster lists
     * its venues. Offline, the layer shows the venues kept on the phone.
     */
    @Test
    public void aChosenLayerLoadsItsVenuesAndAClusterListsThem() {
        home();
        phone.tap("imgCity");
        phone.answerPermissions(true);
        see("Ancient Rome Walk");
        // the map settles on all the tours' POIs once the izi.TRAVEL tours are in
        phone.until(() -> phone.view("pBar") == null || !phone.view("pBar").isShown(), 30000);
        phone.tapText("Eat");
        see("Trattoria da Luigi");
        see("Pizzeria Fori Imperiali");

        assertTrue(phone.until(() -> !clustersOnScreen().isEmpty(), 10000));
        // the map is panned to bring the cluster to the top of the map, above the list's panel
        Point cluster = clustersOnScreen().get(0);
        phone.drag("city_scr_map_container", 360, 300, 360 + 360 - cluster.x, 300 + 150 - cluster.y);
        cluster = clustersOnScreen().get(0);
        phone.tapAt("city_scr_map_container", cluster.x, cluster.y);
        see("Gelateria Monti");
        see("Caffe Celio");
        phone.row("dialog_cluster_list", 0, false);
        assertTrue(phone.top() instanceof VenueActivity);
        see("Address:");

        // without the network the layer's venues come from the phone
        phone.back();
        phone.back();
        phone.network(false);
        phone.tapText("Shop");
        phone.tapText("Eat");
        see("Trattoria da Luigi");
        see("Gelato for two");
        // the chosen layer is stored for the city's next opening
        assertTrue(MyAreaAndFilterTest.storedPreferences().contains("<string>Eat</string>"));
    }
}
