package com.jalrevel.tourpal.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that shows the live picture of the given camera. The owner opens, sets up and releases
 * the camera; this view only starts and restarts the preview on its surface. A null camera (none
 * could be opened) leaves the surface empty.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "Preview";

    private SurfaceHolder mHolder;
    private Camera mCamera;

    public Preview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        // Tells us when the underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Needed before API 11 only; ignored later.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        // The surface exists now, so the camera can draw its preview into it.
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCamera == null || mHolder.getSurface() == null) {
            return;
        }
        // The preview is stopped before the surface changes are applied, then started again.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // The preview was not running.
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The owner stops the preview and releases the camera.
    }
}
