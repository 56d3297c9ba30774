/*
 * Shows full-screen photos in a ViewPager with save, edit, share, delete and location actions,
 * driven by the Bundle passed in the "phBundle" intent extra. With a "mapClick" key it loads every
 * stored photo for the city from PhotoDbManager and puts the tapped one first. Otherwise it shows
 * the single photo from the bundle, marked as a camera shot unless "albumImage" is present. The
 * location action swaps in an adapter holding only a MapFragment, and back rebuilds the photo
 * pages from fields captured at that moment. Saving, sharing and the album dialog may finish the
 * activity, depending on the caller and a stored dialog preference.
 */
package com.jalrevel.tourpal.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.model.LatLng;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.PhotoAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.fragments.MapFragment;
import com.jalrevel.tourpal.fragments.PhotoFragment;
import com.jalrevel.tourpal.interfaces.DialogClickCallback;
import com.jalrevel.tourpal.interfaces.DoCallback;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.PhotoGalItem;
import com.jalrevel.tourpal.models.Photos;
import com.jalrevel.tourpal.utils.FacebookUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhotoActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager mPager;
    private PhotoAdapter mAdapter;
    private ImageView imgSave, imgShare, imgPos, imgDelete, imgEdit;
    private RippleView editMenuWrapper, saveMenuWrapper, closeMenuWrapper, backMenuWrapper;
    /**
     * mapEnabled is true while the pager holds the MapFragment. camEnabled marks single-photo mode
     * without an album image and picks which reload runs when the map is left.
     */
    private boolean mapEnabled, camEnabled;
    /**
     * True from tapping Edit until a successful update; it switches Save between updating the
     * current photo and saving a new one.
     */
    private boolean editEnabled = false;
    private Context context = this;
    /**
     * phId, image and description are copied from the photo's map params in showMap and reused
     * when the pages are rebuilt. mCityName, fragImage and mDesc hold the share payload, so the
     * Facebook login callback can post it after login.
     */
    private String phId,mCityName,mDesc;
    private Bitmap image, fragImage;
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        init();

        // The caller must supply this extra, because every path below reads it.
        Bundle bundle = getIntent().getBundleExtra("phBundle");

        // A city gallery opened from the map starts in view mode. Otherwise an album image starts
        // in view mode and a fresh photo starts in save mode.
        if (bundle.containsKey("mapClick")) {
            String cityId = bundle.getString("cityId");
            String photoId = bundle.getString("photoId");
            initPhotoFrags(cityId, photoId);
            showEditMenu();
        } else {
            initPhotoFrag(bundle);
            if (bundle.containsKey("albumImage"))
                showEditMenu();
            else
                showSaveMenu();
        }
    }

    /**
     * Builds one PhotoFragment per loaded photo of the city. The fragment matching photoId is
     * inserted at index 0, so the pager opens on it, while the others keep their database order.
     */
    private void initPhotoFrags(String cityId, String photoId) {
        ArrayList<PhotoGalItem> photoItems = getPhotosData(cityId);

        for (PhotoGalItem item : photoItems) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("image", item.getImage());
            // Coordinates are stored as one comma-separated string; for example, "48.85,2.35"
            // becomes {"48.85","2.35"}.
            String[] locArr = item.getCoords().split(",");
            bundle.putStringArray("locArr", locArr);
            bundle.putString("title", item.getTitle());
            bundle.putString("desc", item.getDescription());
            bundle.putString("photoId", item.getPhotoId());
            // Every page gets the same city name, taken from the launching bundle.
            bundle.putString("cityName", getIntent().getBundleExtra("phBundle").getString("cityName"));
            PhotoFragment photoFragment = new PhotoFragment();
            photoFragment.setArguments(bundle);

            if (!photoId.equals(item.getPhotoId()))
                mAdapter.add(photoFragment);
            else mAdapter.add(0, photoFragment);
        }
    }

    /**
     * Single-photo mode: the launching bundle itself becomes the fragment's arguments.
     */
    private void initPhotoFrag(Bundle bundle) {
        PhotoFragment photoFragment = new PhotoFragment();
        photoFragment.setArguments(bundle);
        mAdapter.add(photoFragment);
        if (!bundle.containsKey("albumImage"))
            camEnabled = true;
    }

    /**
     * Turns each photo row of the city into a gallery item. Rows whose bitmap comes back null are
     * skipped, and a null list gives an empty result.
     */
    private ArrayList<PhotoGalItem> getPhotosData(String cityId) {
        List<Photos> photos = PhotoDbManager.getInstance().getPhotosByCityId(cityId);
        ArrayList<PhotoGalItem> photoItems = new ArrayList<>();
        if (photos != null) {
            for (Photos ph : photos) {
                Bitmap bitmap = PhotoDbManager.getInstance().getBitmap(ph);
                if (bitmap != null) {
                    PhotoGalItem item = new PhotoGalItem(bitmap);
                    item.setPhotoId(ph.getPhotoId());
                    item.setTitle(ph.getTitle());
                    item.setDescription(ph.getDescr());
                    item.setCoords(ph.getCoords());
                    photoItems.add(item);
                }
            }
        }

        return photoItems;
    }

    /**
     * Runs before any page is added: it creates the adapter, binds the buttons, and initialises
     * PhotoDbManager, which getPhotosData then uses.
     */
    private void init() {
        mapEnabled = false;
        camEnabled = false;
        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new PhotoAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);

        imgSave = (ImageView) findViewById(R.id.imgSave);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        ImageView imgCancel = (ImageView) findViewById(R.id.imgCancel);
        imgPos = (ImageView) findViewById(R.id.imgPos);
        // The delete button is the view with id imgControl.
        imgDelete = (ImageView) findViewById(R.id.imgControl);
        imgEdit = (ImageView) findViewById(R.id.imgEdit);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

        imgSave.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        imgPos.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        imgEdit.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        editMenuWrapper = (RippleView) findViewById(R.id.editMenuWrapper);
        saveMenuWrapper = (RippleView) findViewById(R.id.saveMenuWrapper);
        closeMenuWrapper = (RippleView) findViewById(R.id.closeMenuWrapper);
        backMenuWrapper = (RippleView) findViewById(R.id.backMenuWrapper);
        PhotoDbManager.getInstance().init(this);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Turning to a page switches that page out of edit mode and brings back the edit
                // menu.
                PhotoFragment photoFragment = (PhotoFragment) mAdapter.getItem(pos);
                photoFragment.disableEdit();
                showEditMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // An exception from any action is printed and swallowed, so the screen stays as it was
        // when the exception was thrown.
        try {
            int id = v.getId();
            int pos = mPager.getCurrentItem();
            // The current page may be the MapFragment, in which case photoFrag stays null.
            Fragment fragment = mAdapter.getItem(pos);
            PhotoFragment photoFrag = null;
            if (fragment instanceof PhotoFragment)
                photoFrag = (PhotoFragment) mAdapter.getItem(pos);

            if (id == R.id.imgSave) {
                AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "Clicked_Save");
                // In edit mode, Save writes the title and description to the database. Otherwise
                // the fragment stores a new photo, and the album dialog check may then close the
                // screen.
                if (editEnabled) {
                    updatePhotosInfo(photoFrag);
                    showEditMenu();
                    photoFrag.disableEdit();
                } else {
                    photoFrag.savePhotosInfo();
                    checkAlbumDialogState();
                }
            } else if (id == R.id.imgShare) {
                showShareDialog(photoFrag);
                AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "FB_Share_Pop_Up");
            } else if (id == R.id.imgCancel) {
                finish();
            } else if (id == R.id.imgPos) {
                // Order matters here: showMap reads the map params from the current photo before
                // it replaces the adapter.
                showMap(photoFrag);
                hideBarControls();
                mapEnabled = true;
                AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "Clicked_Location_Icon");
            } else if (id == R.id.imgControl) {
                photoFrag.deletePhoto();
                AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "Clicked_Delete_Icon");
            } else if (id == R.id.imgEdit) {
                photoFrag.enableEdit();
                showSaveMenu();
                editEnabled = true;
                AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "Clicked_Edit_Icon");
            } else if (id == R.id.imgBack) {
                if(!camEnabled)
                    reloadPhotoFrags();
                else
                    reloadPhotoFrag();
                showBarControls();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showShareDialog(final PhotoFragment photoFrag) {
        DialogManager.getInstance().showAlbumShareDialog(PhotoActivity.this, new DoCallback() {

            @Override
            public void doThisOnPositiveClick() {
                sharePhoto(photoFrag);
                checkAlbumDialogState();
                AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "Clicked_OK_From_Share_Dialog");
            }

            @Override
            public void doThisOnNegativeClick() {
                AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "Clicked_Cancel_From_Share_Dialog");
            }
        });
    }
    /**
     * Shows the album dialog until the user opts out through it; once the preference is set, this
     * goes straight to finishCheck.
     */
    private void checkAlbumDialogState() {
        boolean state =Preferences.getInstance().getAlbumDialogState();
        if(!state) {
            DialogManager.getInstance().showAlbumDialog(context,dlgClickCallBack);
        } else {
            finishCheck();
        }
    }

    /**
     * Positive stores the dialog's checkbox state, where true is traced as do-not-show-again, and
     * then may finish. Negative returns result code 19313 to the caller and closes.
     */
    private DialogClickCallback dlgClickCallBack = new DialogClickCallback() {
        @Override
        public void positiveClick(boolean state) {
            Preferences.getInstance().setAlbumDialogState(state);
            finishCheck();
            AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "Clicked_OK_From_Show_Album_Dialog");
            if(state){
                AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "Clicked_Do_Not_Show_Again");
            }
        }
        @Override
        public void negativeClick() {
            AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View", "Clicked_View_Album");
            setResult(19313);
            finish();
        }
    };
    /**
     * Closes only when a caller whose class name contains CityScreenActivity or TourScreenActivity
     * started this screen for a result. A plain startActivity has no calling activity, so in that
     * case the screen stays open.
     */
    private void finishCheck() {
        if(getCallingActivity()!=null){
            String className = getCallingActivity().getClassName();
            if(className.contains("CityScreenActivity")||className.contains("TourScreenActivity")) {
                finish();
            }
        }
    }

    /**
     * Needs both a bitmap and a city name. Without a current access token it starts login and the
     * login callback posts the share; otherwise it posts at once. A photo without an id is also
     * saved locally.
     */
    private void sharePhoto(PhotoFragment photoFrag) {
        String phId = photoFrag.getPhId();
        fragImage = photoFrag.getBitmap();
        mCityName = photoFrag.getCityName();
        mDesc = photoFrag.getDescription();
        if (fragImage != null && mCityName != null) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                loginFacebook();
            } else {
                FacebookUtil.getInstance().shareToAlbum(mCityName, fragImage,mDesc);
            }

            if (phId == null) {
                photoFrag.savePhotosInfo();
            }
        }
    }

    /**
     * Replaces the adapter rather than adding to it, so the pager holds only the MapFragment. The
     * photo id, marker image and description are kept for rebuilding the pages later.
     */
    private void showMap(PhotoFragment photoFrag) {
        Bundle bundle = photoFrag.getMapParams();
        phId = bundle.getString("photoId");
        image = bundle.getParcelable("markImage");
        description = bundle.getString("description");
        MapFragment mapFragment = MapFragment.getInstance();
        mapFragment.setArguments(bundle);
        mAdapter = new PhotoAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mAdapter.add(mapFragment);
    }

    /**
     * Keeps the save menu in the layout as INVISIBLE, while showSaveMenu removes the edit menu
     * with GONE.
     */
    private void showEditMenu() {
        editMenuWrapper.setVisibility(View.VISIBLE);
        saveMenuWrapper.setVisibility(View.INVISIBLE);
    }

    private void showSaveMenu() {
        editMenuWrapper.setVisibility(View.GONE);
        saveMenuWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the id from the fragment's arguments. If the update fails, no toast appears and edit
     * mode stays on.
     */
    private void updatePhotosInfo(PhotoFragment photoFrag) {
        String photoId = photoFrag.getArguments().getString("photoId");
        boolean res = PhotoDbManager.getInstance().updatePhotoById(photoId, photoFrag.getTitle(), photoFrag.getDescription());
        if (res) {
            showToast("Updated successfully");
            editEnabled = false;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // While the map is shown, back rebuilds the photo pages instead of leaving the screen.
        if (!mapEnabled)
            super.onBackPressed();
        else {
            if(!camEnabled)
                reloadPhotoFrags();
            else
                reloadPhotoFrag();
            showBarControls();
        }
    }

    /**
     * Gallery mode: rebuilds all city pages with a new adapter, and phId puts the photo that
     * opened the map first again.
     */
    private void reloadPhotoFrags() {
        String cityId = getIntent().getBundleExtra("phBundle").getString("cityId");
        mAdapter = new PhotoAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        initPhotoFrags(cityId, phId);
        mapEnabled = false;
    }

    private void reloadPhotoFrag() {
        // Camera mode: the pager holds only the MapFragment at index 0, so its current location is
        // read back and written into the launching bundle with the kept image and description.
        MapFragment mapFragment = (MapFragment) mAdapter.getItem(0);
        LatLng latLng = mapFragment.getLocation();
        String[] locArr = new String[2];
        // Example: a location of (48.85, 2.35) becomes {"48.85","2.35"}, the same shape that
        // initPhotoFrags builds from stored coordinates.
        locArr[0] = Double.toString(latLng.latitude);
        locArr[1] = Double.toString(latLng.longitude);
        Bundle bundle = getIntent().getBundleExtra("phBundle");
        bundle.putStringArray("locArr", locArr);
        bundle.putParcelable("camImage", image);
        bundle.putString("desc", description);
        PhotoFragment photoFragment = new PhotoFragment();
        photoFragment.setArguments(bundle);
        mAdapter = new PhotoAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mAdapter.add(photoFragment);
        mapEnabled = false;
    }

    /**
     * Reverses hideBarControls: shows the action icons again and swaps the back button for the
     * close button.
     */
    private void showBarControls() {
        imgSave.setVisibility(View.VISIBLE);
        imgShare.setVisibility(View.VISIBLE);
        imgPos.setVisibility(View.VISIBLE);
        imgDelete.setVisibility(View.VISIBLE);
        imgEdit.setVisibility(View.VISIBLE);
        backMenuWrapper.setVisibility(View.INVISIBLE);
        closeMenuWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Map view hides the action icons and swaps the close button for the back button.
     */
    private void hideBarControls() {
        imgSave.setVisibility(View.INVISIBLE);
        imgShare.setVisibility(View.INVISIBLE);
        imgPos.setVisibility(View.INVISIBLE);
        imgDelete.setVisibility(View.INVISIBLE);
        imgEdit.setVisibility(View.INVISIBLE);
        backMenuWrapper.setVisibility(View.VISIBLE);
        closeMenuWrapper.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook callback manager, so the login started in
        // loginFacebook reaches loginResultFacebookCallback.
        FacebookUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the pending share after a successful login; cancel and error do nothing.
     */
    private FacebookCallback<LoginResult> loginResultFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            FacebookUtil.getInstance().shareToAlbum(mCityName, fragImage,mDesc);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    };

    /**
     * Registers the callback before login starts, then asks for read permissions and then publish
     * permissions.
     */
    private void loginFacebook() {
        FacebookUtil.getInstance().getLoginManager().registerCallback(FacebookUtil.getInstance().getCallbackManager(), loginResultFacebookCallback);
        FacebookUtil.getInstance().getLoginManager().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_photos"));
        FacebookUtil.getInstance().getLoginManager().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
    }
}
