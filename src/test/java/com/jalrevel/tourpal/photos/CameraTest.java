package com.jalrevel.tourpal.photos;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CameraActivity;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.Photos;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera of a POI dialog on the city screen, the pictures taken picked, titled and
 * saved to the city's album. The filters are left out: GPUImage draws with OpenGL ES 2, which
 * Robolectric does not have (README).
 */
public class CameraTest extends PhotosAppTest {

    @Test
    public void picturesTakenAtAPoiArePickedTitledAndSavedToTheCityAlbum() {
        openCamera();
        assertTrue(phone.top() instanceof CameraActivity);
        phone.tap("btnFlash");
        assertEquals(R.drawable.btn_flash_on, shadowOf(((ImageButton) phone.need("btnFlash")).getDrawable()).getCreatedFromResId());
        phone.tap("btnSwitchCam");
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        shoot();
        shoot();
        shoot();

        phone.tap("action_next");
        see("Photos");
        tapCard(2);     // the first shot: left out
        tapCard(0);     // the last shot: out and in again, now the selected one
        tapCard(0);
        phone.type("edtTitle", "Colosseum at noon");
        // moved on the map, then filtered: the Filters step draws its previews with OpenGL, which
        // the host lacks, so Binary (drawn without it) is tapped and applied directly
        phone.tap("action_location");
        View map = phone.need("map");
        phone.longDrag("map", map.getWidth() / 2f, map.getHeight() / 2f - 10, map.getWidth() / 2f + 200, map.getHeight() / 2f - 10);
        phone.back();
        phone.top().findViewById(R.id.imgBinary).performClick();
        shadowOf(phone.top()).clickMenuItem(R.id.action_apply);
        phone.tap("action_save");
        see("Your photo was saved to the city's album.");
        phone.tap("btnAlbum");

        assertTrue(phone.top() instanceof NavigationActivity);
        see("Rome");
        assertEquals(1, ((android.support.v7.widget.RecyclerView) phone.need("recycler")).getAdapter().getItemCount());
        List<Photos> photos = PhotoDbManager.getInstance().getPhotosByCityId("1");
        List<String> titles = new ArrayList<>();
        for (Photos p : photos) {
            titles.add(p.getTitle());
            assertEquals("41.8902", p.getCoords().substring(0, 7));
            assertEquals("moved on the map", "Rome".equals(p.getTitle()), Math.abs(Double.parseDouble(p.getCoords().split(",")[1]) - 12.4922) < 0.0005);
            Bitmap stored = PhotoDbManager.getInstance().getBitmap(p);
            assertTrue("upright as the phone was held", stored.getHeight() > stored.getWidth());
        }
        titles.sort(null);
        assertEquals(Arrays.asList("Colosseum at noon", "Rome"), titles);
    }

    @Test
    public void anEleventhShotIsRefusedAndSavingWithNoPictureCheckedStoresNothing() {
        openCamera();
        for (int i = 0; i < 10; i++) shoot();
        phone.tap("btnCapture");
        see("You have reached the maximum number of pictures.");
        phone.tap("action_next");
        int cards = ((ViewGroup) phone.need("imageLayout")).getChildCount();
        assertEquals(10, cards);
        for (int i = 0; i < cards; i++) tapCard(i);
        phone.tap("action_save");
        see("Please select a picture first.");
        assertNull(PhotoDbManager.getInstance().getPhotosByCityId("1"));
        // one picked and saved: the box ticked by its label keeps the dialog away next time
        tapCard(0);
        phone.tap("action_save");
        phone.tapText("Don't show this again");
        phone.tap("btnOk");
        assertTrue(Preferences.getInstance().getAlbumDialogState());
    }
}
