package com.jalrevel.tourpal.settings;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.jalrevel.tourpal.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the app does in the background: usage analytics and the legacy data migration. */
public class BackgroundTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Each trip to the background traces the usage time once; menu clicks are recorded. */
    @Test
    public void usageIsTracedOnEachTripToTheBackgroundAndMenuClicksAreRecorded() {
        home();
        phone.leaveAndReturn();
        phone.leaveAndReturn();
        phone.tap("nav_button_settings");
        assertEquals(2, analytics("USAGE | LESS_THAN_15_SEC") + analytics("USAGE | OVER_THAN_15_SEC"));
        assertEquals(1, analytics("Main_Menu | Clicked_Settings | TourPal_Android"));
    }

    /** The cities an older version kept in its CityTours database are downloaded again, once. */
    @Test
    public void anOldCityToursDatabaseBecomesDownloadsOnce() {
        SQLiteDatabase old = app.openOrCreateDatabase("CityTours", 0, null);
        old.insert("cities", null, row("cityId", "1", "cityInfo", "{}", "isCityPurchased", "1"));
        old.insert("cities", null, row("cityId", "2", "cityInfo", "{}", "isCityPurchased", "0"));
        old.insert("tours", null, row("tourId", "202", "tourInfo", "{}", "isTourPurchased", "1", "tourCityId", "2"));
        old.close();
        prefs.edit().remove("sqlite_migration").commit();   // that version knew no migration
        app.onCreate();   // the first start after the update

        home();
        phone.tap("nav_button_offline_datas");
        see("Rome");
        see("Tel Aviv");
        assertTrue(phone.until(() -> prefs.getString("downloading", "").isEmpty(), 60000));

        app.onCreate();   // a later start
        assertEquals("", prefs.getString("downloading", ""));
    }

    private static int analytics(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.startsWith("event | " + event)) n++;
        }
        return n;
    }

    private static ContentValues row(String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return v;
    }
}
