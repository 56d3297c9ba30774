package com.jalrevel.tourpal.buy;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.jalrevel.tourpal.base.MainApplication;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.managers.DownloadsManager;

import java.lang.reflect.Field;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app started in a fresh process on a phone of its own: the phone has a device id nobody else
 * used (the backend keeps purchases by device id). The process is fresh: the database helper and the
 * downloads the app keeps in static singletons are made anew for this app's (fresh) database, not an
 * earlier test's, and the manual offline switch, kept in memory only, is off.
 */
public class OwnPhone extends MainApplication {

    private final String imei = newImei();

    /** The device id this phone reports. */
    protected String newImei() {
        return "phone-" + UUID.randomUUID();
    }

    public String imei() {
        return imei;
    }

    @Override
    public void onCreate() {
        freshProcess();
        super.onCreate();
    }

    /**
     * The app's process is killed and started again (its storage stays); then start the launcher.
     * Wait for running downloads first: the old process's worker would go on writing.
     */
    public void restartProcess() {
        onCreate();
    }

    private void freshProcess() {
        shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        try {
            Field list = DownloadsManager.class.getDeclaredField("downloadCitiesList");
            list.setAccessible(true);
            list.set(DownloadsManager.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        OpenHelperManager.setHelper(null);
        NetworkChangeReceiver.isOffline = false;
    }

    /** A phone whose device id has bought Rome before (the stand-in server's data). */
    public static class DemoDevice1 extends OwnPhone {
        @Override
        protected String newImei() {
            return "device-demo-1";
        }
    }
}
