/*
 * Process-wide Application that, in onCreate, initializes preferences, locale, analytics, image
 * loading, connectivity tracking, location, downloads and the local databases in a fixed order,
 * and records in Preferences whether the whole sequence finished. It also holds app-wide statics:
 * the application context, the screen size and DownloadDataFlag, which gates
 * ImageManager.downloadImage. onLowMemory frees the image memory cache.
 */
package com.jalrevel.tourpal.base;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.view.Display;
import android.view.WindowManager;

import com.apsalar.sdk.Apsalar;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.callbacks.ApplicationLifeCycleHandler;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.managers.db.IziTravelDbManager;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.managers.db.TicketMasterDbManager;
import com.jalrevel.tourpal.managers.db.VenueDBManager;
import com.jalrevel.tourpal.utils.FileUtils;
import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.SpecLogger;
import com.jalrevel.tourpal.utils.Utils;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainApplication extends Application {

    /**
     * When false, ImageManager.downloadImage fetches nothing.
     */
    public static boolean DownloadDataFlag = true;

    SpecLogger logger = new SpecLogger(getClass().getSimpleName());

    /**
     * Set at the start of onCreate; initUtils relies on it.
     */
    private static Context appContext;

    /**
     * Order matters: Preferences comes first because LocalizationManager.setLocale reads the saved
     * language from it, and NetworkChangeReceiver.init sets the connectivity baseline before the
     * receiver is constructed and copies it into lastState. Any Exception stops the remaining
     * steps and records init state false; only a full run records true. Running on the main thread
     * gives ImageManager's handlers and the location listener a Looper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            appContext = getApplicationContext();
            Fabric.with(this, new Crashlytics());
            Preferences.getInstance().init(MainApplication.this);
            LocalizationManager.getInstance().init(MainApplication.this);
            AnalyticsManager.getInstance().init(MainApplication.this);
            ImageManager.init(MainApplication.this);
            NetworkChangeReceiver.init(MainApplication.this);
            registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // set flurry
            setupFlurry();
            // set Apsalar
            setupApsalar();
            setDisplaySize();
            Utils.initalize(getApplicationContext());
            ContentManager.initalize(getApplicationContext());
            ApplicationLifeCycleHandler appHandler = new ApplicationLifeCycleHandler();
            registerActivityLifecycleCallbacks(appHandler);
            registerComponentCallbacks(appHandler);
            Branch.getAutoInstance(this);
            LocationServiceManager.getInstance().getLocation(MainApplication.this);
            DownloadsManager.getInstance().init(MainApplication.this);
            PhotoDbManager.getInstance().init(getApplicationContext());
            VenueDBManager.getInstance().initialize(getApplicationContext());
            TicketMasterDbManager.getInstance().initialize(getApplicationContext());
            CustomTourDbManager.getInstance().initialize(getApplicationContext());
            IziTravelDbManager.getInstance().initialize(getApplicationContext());
            Preferences.getInstance().setApplicationInitState(true);

        } catch (Exception e) {
            e.printStackTrace();
            Preferences.getInstance().setApplicationInitState(false);
            Logger.logException("MainApplication onCreate " + e.toString());
        }
    }

    /**
     * Re-runs Utils.initalize with the stored application context, which is null before onCreate.
     */
    public static void initUtils(){
        Utils.initalize(appContext);
    }

    /**
     * Frees only the image memory cache; disk caches stay.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageManager.clearMemoryCache();
    }

    /**
     * Passes the app's versionName to FlurryAgent; a missing package is only printed.
     */
    private void setupFlurry() {
        String packageName = getPackageName();
        try {
            FlurryAgent.setVersionName(this.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src to dst in 1 KB chunks; the loop ends when read returns 0 or -1. Failures are
     * printed, not rethrown, so the method returns normally even when dst was not fully written;
     * closeQuietly in finally closes whichever streams were opened.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }

    /**
     * Passes the app_id string resource to Apsalar.
     */
    private void setupApsalar() {
        Apsalar.setFBAppId(getString(R.string.app_id));
    }

    /**
     * Records the default display size in pixels once at startup; later rotations do not update
     * it.
     */
    private void setDisplaySize() {
        Display display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        displaySize = new Point();
        display.getSize(displaySize);
    }

    private static Point displaySize;

    /**
     * Null if onCreate has not reached setDisplaySize.
     */
    public static Point getDisplaySize() {
        return displaySize;
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
     * during startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

}
