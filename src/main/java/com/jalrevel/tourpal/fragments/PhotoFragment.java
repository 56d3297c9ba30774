/*
 * Shows a photo so the user can pick an image filter, edit its title and description, and save it
 * with coordinates to the local photo database. onCreateView picks one of five setups by which key
 * the arguments hold: a saved map photo, a single camera bitmap, an album image URI, a stored
 * album photo looked up by id, or a list of captured files shown as a strip of checkable cards.
 * orgBitmap is the unfiltered base. The filter previews and every filter click derive from it,
 * while imgSource holds what will actually be saved or shared. Saving writes Photos rows through
 * PhotoDbManager, may download a city image on a background thread, and reports back to the host
 * through the camera listener.
 */
package com.jalrevel.tourpal.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.interfaces.DialogClickCallback;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.CityPhotos;
import com.jalrevel.tourpal.models.PhotoDataHolder;
import com.jalrevel.tourpal.models.Photos;
import com.jalrevel.tourpal.utils.BitmapFilterUtil;
import com.jalrevel.tourpal.utils.FileUtils;
import com.jalrevel.tourpal.utils.ImageUtils;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PhotoFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult; any other code, or a result other than RESULT_OK,
     * closes the host activity.
     */
    private static final int CAMERA_REQUEST = 1984;
    private View rootView;
    private ImageView imgNormal, imgSketch, imgExposure, imgBinary, imgKuwahara, imgInvert,
                      imgDilation, imgEmboss, imgGamma, imgSource;
    private RelativeLayout revealRoot, picWrapper, filterWrapper;
    private LinearLayout imageLayout;
    /**
     * Unfiltered base image. Each filter is computed from it, so filters replace one another
     * instead of stacking.
     */
    private Bitmap orgBitmap;
    private EditText edtTitle, edtDesc;
    private LatLng latLng;
    /**
     * Coordinate strings as received, kept alongside latLng because savePhotosInfo and the card
     * fallback in saveCameraPhotos join these strings rather than formatting latLng.
     */
    private String[] coordsArr;
    private TextView txtHeader;
    private String phId, cityName, cityId, cityImageUrl;
    /**
     * Captured image files for the multi-photo setup; null in the other setups.
     */
    private List<File> files;
    /**
     * Set only when the attached context implements the camera listener. Every use checks it for
     * null, so without it the toolbar, finish and album callbacks are skipped.
     */
    private CameraFragment.OnFragmentInteractionListener mListener;
    private ProgressBar pb;
    private Context mContext;
    /**
     * Card image currently being edited. Its tag, a PhotoDataHolder, carries that card's title,
     * description and position.
     */
    private ImageView clickedPhoto;

    public PhotoFragment() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The instanceof check lets the fragment attach to hosts that do not implement the
        // listener; mListener then stays null.
        if (mContext instanceof CameraFragment.OnFragmentInteractionListener) {
            mListener = (CameraFragment.OnFragmentInteractionListener) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks reaching the fragment after detach do not call into a host that is
        // gone.
        mListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        imgNormal = (ImageView) rootView.findViewById(R.id.imgNormal);
        imgSketch = (ImageView) rootView.findViewById(R.id.imgSketch);
        imgExposure = (ImageView) rootView.findViewById(R.id.imgExposure);
        imgBinary = (ImageView) rootView.findViewById(R.id.imgBinary);
        imgKuwahara = (ImageView) rootView.findViewById(R.id.imgKuwahara);
        imgInvert = (ImageView) rootView.findViewById(R.id.imgInvert);
        imgDilation = (ImageView) rootView.findViewById(R.id.imgDilation);
        imgEmboss = (ImageView) rootView.findViewById(R.id.imgEmboss);
        imgGamma = (ImageView) rootView.findViewById(R.id.imgGamma);
        imgSource = (ImageView) rootView.findViewById(R.id.imgSource);
        pb = (ProgressBar) rootView.findViewById(R.id.progressBar);
        edtTitle = (EditText) rootView.findViewById(R.id.edtTitle);
        edtDesc = (EditText) rootView.findViewById(R.id.edtDesc);
        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        filterWrapper = (RelativeLayout) rootView.findViewById(R.id.filtersWrapper);
        picWrapper = (RelativeLayout) rootView.findViewById(R.id.picWrapper);
        imageLayout = (LinearLayout) rootView.findViewById(R.id.imageLayout);
        revealRoot = (RelativeLayout) rootView.findViewById(R.id.revealRoot);

        imgNormal.setOnClickListener(this);
        imgSketch.setOnClickListener(this);
        imgExposure.setOnClickListener(this);
        imgBinary.setOnClickListener(this);
        imgKuwahara.setOnClickListener(this);
        imgInvert.setOnClickListener(this);
        imgDilation.setOnClickListener(this);
        imgEmboss.setOnClickListener(this);
        imgGamma.setOnClickListener(this);
        // Called before the argument branches because the camera-image and album-URI setups call
        // filterPreviews right away.
        BitmapFilterUtil.Initialize(getActivity());


        // getArguments() must be non-null here. The first matching key wins, in this order, and
        // the final branch assumes a captured-files bundle.
        if (getArguments().containsKey("image")) {
            getMapStateArgs();

        } else if (getArguments().containsKey("camImage")) {

            getCamImageArgs();
        } else if (getArguments().containsKey("albumImageUri")) {
            getAlbumImageArgs();

        } else if (getArguments().containsKey("albumImage")) {
            getAlbumArgs();
        } else {

            // A bad coordinate string in getCamStateArgs is caught here, so loadCapturedPhotos
            // still runs with whatever fields were set before the failure.
            try {
                getCamStateArgs();

            } catch (Exception e) {
                e.printStackTrace();
            }

            loadCapturedPhotos();
        }

        PhotoDbManager.getInstance().init(getActivity());

        return rootView;
    }

    /**
     * Builds one card per captured file and makes the most recent one current. Does nothing when
     * files is null or empty, so the reveal and the switch to the photo list never happen.
     */
    private void loadCapturedPhotos() {
        if (files != null && !files.isEmpty()) {
            txtHeader.setText(mContext.getResources().getString(R.string.photos));
            // The base image is the last file, which ends up as the leftmost card because each
            // card is inserted at index 0.
            orgBitmap = ImageUtils.getBitmapPosition(mContext, files.get(files.size() - 1));


            for (final File file : files) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.image_card, null);
                // Files that fail to decode get no card, but their inflated view is discarded and
                // the loop continues.
                Bitmap bitmap = ImageUtils.getBitmapPosition(mContext, file);
                if (bitmap != null) {

                    final ImageView imageCard = (ImageView) view.findViewById(R.id.imageCard);
                    final CheckBox chkPicture = (CheckBox) view.findViewById(R.id.chkPicture);
                    imageCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a card toggles its selection and also makes it the current
                            // photo, whether it ends up checked or not.
                            if (chkPicture.isChecked()) {
                                chkPicture.setChecked(false);

                            } else {
                                chkPicture.setChecked(true);
                            }


                            PhotoFragment.this.orgBitmap = ((BitmapDrawable) imageCard.getDrawable()).getBitmap();
                            imgSource.setImageBitmap(PhotoFragment.this.orgBitmap);
                            clickedPhoto = imageCard;
                            // Title and description are restored only if a holder was stored by
                            // applyFilter or setHolderInfo; otherwise the fields keep their
                            // previous text.
                            if (clickedPhoto.getTag() != null) {
                                PhotoDataHolder holder = (PhotoDataHolder) clickedPhoto.getTag();
                                edtTitle.setText(holder.getTitle());
                                edtDesc.setText(holder.getDescription());
                            }
                        }
                    });
                    // Cards start selected, so saveCameraPhotos stores every photo unless the user
                    // unticks some.
                    chkPicture.setChecked(true);
                    imageCard.setImageBitmap(bitmap);
                    imageLayout.addView(view, 0);
                }
            }

            // When nothing was tapped yet, defaults to the first child. It is taken only if it is
            // a CardView whose first of exactly two children is the image; otherwise clickedPhoto
            // stays null.
            if (clickedPhoto == null) {
                View v = imageLayout.getChildAt(0);

                if (v instanceof CardView) {
                    CardView cardView = (CardView) v;
                    if (cardView.getChildCount() == 2) {
                        ImageView imageCard = (ImageView) cardView.getChildAt(0);
                        clickedPhoto = imageCard;
                    }
                }

            }

            imgSource.setImageBitmap(orgBitmap);


            // Posted so the reveal reads revealRoot's size on a later main-thread pass. During
            // onCreateView the view is not attached yet and its width and height are still 0.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showRevealAnim();
                }
            });

            // The 1150 ms delay lets the 800 ms reveal finish before the photo list slides in.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPhotos();

                }
            }, 1150);

        }

    }

    /**
     * Writes the current imgSource image and the edited text back into the current card, so
     * saveCameraPhotos later saves the filtered version. A null clickedPhoto, or a drawable that
     * is not a BitmapDrawable, throws inside the try and is only logged.
     */
    public void applyFilter() {
        try {
            Bitmap bitmap = ((BitmapDrawable) imgSource.getDrawable()).getBitmap();

            if (bitmap != null) {
                clickedPhoto.setImageBitmap(bitmap);
                PhotoDataHolder holder = new PhotoDataHolder();
                holder.setTitle(edtTitle.getText().toString());
                holder.setDescription(edtDesc.getText().toString());
                // A position moved on the map, kept in the card's tag, stays; else the fragment's.
                PhotoDataHolder tag = (PhotoDataHolder) clickedPhoto.getTag();
                holder.setLatLng(tag != null && tag.getLatLng() != null ? tag.getLatLng() : latLng);
                clickedPhoto.setTag(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Switches the panel from filters to the photo strip. Each of these two methods hides the
     * other wrapper, so only one is visible at a time.
     */
    public void showPhotos() {
        txtHeader.setText(mContext.getResources().getString(R.string.photos));
        filterWrapper.setVisibility(View.INVISIBLE);
        picWrapper.setVisibility(View.VISIBLE);
        picWrapper.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.from_right_anim));
    }

    public void showFilters() {
        txtHeader.setText(mContext.getResources().getString(R.string.filters));
        picWrapper.setVisibility(View.INVISIBLE);
        filterWrapper.setVisibility(View.VISIBLE);
        filterWrapper.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.from_left_anim));

    }


    /**
     * Grows a circle from the bottom-right corner of revealRoot. For a 1080×1920 view, endRadius
     * is max(1080, 1920) = 1920 px over 800 ms.
     */
    private void showRevealAnim() {
        int cx = revealRoot.getRight();
        int cy = revealRoot.getBottom();

        int startRadius = 0;
        int endRadius = Math.max(revealRoot.getWidth(), revealRoot.getHeight());

        SupportAnimator animator =
                ViewAnimationUtils.createCircularReveal(revealRoot, cx, cy, startRadius, endRadius);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(800);
        animator.start();


    }


    @Override
    public void onResume() {
        super.onResume();
        // Lets the host configure its toolbar for this fragment each time it becomes visible
        // again.
        if (mListener != null)
            mListener.handleToolbar(this);
    }

    public void enableEdit() {
        edtTitle.setEnabled(true);
        edtDesc.setEnabled(true);


    }

    public void disableEdit() {
        edtTitle.setEnabled(false);
        edtDesc.setEnabled(false);
    }

    /**
     * Read-only view of a saved photo coming from the map. "locArr" must be a string array whose
     * first two entries parse as doubles; otherwise parseDouble throws uncaught during
     * onCreateView.
     */
    private void getMapStateArgs() {
        txtHeader.setVisibility(View.INVISIBLE);
        filterWrapper.setVisibility(View.INVISIBLE);
        final Bundle bundle = getArguments();
        String title = bundle.getString("title");
        String desc = bundle.getString("desc");
        coordsArr = bundle.getStringArray("locArr");
        latLng = new LatLng(Double.parseDouble(coordsArr[0]),
                Double.parseDouble(coordsArr[1]));
        Bitmap image = bundle.getParcelable("image");
        setPhId(bundle.getString("photoId"));
        setCityName(bundle.getString("cityName"));
        edtTitle.setText(title);
        edtDesc.setText(desc);
        // Editing stays off until enableEdit is called from outside.
        disableEdit();
        imgSource.setImageBitmap(image);
    }


    /**
     * Setup for a batch of captured files. Unlike the other setups, missing coordinates fall back
     * to "0","0" instead of failing.
     */
    private void getCamStateArgs() throws Exception {
        final Bundle phBundle = getArguments();


        cityId = phBundle.getString("cityId");
        setCityName(phBundle.getString("cityName"));
        cityImageUrl = phBundle.getString("cityImageUrl");
        coordsArr = phBundle.getStringArray("locArr");


        // Covers both an absent array and an array whose first slot is null, so latLng becomes
        // 0,0. A non-numeric string still throws NumberFormatException to the caller.
        if ((coordsArr == null) || (coordsArr[0] == null)) {
            coordsArr = new String[2];
            coordsArr[0] = "0";
            coordsArr[1] = "0";
        }

        latLng = new LatLng(Double.parseDouble(coordsArr[0]),
                Double.parseDouble(coordsArr[1]));
        // The city name prefills the title, so a photo saved untouched is titled with its city.
        edtTitle.setText(getCityName());
        edtDesc.setFocusableInTouchMode(true);
        edtDesc.requestFocus();
        // Unchecked cast. The sender must have put a serializable List of File under "files", or
        // loadCapturedPhotos sees null and shows nothing.
        files = (List<File>) phBundle.getSerializable("files");

    }

    /**
     * Single camera bitmap passed in the arguments. It becomes the base image, and the previews
     * are built from it immediately.
     */
    private void getCamImageArgs() {
        final Bundle phBundle = getArguments();
        cityId = phBundle.getString("cityId");
        setCityName(phBundle.getString("cityName"));
        coordsArr = phBundle.getStringArray("locArr");
        latLng = new LatLng(Double.parseDouble(coordsArr[0]),
                Double.parseDouble(coordsArr[1]));
        orgBitmap = phBundle.getParcelable("camImage");
        imgSource.setImageBitmap(orgBitmap);
        edtTitle.setText(getCityName());
        edtDesc.setText(phBundle.getString("desc"));
        edtDesc.setFocusableInTouchMode(true);
        edtDesc.requestFocus();
        filterPreviews();
    }

    /**
     * Album image given as a content URI. It is decoded downsampled by decodeUri, and a missing
     * file is caught and leaves the image empty.
     */
    private void getAlbumImageArgs() {
        try {
            final Bundle phBundle = getArguments();
            cityId = phBundle.getString("cityId");
            setCityName(phBundle.getString("cityName"));
            coordsArr = phBundle.getStringArray("locArr");
            latLng = new LatLng(Double.parseDouble(coordsArr[0]),
                    Double.parseDouble(coordsArr[1]));
            Uri imageUri = phBundle.getParcelable("albumImageUri");
            cityImageUrl = phBundle.getString("cityImageUrl");
            orgBitmap = decodeUri(imageUri);
            imgSource.setImageBitmap(orgBitmap);
            edtTitle.setText(getCityName());
            edtDesc.setText(phBundle.getString("desc"));
            edtDesc.setFocusableInTouchMode(true);
            edtDesc.requestFocus();
            filterPreviews();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens a photo already in the database by "photoId". Here "locArr" is one comma-separated
     * string, e.g. "48.85,2.35" splits to ["48.85", "2.35"], unlike the string array used by the
     * other setups.
     */
    private void getAlbumArgs() {
        try {
            final Bundle phBundle = getArguments();
            cityId = phBundle.getString("cityId");
            setPhId(phBundle.getString("photoId"));
            setCityName(phBundle.getString("cityName"));
            String locArr = phBundle.getString("locArr");
            String title = phBundle.getString("title");
            coordsArr = locArr.split(",");
            latLng = new LatLng(Double.parseDouble(coordsArr[0]),
                    Double.parseDouble(coordsArr[1]));
            Photos photo = PhotoDbManager.getInstance().getPhotosById(getPhId());
            orgBitmap = PhotoDbManager.getInstance().getBitmap(photo);
            imgSource.setImageBitmap(orgBitmap);
            edtTitle.setText(title);
            edtDesc.setText(phBundle.getString("desc"));
            txtHeader.setVisibility(View.INVISIBLE);
            filterWrapper.setVisibility(View.INVISIBLE);
            // Like the map setup, this is a read-only view with the filter panel hidden.
            disableEdit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the image currently shown, filtered or not. It throws ClassCastException if the
     * drawable is not a BitmapDrawable, and NullPointerException if no image is set.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = ((BitmapDrawable) imgSource.getDrawable()).getBitmap();
        return bitmap;
    }

    /**
     * Packs what a map screen needs to place a marker: position, shown image, texts and photo id.
     * Keys "latLng", "markImage", "title", "description" and "photoId" must match the reader.
     */
    public Bundle getMapParams() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("latLng", latLng);
        Bitmap bitmap = ((BitmapDrawable) imgSource.getDrawable()).getBitmap();
        bundle.putParcelable("markImage", bitmap);
        bundle.putString("title", edtTitle.getText().toString());
        bundle.putString("description", edtDesc.getText().toString());
        bundle.putString("photoId", getPhId());
        return bundle;
    }

    /**
     * Style numbers 1 to 8 here must stay paired with the same views in onClick, or a preview
     * would not match the filter it applies. Nine images are computed from orgBitmap on the
     * calling thread.
     */
    public void filterPreviews() {

        imgNormal.setImageBitmap(orgBitmap);
        imgSketch.setImageBitmap(BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 1));
        imgExposure.setImageBitmap(BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 2));
        imgBinary.setImageBitmap(BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 3));
        imgKuwahara.setImageBitmap(BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 4));
        imgInvert.setImageBitmap(BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 5));
        imgDilation.setImageBitmap(BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 6));
        imgEmboss.setImageBitmap(BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 7));
        imgGamma.setImageBitmap(BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 8));
        // Resets the main image to the unfiltered base after the previews are built.
        imgSource.setImageBitmap(orgBitmap);

    }


    @Override
    public void onClick(View v) {
        // Stays null for an unlisted view id, and setImageSource then leaves the image unchanged.
        Bitmap bmpFilter = null;
        switch (v.getId()) {
            case R.id.imgNormal:
                bmpFilter = orgBitmap;
                break;
            case R.id.imgSketch:
                // The filter is recomputed from orgBitmap rather than reusing the preview bitmap.
                bmpFilter = BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 1);
                break;
            case R.id.imgExposure:
                bmpFilter = BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 2);
                break;
            case R.id.imgBinary:
                bmpFilter = BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 3);
                break;
            case R.id.imgKuwahara:
                bmpFilter = BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 4);
                break;
            case R.id.imgInvert:
                bmpFilter = BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 5);
                break;
            case R.id.imgDilation:
                bmpFilter = BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 6);
                break;
            case R.id.imgEmboss:
                bmpFilter = BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 7);
                break;
            case R.id.imgGamma:
                bmpFilter = BitmapFilterUtil.BitmapFilterStyle(orgBitmap, 8);
                break;
        }
        setImageSource(bmpFilter);

        AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Reached_Filter_View",
                "Chose_Filter");

    }


    /**
     * Deletes by the photo id received in the arguments and shows a toast only when the manager
     * reports success. Nothing is shown on failure.
     */
    public void deletePhoto() {
        String photoId = getPhId();
        boolean x = PhotoDbManager.getInstance().deletePhotosById(photoId);
        if (x) {
            showToast("Photo deleted");
        }
    }


    /**
     * Turns the bundle's strings into a Photos row stamped with the current local time as
     * "dd/MM/yyyy HH:mm:ss", adds the fragment's city id and name, and saves it. It then ensures
     * the city image is stored.
     */
    private void savePhotoToDb(Bundle bundle) {
        String photoId = bundle.getString("photoId");
        String photo = bundle.getString("photo");
        String coords = bundle.getString("coords");
        String title = bundle.getString("title");
        String descr = bundle.getString("descr");
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date d = new Date();
        String date = dateFormat.format(d);
        Photos photos = new Photos();
        photos.setPhotoId(photoId);
        photos.setCityId(cityId);
        photos.setCityName(getCityName());
        photos.setPhoto(photo);
        photos.setCoords(coords);
        photos.setTitle(title);
        photos.setDescr(descr);
        photos.setDate(date);
        PhotoDbManager.getInstance().savePhotos(photos);

        saveCityImage();

    }


    /**
     * Saves only the photo in imgSource. Its id is the current time in milliseconds, and the
     * bitmap is stored as the string returned by getEncodedBytesFromBitmap.
     */
    public void savePhotosInfo() {
        try {
            // An empty title blocks the save and shows "Empty title". A title of only spaces
            // passes this check.
            if (!edtTitle.getText().toString().equals("")) {
                String photoId = Long.toString(System.currentTimeMillis());
                Bitmap bitmap = ((BitmapDrawable) imgSource.getDrawable()).getBitmap();
                String photo = PhotoDbManager.getInstance().getEncodedBytesFromBitmap(bitmap);
                // Joined from the raw coordinate strings, so a position kept in a card's holder is
                // not used on this path.
                String coords = coordsArr[0] + "," + coordsArr[1];
                String title = edtTitle.getText().toString();
                String descr = edtDesc.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("photoId", photoId);
                bundle.putString("photo", photo);
                bundle.putString("coords", coords);
                bundle.putString("title", title);
                bundle.putString("descr", descr);
                savePhotoToDb(bundle);
                showToast("Photo saved successfully");

                saveCityImage();

                // The analytics event fires only when a description was entered.
                if (!descr.equals("")) {
                    AnalyticsManager.getInstance().trace("CAMERA_FEATURE",
                            "Reached_Filter_View",
                            "Entered_Description");
                }
            } else {
                showToast("Empty title");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Reads the EXIF orientation tag of the file and maps it to a rotation in degrees. Unlisted
     * tag values, and any failure to read the file, give 0.
     */
    private int getPhotoOrientation(Context context, Uri imageUri, File imageFile) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);


            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("my_orientation", orientation + "");

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Log.v("Exif", "Exif orientation: " + orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;

    }

    /**
     * Two-pass decode. The first pass reads only the size, and the second decodes with a
     * power-of-two sample size. It returns null if the file is missing.
     */
    private Bitmap decodeBitmap(File f) {
        Bitmap b = null;
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;


            FileInputStream in = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                FileUtils.closeQuietly(in);
            }
            // halve the sample size until either side would fall below 340px
            int scale = 1;
            // For a 2000×1500 image: 1000 and 750 pass, so scale becomes 2; 500 and 375 pass, so
            // 4; 250 fails, so it stops. The image decodes at about 500×375.
            while (o.outWidth / scale / 2 >= 340 && o.outHeight / scale / 2 >= 340) {
                scale *= 2;
            }


            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            try {
                b = BitmapFactory.decodeStream(in, null, o2);
            } finally {
                FileUtils.closeQuietly(in);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Same downsampling as decodeBitmap but reads through the content resolver, so it works for
     * URIs that are not plain files. Opening the stream may throw FileNotFoundException to the
     * caller.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream in = getActivity().getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(in, null, o);
        } finally {
            FileUtils.closeQuietly(in);
        }


        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        // Halves the tracked size until another halving would bring either side under 340. For
        // 4000×3000: 2000×1500, then 1000×750, then 500×375, giving scale 8; 250 stops the loop.
        while (true) {
            if (width_tmp / 2 < 340
                    || height_tmp / 2 < 340) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        in = getActivity().getContentResolver().openInputStream(selectedImage);
        try {
            return BitmapFactory.decodeStream(in, null, o2);
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * Stores the city's image once per city id. The download runs on its own thread because
     * Android forbids network access on the main thread.
     */
    private void saveCityImage() {
        if (!PhotoDbManager.getInstance().isCityPhotoExist(cityId)) {

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = DownloadCityImage(cityImageUrl);
                    // A failed download returns null, so nothing is saved and a later save tries
                    // again.
                    if (bitmap != null) {
                        String cityImage = PhotoDbManager.getInstance().getEncodedBytesFromBitmap(bitmap);
                        CityPhotos cityPhoto = new CityPhotos();
                        cityPhoto.setCityId(cityId);
                        cityPhoto.setCityPhoto(cityImage);
                        cityPhoto.setCityName(getCityName());
                        PhotoDbManager.getInstance().saveCityPhoto(cityPhoto);
                        Log.v("saveCityImage", "city image was saved");
                    }

                }
            });
            t.start();
        }

    }

    /**
     * Fetches and decodes an image over the network. A malformed or null URL, an I/O error or a
     * decode failure all return null.
     */
    private Bitmap DownloadCityImage(String ImageUrl) {
        Bitmap bitmap;
        try {

            URL imageUrl = new URL(ImageUrl);
            InputStream imageStream = imageUrl.openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            return bitmap;


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            try {
                // The camera result carries its own bundle under "bundle", holding the File under
                // "pictureFile" and its Uri under "imageUri". A missing bundle throws and is only
                // logged.
                Bundle bundle = data.getBundleExtra("bundle");
                File imageFile = (File) bundle.getSerializable("pictureFile");
                Uri imageUri = bundle.getParcelable("imageUri");

                if (imageFile.exists() && imageUri != null) {
                    int rotation = getPhotoOrientation(getActivity(), imageUri, imageFile);
                    Matrix matrix = new Matrix();

                    if (rotation != 0f) {
                        // The rotation is applied through the matrix in createBitmap below, with
                        // filtering on, so the base image is stored upright.
                        matrix.preRotate(rotation);
                    }
                    Bitmap bitmap = decodeBitmap(imageFile);

                    // Throws if decodeBitmap returned null. The exception is caught below and no
                    // previews are built.
                    Bitmap photo = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    orgBitmap = photo;
                    filterPreviews();
                } else {
                    Log.v("onActivityResult", "file not exist");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Any cancelled or unrelated result closes the whole host activity, not just this
            // fragment.
            getActivity().finish();
        }
    }

    public String getTitle() {
        return edtTitle.getText().toString();
    }

    public String getDescription() {
        return edtDesc.getText().toString();
    }

    /**
     * Ignores null, so a click that produced no bitmap keeps the current image.
     */
    private void setImageSource(Bitmap bmpFilter) {
        if (bmpFilter != null) {
            imgSource.setImageBitmap(bmpFilter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the base image under "orgBitmap" when the fragment's state is saved.
        outState.putParcelable("orgBitmap", orgBitmap);
    }


    public String getPhId() {
        return phId;
    }

    public void setPhId(String phId) {
        this.phId = phId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearImages();
    }

    /**
     * Releases the bitmaps held by the image views when the fragment is destroyed.
     */
    private void clearImages() {
        imgNormal.setImageBitmap(null);
        imgSketch.setImageBitmap(null);
        imgExposure.setImageBitmap(null);
        imgBinary.setImageBitmap(null);
        imgKuwahara.setImageBitmap(null);
        imgInvert.setImageBitmap(null);
        imgSource.setImageBitmap(null);
        imgNormal = null;
        imgSketch.setImageBitmap(null);
        imgExposure.setImageBitmap(null);
        imgBinary.setImageBitmap(null);
        imgKuwahara.setImageBitmap(null);
        imgInvert.setImageBitmap(null);
        imgSource.setImageBitmap(null);
    }


    /**
     * Gives the current card a holder from the form only if it has none, so a holder set earlier
     * by applyFilter is never overwritten. A null clickedPhoto throws here.
     */
    public void setHolderInfo() {
        if (clickedPhoto.getTag() == null) {
            PhotoDataHolder holder = new PhotoDataHolder();
            holder.setTitle(edtTitle.getText().toString());
            holder.setDescription(edtDesc.getText().toString());
            holder.setLatLng(latLng);
            clickedPhoto.setTag(holder);
        }

    }


    /**
     * Saves every checked card on a background thread, then reports on the UI thread. The progress
     * bar is shown before the thread starts and hidden only in the callback.
     */
    public void saveCameraPhotos() {
        showProgressBar();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean checked = false;
                for (int i = 0; i < imageLayout.getChildCount(); i++) {
                    View v = imageLayout.getChildAt(i);
                    if (v instanceof CardView) {
                        CardView cardView = (CardView) v;

                        int children = cardView.getChildCount();
                        // Cards are expected to hold exactly the image at index 0 and the checkbox
                        // at index 1. Any other shape is skipped silently.
                        if (children == 2) {
                            View v1 = cardView.getChildAt(1);
                            if (v1 instanceof CheckBox) {
                                CheckBox chkPicture = (CheckBox) v1;
                                if (chkPicture.isChecked()) {
                                    if (!checked) {

                                        checked = true;
                                    }
                                    View v2 = cardView.getChildAt(0);
                                    if (v2 instanceof ImageView) {

                                        ImageView imageCard = (ImageView) v2;
                                        // Cards get a random UUID as id, unlike savePhotosInfo,
                                        // which uses the current time.
                                        String photoId = getUUID();
                                        Bitmap bitmap = ((BitmapDrawable) imageCard.getDrawable()).getBitmap();
                                        String photo = PhotoDbManager.getInstance().getEncodedBytesFromBitmap(bitmap);
                                        String title;
                                        String descr;
                                        String coords;
                                        // Cards without a holder are saved with the city name as
                                        // title, an empty description and the fragment's
                                        // coordinates.
                                        if (imageCard.getTag() != null) {
                                            PhotoDataHolder holder = (PhotoDataHolder) imageCard.getTag();
                                            title = holder.getTitle();
                                            descr = holder.getDescription();
                                            LatLng latLng = holder.getLatLng();
                                            // Coordinates are rebuilt from the holder's LatLng,
                                            // e.g. 48.85 and 2.35 give "48.85,2.35", matching the
                                            // comma format that getAlbumArgs splits.
                                            String lat = latLng.latitude + "";
                                            String lng = latLng.longitude + "";
                                            coords = lat + "," + lng;
                                        } else {
                                            title = getCityName();
                                            descr = "";
                                            coords = coordsArr[0] + "," + coordsArr[1];
                                        }

                                        Bundle bundle = new Bundle();
                                        bundle.putString("photoId", photoId);
                                        bundle.putString("photo", photo);
                                        bundle.putString("coords", coords);
                                        bundle.putString("title", title);
                                        bundle.putString("descr", descr);
                                        savePhotoToDb(bundle);

                                    }


                                }

                            }
                        }


                    }

                }

                // If the fragment was detached while saving, the progress bar and dialogs are
                // skipped; the photos are already stored.
                if (getActivity() != null) {
                    final boolean finalChecked = checked;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                            // With at least one card saved, the album prompt follows. With none
                            // checked, a dialog asks the user to select a picture.
                            if (finalChecked) {
                                checkAlbumDialogState();


                            } else {
                                String msg = mContext.getString(R.string.picture_not_selected);
                                showDialog(msg);
                            }
                        }
                    });
                }

            }
        }).start();


    }

    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Information");
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * A stored true means the user chose not to see the album prompt again, so the activity
     * finishes directly.
     */
    private void checkAlbumDialogState() {
        boolean state = Preferences.getInstance().getAlbumDialogState();

        if (!state) {
            DialogManager.getInstance().showAlbumDialog(mContext, new DialogClickCallback() {
                @Override
                public void positiveClick(boolean state) {
                    // Stores the dialog's "do not show again" choice as passed to the callback, so
                    // a true value skips the prompt on later saves.
                    Preferences.getInstance().setAlbumDialogState(state);
                    AnalyticsManager.getInstance().trace("CAMERA_FEATURE",
                            "Reached_Filter_View",
                            "Clicked_OK_From_Show_Album_Dialog");

                    if (state)
                        AnalyticsManager.getInstance().trace("CAMERA_FEATURE",
                                "Reached_Filter_View",
                                "Clicked_Do_Not_Show_Again");
                    finish();
                }

                @Override
                public void negativeClick() {
                    if (mListener != null) {
                        AnalyticsManager.getInstance().trace("CAMERA_FEATURE",
                                "Reached_Filter_View",
                                "Clicked_View_Album");
                        // Navigation to the albums happens only through the listener. Without one
                        // this click does nothing.
                        mListener.finishToAlbums();
                    }

                }
            });
        } else {
            finish();
        }
    }


    /**
     * Finishing goes through the host listener, and is skipped when there is none.
     */
    private void finish() {
        if (mListener != null)
            mListener.finishActivity();
    }


    private String getUUID() {
        UUID uuid = java.util.UUID.randomUUID();

        return uuid.toString();

    }

    /**
     * Returns the current card image, which may be null if no card was created or tapped.
     */
    public View returnView() {
        return clickedPhoto;
    }


    public void showProgressBar() {
        pb.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        pb.setVisibility(View.GONE);
    }


}
