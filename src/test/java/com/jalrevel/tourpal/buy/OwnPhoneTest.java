package com.jalrevel.tourpal.buy;

import android.os.Environment;

import com.jalrevel.tourpal.AppTest;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Tests of buying and downloading: the app runs on a phone of its own (its own device id) and the
 * store is the unpaid stand-in unless a test installs a {@link PaidStore}.
 */
@Config(application = OwnPhone.class)
public abstract class OwnPhoneTest extends AppTest {

    @After
    public void unpaidStore() {
        PaidStore.remove();
    }

    protected OwnPhone app() {
        return (OwnPhone) RuntimeEnvironment.getApplication();
    }

    /** Finds the city on home with the search box and opens it (the first time, allowing location). */
    protected void openCity(String name) {
        phone.type("ab_search_view", name);
        phone.tap("imgCity");
        if (!(phone.top() instanceof com.jalrevel.tourpal.activity.CityScreenActivity)) {
            phone.answerPermissions(true);
        }
        see(name);
    }

    /** The drawer's "My downloads". */
    protected void myDownloads() {
        phone.tap("ab_button_menu");
        phone.tap("nav_button_offline_datas");
        see("My downloads");
    }

    /** A file the app keeps in its folder on the external storage, e.g. "maps/2_tp". */
    protected static File stored(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.jalrevel.tourpal/" + path);
    }
}
