/*
 * Captures up to MAX_IMAGES photos with the legacy android.hardware.Camera API. Each photo is
 * saved as a JPEG in a per-city folder under the public Pictures directory, and its thumbnail goes
 * into a horizontal strip that fades in and then out. The camera is opened in onResume through
 * initCamera and released in onPause; after a shot the picture callback writes the file and calls
 * resetCamera, which reopens the camera and so restores the preview and the safeToTakePicture
 * flag. An orientation listener tracks the device angle so the capture click can set the JPEG
 * rotation first. The file list and counter survive recreation via the saved state, and the host
 * activity is told whether any picture exists so it can adjust its toolbar.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.utils.FileUtils;
import com.jalrevel.tourpal.utils.ImageUtils;
import com.jalrevel.tourpal.views.Preview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass. Activities that create an instance of this
 * fragment must implement the {@link CameraFragment.OnFragmentInteractionListener}
 * interface to handle interaction events. Use the {@link CameraFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class CameraFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag for the log lines written by the picture callback.
     */
    private final String TAG = "Camera";

    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Set in onAttach from the same context as mContext; cleared in onDetach, while mContext is
     * kept.
     */
    private OnFragmentInteractionListener mListener;
    private Context mContext;

    /**
     * Created together by initCamera and dropped again by onPause, switchCamera and resetCamera.
     */
    private Preview mPreview;
    private Camera mCamera;
    /**
     * The file and Uri of the most recent shot written by the picture callback.
     */
    private File pictureFile;
    private Uri imageUri;

    private LinearLayout imageLayout;
    private RelativeLayout scrollWrapper;
    private HorizontalScrollView imageScroll;
    private FrameLayout preview;
    private ImageButton btnFlash;
    private ImageButton btnCapture;
    private ImageButton btnSwitchCam;
    private ImageButton btnOk;
    private ImageButton btnCancel;
    /**
     * Holds one of the three constants below; each flash tap moves it one step in the cycle 1, 2,
     * 3, 1, and setFlashParam maps it to a flash mode and an icon.
     */
    private int flashImageState;
    private final static int IMAGE_FOCUS_AUTO = 1;
    private final static int IMAGE_FOCUS_ON = 2;
    private final static int IMAGE_FOCUS_OFF = 3;
    /**
     * Passed straight to Camera.open as the camera id; switchCamera toggles it between the back
     * and front facing constants.
     */
    private int currentCameraId;
    private int degrees;

    /**
     * True only between initCamera() and the next capture request.
     */
    private boolean safeToTakePicture = false;

    /**
     * Capture is refused once photoCounter reaches this value.
     */
    private static final int MAX_IMAGES = 10;
    /**
     * Counts camera shots only; addImageUriFromGallery adds files without raising it.
     */
    private int photoCounter;
    private View rootView;
    private CameraOrientationListener orientationListener;

    /**
     * Read from the fragment arguments in onCreate; cityName becomes the subfolder that captured
     * pictures are saved in.
     */
    private String cityName, cityId;
    private String[] locArr;

    /**
     * Every picture shown in the thumbnail strip, whether captured or imported; written to the
     * saved state in onSaveInstanceState.
     */
    private List<File> files;

    /**
     * @param args
     * @return A new instance of fragment CameraFragment.
     */
    public static CameraFragment newInstance(Bundle args) {
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CameraFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them cityName stays null.
        if (getArguments() != null) {
            cityName = getArguments().getString("cityName");
            cityId = getArguments().getString("cityId");
            if (getArguments().containsKey("locArr")) {
                locArr = getArguments().getStringArray("locArr");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        preview = (FrameLayout) rootView.findViewById(R.id.camera_preview);
        btnCapture = (ImageButton) rootView.findViewById(R.id.btnCapture);
        btnFlash = (ImageButton) rootView.findViewById(R.id.btnFlash);
        btnSwitchCam = (ImageButton) rootView.findViewById(R.id.btnSwitchCam);
        btnOk = (ImageButton) rootView.findViewById(R.id.btnOk);
        btnCancel = (ImageButton) rootView.findViewById(R.id.btnCancel);
        imageLayout = (LinearLayout) rootView.findViewById(R.id.imageLayout);
        imageScroll = (HorizontalScrollView) rootView.findViewById(R.id.imageScroll);
        scrollWrapper = (RelativeLayout) rootView.findViewById(R.id.scrollWrapper);

        imageScroll.setBackgroundColor(Color.WHITE);

        // When the finger lifts, the strip wrapper fades out and is hidden; returning false leaves
        // the touch to the scroll view, so scrolling still works.
        imageScroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:
                        Animation fadeout = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
                        scrollWrapper.startAnimation(fadeout);
                        scrollWrapper.setVisibility(View.GONE);
                        break;
                }

                return false;
            }
        });

        // Each new view starts with auto flash and the back camera; the earlier choice is not kept
        // when the view is recreated.
        flashImageState = IMAGE_FOCUS_AUTO;
        currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

        // make control buttons visible at runtime
        showControlButtons();

        // Runs after showControlButtons so that a device with exactly one camera ends up with the
        // switch button hidden.
        checkCams();

        // ensure orientation changes and pictures are consistent
        if (orientationListener != null) {
            // Any listener from an earlier view is disabled before it is replaced, so only one
            // stays registered with the sensor.
            orientationListener.disable();
        }
        orientationListener = new CameraOrientationListener(mContext);
        orientationListener.enable();


        // After recreation the list and counter come back from the saved state. A non-empty list
        // means shots were already taken.
        if (savedInstanceState != null) {
            // The list was stored with putSerializable in onSaveInstanceState, so it comes back as
            // the same List type.
            files = (List<File>) savedInstanceState.getSerializable("files");
            photoCounter = savedInstanceState.getInt("photoCounter");
        }

        // FirstRun
        if (files == null || files.isEmpty()) {
            // On a first run, or when the restored list is empty, the counter starts at 0 and the
            // host is told no picture exists yet.
            files = new ArrayList<File>();
            setPhotoCounter(0);
            if (mListener != null) {
                mListener.setPictureTaken(false);
                mListener.handleToolbar(CameraFragment.this);
            }

        } else {
            // Restored shots exist, so the host is told a picture was taken and the thumbnails are
            // rebuilt from the files.
            mListener.setPictureTaken(true);
            mListener.handleToolbar(CameraFragment.this);
            // display the images
            addPicturesToView();

        }

        return rootView;
    }

    private void checkCams() {
        if (Camera.getNumberOfCameras() == 1) {
            // hide Switch Btn
            btnSwitchCam.setVisibility(View.GONE);
        }
    }

    private void showControlButtons() {
        btnCapture.setVisibility(View.VISIBLE);
        btnSwitchCam.setVisibility(View.VISIBLE);
        btnFlash.setVisibility(View.VISIBLE);
    }

    /**
     * Set the camera params.
     */
    private void setCamParams() {
        // Continuous-picture focus is used only where the device lists it. The display orientation
        // is fixed at 90 degrees, and setParameters must come after every change to params so that
        // they take effect.
        Camera.Parameters params = mCamera.getParameters();
        if (params.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        }

        params.set("jpeg-quality", 100);
        setFlashParam(params);

        mCamera.setDisplayOrientation(90);


        mCamera.setParameters(params);

        // enable take picture sound
        if (Build.VERSION.SDK_INT >= 17)
            mCamera.enableShutterSound(true);
    }


    /**
     * Writes the flash mode into params and updates the flash icon; the caller still has to pass
     * params to setParameters. A state outside the three constants changes neither.
     */
    private void setFlashParam(Camera.Parameters params) {
        // Set Flash
        switch (flashImageState) {
            case IMAGE_FOCUS_AUTO:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                btnFlash.setImageResource(R.drawable.btn_flash_auto);
                break;
            case IMAGE_FOCUS_ON:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                btnFlash.setImageResource(R.drawable.btn_flash_on);
                break;
            case IMAGE_FOCUS_OFF:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                btnFlash.setImageResource(R.drawable.btn_flash_off);
                break;
        }
    }

    /**
     * Combines the sensor mount angle with the device angle. Back camera with info.orientation 90
     * and device at 90 gives (90+90)%360 = 180. Front camera with 90 and device at 270 gives
     * (90-270+360)%360 = 180; adding 360 keeps the result non-negative.
     */
    private int getPhotoRotation() {
        int correctRotation = 0;

        // This call takes a fresh snapshot, so the angle is the one read at this moment.
        int orientation = orientationListener.getRememberedNormalOrientation();
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);

        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            correctRotation = (info.orientation - orientation + 360) % 360;
        } else {
            correctRotation = (info.orientation + orientation) % 360;
        }

        return correctRotation;
    }

    /**
     * Shows the strip after 1000 ms and hides it at 2500 ms, leaving it visible for about 1.5 s.
     * Each call posts two new runnables, and those from earlier calls still run.
     */
    private void fadeImageScrollInAndOut() {
        final Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        final Animation fadeout = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollWrapper.startAnimation(fadeIn);
                scrollWrapper.setVisibility(View.VISIBLE);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollWrapper.startAnimation(fadeout);
                scrollWrapper.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * Walks files in list order and inserts each thumbnail at index 0, so the last file in the
     * list ends up leftmost. A file whose bitmap comes back null is skipped. Any exception stops
     * the loop and is only printed.
     */
    private void addPicturesToView() {
        try {
            // build thumbnails
            for (File file : files) {
                Bitmap cardImage = ImageUtils.getBitmapPosition(mContext, file);
                if (cardImage != null) {

                    View v = LayoutInflater.from(mContext).inflate(R.layout.image_card, null);
                    ImageView imageCard = (ImageView) v.findViewById(R.id.imageCard);
                    CheckBox chkPicture = (CheckBox) v.findViewById(R.id.chkPicture);
                    chkPicture.setVisibility(View.GONE);
                    imageCard.setImageBitmap(cardImage);
                    imageLayout.addView(v, 0);
                }

            }
            fadeImageScrollInAndOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Releasing here and setting mCamera to null is what makes onResume's null check open the
     * camera again.
     */
    @Override
    public void onPause() {
        super.onPause();

        // release the camera immediately on pause event
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        preview.removeView(mPreview);
        mPreview = null;
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    private Camera getCameraInstance(int camId) {
        Camera c = null;
        try {
            c = Camera.open(camId); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    public void onResume() {
        super.onResume();

        // After onPause mCamera is null, so on each resume this block opens the camera and sets
        // the click listeners again. Exceptions from opening are only printed.
        try {
            // Create an instance of Camera
            if (checkCameraHardware(mContext) && mCamera == null) {
                initCamera();
                btnCapture.setOnClickListener(this);
                btnFlash.setOnClickListener(this);
                btnSwitchCam.setOnClickListener(this);
                btnOk.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                if (mListener != null) {
                    mListener.handleToolbar(CameraFragment.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview view is added before the parameters are set. The flag is set last, so if any
     * earlier step throws, capture stays disabled.
     */
    private void initCamera() {
        mCamera = getCameraInstance(currentCameraId);

        // Create our Preview view and set it as the content of our activity.
        mPreview = new Preview(mContext, mCamera);
        preview.addView(mPreview);
        setCamParams();

        safeToTakePicture = true;
    }

    /**
     * Releases the current camera and its preview, flips between the front and back ids, then
     * opens the other camera through initCamera.
     */
    private void switchCamera() {
        // stop/release previous camera
        if (mCamera != null) {
            mCamera.stopPreview();
            preview.removeView(mPreview);
            mCamera.release();
        }

        if (currentCameraId == CameraInfo.CAMERA_FACING_FRONT) {
            currentCameraId = CameraInfo.CAMERA_FACING_BACK;
        } else {
            currentCameraId = CameraInfo.CAMERA_FACING_FRONT;
        }

        // recreate
        try {
            initCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * release the camera and build it again
     */
    private void resetCamera() {
        // stop/release previous camera
        if (mCamera != null) {
            mCamera.stopPreview();
            preview.removeView(mPreview);
            mCamera.release();
        }

        // recreate
        try {
            initCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Create a File for saving an image
     */
    private File getOutputMediaFile(int type) {
        // Builds Pictures/MyCameraApp/<cityName>/IMG_<ddMMyyyy_HHmmss>.jpg. Returns null if the
        // folder cannot be made, and the picture callback then resets the camera. Names have
        // one-second resolution, so two files made in the same second share a name.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIR_NAME + "/" + cityName);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIR_NAME, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp
                    + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The orientation listener outlives the view and is stopped only here.
        orientationListener.disable();
    }

    @Override
    public void onClick(View v) {
        // The limit is checked before the shot, but the counter rises only in the callback once
        // the file is saved. The flag is cleared before takePicture, so taps made before the
        // camera is reopened are ignored. The orientation is captured and applied as the JPEG
        // rotation before the shot. A first shot (counter 0) tells the host a picture exists.
        switch (v.getId()) {
            case R.id.btnCapture:
                if (getPhotoCounter() < MAX_IMAGES) {
                    if (safeToTakePicture) {
                        Log.d("DisplayOrientation", "" + degrees);
                        orientationListener.rememberOrientation();
                        int rotation = getPhotoRotation();
                        Camera.Parameters params = mCamera.getParameters();
                        params.setRotation(rotation);
                        mCamera.setParameters(params);
                        safeToTakePicture = false;
                        mCamera.takePicture(null, null, mPicture);
                        if (getPhotoCounter() == 0) {
                            mListener.setPictureTaken(true);
                            mListener.handleToolbar(CameraFragment.this);
                        }
                    }

                } else {
                    // show error msg
                    if (getActivity() != null) {
                        try {
                            String maxReached = getActivity().getResources().getString(
                                    R.string.max_pictures_reached);
                            showSnackBar(maxReached);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
            case R.id.btnFlash:
                // If the device reports no flash modes, the tap is ignored and the state is
                // unchanged. The cycle wraps: OFF (3) plus 1 is 4, which is above 3, so the state
                // goes back to AUTO.
                Camera.Parameters params = mCamera.getParameters();
                if (params.getSupportedFlashModes() == null)
                    break;
                flashImageState++;
                if (flashImageState > IMAGE_FOCUS_OFF)
                    flashImageState = IMAGE_FOCUS_AUTO;

                setFlashParam(params);
                mCamera.setParameters(params);

                break;

            case R.id.btnSwitchCam:
                switchCamera();
                break;
        }
    }

    /**
     * Writes the JPEG bytes to a new file. Only if a bitmap can be built from that file are the
     * thumbnail, the list entry, the media scan, the counter step and the analytics event added.
     * The finally block resets the camera after success and after an I/O error.
     */
    private PictureCallback mPicture = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            if (pictureFile == null) {
                Log.d(TAG,
                        "Error creating media file, check storage permissions:");
                resetCamera();
                return;
            }

            try {
                // Capture stays blocked (the flag was cleared when the shot was requested) until
                // resetCamera() in the finally block below re-runs initCamera(). If the file cannot
                // be created, the early return above resets the camera.
                safeToTakePicture = false;
                // The inner finally closes the stream even if the write throws.
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }

                imageUri = Uri.fromFile(pictureFile);
                if (pictureFile.exists() && imageUri != null) {
                    // build bitmap and display in gallery
                    Bitmap bmp = ImageUtils.getBitmapPosition(mContext, pictureFile);
                    if (bmp != null) {
                        View v = LayoutInflater.from(mContext).inflate(R.layout.image_card, null);
                        ImageView imageCard = (ImageView) v.findViewById(R.id.imageCard);
                        CheckBox chkPicture = (CheckBox) v.findViewById(R.id.chkPicture);
                        chkPicture.setVisibility(View.GONE);
                        imageCard.setImageBitmap(bmp);
                        imageLayout.addView(v, 0);
                        files.add(pictureFile);
                        ImageUtils.updateMediaScanner(mContext, pictureFile);
                        fadeImageScrollInAndOut();
                        // increase counter
                        setPhotoCounter(getPhotoCounter() + 1);

                        // usage analytics
                        AnalyticsManager.getInstance().trace("CAMERA_FEATURE",
                                "Camera_Window", "User_Captured_Photo");
                    }

                }

            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            } finally {
                resetCamera();
            }
        }
    };

    /**
     * Anchored to rootView, so it needs onCreateView to have run.
     */
    public void showSnackBar(String msg) {

        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void replaceFragment(Fragment fragment, Bundle backTo);

        void showMenuItem(int menuItem);

        void hideMenuItem(int menuItem);

        void setPictureTaken(boolean flag);

        void handleToolbar(Fragment fragment);

        void finishToAlbums();

        void finishActivity();
    }

    /**
     * Keeps the latest device angle snapped to 0, 90, 180 or 270. Unknown readings keep the
     * previous value, and before any reading the value is 0.
     */
    private static class CameraOrientationListener extends OrientationEventListener {

        private int mCurrentNormalizedOrientation;
        private int mRememberedNormalOrientation;

        public CameraOrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation != ORIENTATION_UNKNOWN) {
                mCurrentNormalizedOrientation = normalize(orientation);
            }
        }

        /**
         * @param degrees Amount of clockwise rotation from the device's natural position
         * @return Normalized degrees to just 0, 90, 180, 270
         */
        private int normalize(int degrees) {
            // Examples: 30 and 350 give 0, 100 gives 90, 200 gives 180 and 300 gives 270. At the
            // edges, 45 gives 0 and 46 gives 90.
            if (degrees > 315 || degrees <= 45) {
                return 0;
            }

            if (degrees > 45 && degrees <= 135) {
                return 90;
            }

            if (degrees > 135 && degrees <= 225) {
                return 180;
            }

            if (degrees > 225 && degrees <= 315) {
                return 270;
            }

            throw new RuntimeException(
                    "The physics as we know them are no more. Watch out for anomalies.");
        }

        public void rememberOrientation() {
            mRememberedNormalOrientation = mCurrentNormalizedOrientation;
        }

        public int getRememberedNormalOrientation() {
            rememberOrientation();
            return mRememberedNormalOrientation;
        }
    }

    public int getPhotoCounter() {
        return photoCounter;
    }

    public void setPhotoCounter(int photoCounter) {
        this.photoCounter = photoCounter;
    }

    /**
     * Returns the field itself, so callers see and share later additions.
     */
    public List<File> getFiles() {
        return files;
    }

    /**
     * Adds the thumbnail and file only when both the bitmap and the real path resolve. It does not
     * raise photoCounter, so imports do not count toward MAX_IMAGES. files must already be set by
     * onCreateView.
     */
    public void addImageUriFromGallery(Uri uri) {

        Bitmap bitmap = ImageUtils.getBitmapPosition(mContext, uri);
        String path = FileUtils.getRealPathFromURI(mContext, uri);
        if (bitmap != null && path != null) {
            File file = new File(path);
            View v = LayoutInflater.from(mContext).inflate(R.layout.image_card, null);
            ImageView imageCard = (ImageView) v.findViewById(R.id.imageCard);
            CheckBox chkPicture = (CheckBox) v.findViewById(R.id.chkPicture);
            chkPicture.setVisibility(View.GONE);
            imageCard.setImageBitmap(bitmap);
            imageLayout.addView(v, 0);
            files.add(file);
            fadeImageScrollInAndOut();

        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Cast for putSerializable; the list is created in onCreateView as an ArrayList.
        outState.putSerializable("files", (Serializable) files);
        outState.putInt("photoCounter", photoCounter);
    }

    /**
     * Top-level folder under Pictures for saved shots; also the log tag used when the folder
     * cannot be made.
     */
    private final static String IMAGE_DIR_NAME = "MyCameraApp";

}
