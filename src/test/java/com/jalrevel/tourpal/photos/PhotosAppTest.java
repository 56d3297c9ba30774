package com.jalrevel.tourpal.photos;

import android.view.ViewGroup;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.R;

/** The photo jobs' tests, on a phone with a back and a front camera (host/PhoneCamera). */
public abstract class PhotosAppTest extends AppTest {

    /** From home to the camera of the POI dialog of Rome's first audio guide, camera allowed. */
    protected void openCamera() {
        home();
        phone.type("ab_search_view", "Rome");
        phone.tap("imgCity");
        phone.answerPermissions(true);
        see("Audio guides");
        phone.tapText("Audio guides");
        phone.row("basic_list", 0, false);
        // the first tap of a while asks for an interstitial ad instead, and none comes
        if (phone.dialog() == null) phone.row("basic_list", 0, false);
        phone.tap("imgCamera");
        phone.answerPermissions(true);
    }

    /** Takes the shots and saves them all, the newest titled, then views the album list. */
    protected void savePhotos(int shots, String title) {
        openCamera();
        for (int i = 0; i < shots; i++) shoot();
        phone.tap("action_next");
        phone.type("edtTitle", title);
        phone.tap("action_save");
        see("View album");
        phone.tap("btnAlbum");
    }

    /** Takes a picture and waits, as a user does, until its thumbnail has come. */
    protected void shoot() {
        int taken = ((ViewGroup) phone.need("imageLayout")).getChildCount();
        phone.tap("btnCapture");
        phone.until(() -> ((ViewGroup) phone.need("imageLayout")).getChildCount() > taken, 5000);
    }

    /** Taps the n-th picture card (0 = the newest) of the pictures taken. */
    protected void tapCard(int n) {
        ((ViewGroup) phone.need("imageLayout")).getChildAt(n).findViewById(R.id.imageCard).performClick();
        phone.settle(700);
    }
}
