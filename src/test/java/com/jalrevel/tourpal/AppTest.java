package com.jalrevel.tourpal;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.jalrevel.tourpal.host.Phone;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.utils.FacebookUtil;
import com.jalrevel.tourpal.standin.StandInServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Base of the tests: the app runs against the local stand-in server, started once on a free port,
 * and a Phone starts it and plays the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected final Phone phone = new Phone();

    @BeforeClass
    public static void startServer() throws IOException {
        if (System.getProperty("tourpal.server") == null) {
            System.setProperty("tourpal.server", StandInServer.start(0));
        }
    }

    /**
     * Each test is a new start of the app's process: the app's in-memory cache of cities and tours
     * (a static singleton, which would otherwise outlive a test in this JVM) starts empty.
     */
    @Before
    public void freshProcess() {
        DataStore store = DataStore.getInstance();
        store.getCities().clear();
        store.clearFeaturedTours();
        store.setTourPage(0);
        // the design library's snackbar queue, also a static singleton: a snackbar still current
        // when the last test ended would hold back this test's snackbars
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.support.design.widget.SnackbarManager"), "snackbarManager", null);
    }

    /**
     * Each test is another phone, but the app names every phone that has not let it read the phone
     * state alike ("noDeviceId"): the stand-in backend forgets the purchases earlier tests made, so
     * that they are not this phone's to restore.
     */
    @Before
    public void freshBackend() throws IOException {
        StandInServer.reset();
    }

    /**
     * The test's app process ends: what it keeps in statics on this test's data goes with it (the
     * database helper of ORMLite, the downloads manager's list of downloaded cities read from that
     * database, the Facebook user the SDK signed in and the app's Facebook helper with the callbacks
     * its screens registered), so the next test's app reads its own database and preferences.
     */
    @After
    public void endProcess() {
        OpenHelperManager.setHelper(null);
        ReflectionHelpers.setField(DownloadsManager.getInstance(), "downloadCitiesList", null);
        for (String manager : new String[]{"com.facebook.AccessTokenManager", "com.facebook.ProfileManager"}) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), manager), "instance", null);
        }
        ReflectionHelpers.setStaticField(FacebookUtil.class, "facebookUtil", null);
    }

    /** Starts the app as a first-time user and continues from onboarding to the home screen. */
    protected void home() {
        phone.launch();
        phone.tap("onboarding_continue");
        see("Featured tours");
    }

    /** The row (item view) of the list that shows the text. */
    protected View row(String text) {
        View row = phone.withText(text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** The row of a list that shows the text lies whole in its list: the list is as tall as its rows. */
    protected boolean rowIsWhole(String text) {
        View row = row(text);
        return row.getBottom() <= ((View) row.getParent()).getHeight();
    }

    /** The photos in the signed-in Facebook user's albums of that name, read from the Graph API with the app's token. */
    protected int facebookPhotos(String album) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        JSONArray albums = GraphRequest.newGraphPathRequest(token, "me/albums", null).executeAndWait()
                .getJSONObject().optJSONArray("data");
        int photos = 0;
        for (int i = 0; i < albums.length(); i++) {
            if (!album.equals(albums.optJSONObject(i).optString("name"))) continue;
            String path = albums.optJSONObject(i).optString("id") + "/photos";
            photos += GraphRequest.newGraphPathRequest(token, path, null).executeAndWait()
                    .getJSONObject().optJSONArray("data").length();
        }
        return photos;
    }

    /** Lets the app run until the screen shows the text; fails when it doesn't within 30 s. */
    protected void see(String text) {
        if (!phone.until(() -> phone.texts().contains(text), 30000)) {
            throw new AssertionError("\"" + text + "\" not on the screen:\n" + phone.screen());
        }
    }
}
