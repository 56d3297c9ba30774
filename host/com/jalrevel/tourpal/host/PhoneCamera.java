package com.jalrevel.tourpal.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The phone's cameras: a back one (id 0) and a front one (id 1), the rest Robolectric's ShadowCamera.
 * The shutter delivers a real JPEG some time later, turned by the rotation the app asked for, as a
 * phone's camera does (EXIF orientation). robolectric.properties registers it for the start and the tests.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == 0 ? 90 : 270;
    }

    /** A 640x480 sensor picture, tagged with the rotation set in the parameters. */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        int rotation = camera.getParameters().getInt("rotation");
        try {
            File file = File.createTempFile("shot", ".jpg");
            final byte[] data;
            try {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                        : rotation == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                        : rotation == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
                data = Files.readAllBytes(file.toPath());
            } finally {
                file.delete();
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> jpeg.onPictureTaken(data, camera), 200);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
