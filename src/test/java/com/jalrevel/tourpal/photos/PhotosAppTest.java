package com.jalrevel.tourpal.photos;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The photo jobs' tests: the phone has a back and a front camera, and the camera (Robolectric's
 * ShadowCamera) delivers a real JPEG some time after the shutter, turned by the rotation the app
 * asked for as a phone's camera does (EXIF orientation).
 */
@Config(shadows = PhotosAppTest.PhoneCamera.class)
public abstract class PhotosAppTest extends AppTest {

    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        /** A 640x480 sensor picture, tagged with the rotation set in the parameters. */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(200, 120, 40));
            int rotation = camera.getParameters().getInt("rotation");
            try {
                File file = File.createTempFile("shot", ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                        : rotation == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                        : rotation == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
                final byte[] data = Files.readAllBytes(file.toPath());
                new Handler(Looper.getMainLooper()).postDelayed(() -> jpeg.onPictureTaken(data, camera), 200);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void cameras() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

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
