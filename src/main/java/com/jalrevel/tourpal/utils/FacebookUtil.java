/*
 * Wraps Facebook login, Graph API album and photo calls, and share dialogs behind one lazily
 * created instance. shareToAlbum stores an image, caption and album name, then pages through the
 * user's albums. The first album whose name matches gets the upload; if none matches after the
 * last page, createAlbum makes one and its callback uploads there. shareAlbum pages the same way
 * for a city album and, on a match, uploads every stored photo of that city from a worker thread;
 * with no match it creates the album and searches again. All progress lives in instance fields
 * that the asynchronous Graph callbacks read and clear, so two flows of the same kind should not
 * overlap. initialize must have been given a MenuFragment before a login completes or a share
 * dialog is shown.
 */
package com.jalrevel.tourpal.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.fragments.MenuFragment;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.Photos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

    /**
     * Albums gathered across pages by getAlbums. A fresh listing (albumsNext false) clears it,
     * continuation pages append to it, and the photo walk indexes it with albumCurser.
     */
    private ArrayList<AlbumInfo> albumsInfo = new ArrayList<>();

    /**
     * Photos collected by the album photo walk, one entry per photo across every walked album;
     * cleared when a walk starts.
     */
    private ArrayList<PhotoInfo> photosInfo = new ArrayList<>();

    /**
     * Index into albumsInfo of the album whose photos are being paged; reset to 0 with each fresh
     * album listing and advanced by getNextAlbum.
     */
    private int albumCurser = 0;

    /**
     * When true, the last album page starts the photo walk from albumCurser instead of creating an
     * album for a pending image.
     */
    private boolean photoSwitch = false;

    /**
     * Set by shareToAlbum while mImage waits for an album; cleared once the image is posted, so
     * later listings and album creations don't post it again.
     */
    private boolean postImage = false;

    /**
     * Set by shareAlbum and cleared in createAlbumCallback; parsePostAlbumRequest only creates an
     * album while it is true, so the search that follows a creation cannot create a second one.
     */
    private boolean postAlbum = false;

    /**
     * Image waiting for upload by shareToAlbum; nulled after it is posted.
     */
    private Bitmap mImage;

    /**
     * Caption for shareToAlbum's image, also used by the two-argument postAlbumImage for city
     * photos that have no description.
     */
    private String mCaption;

    private static FacebookUtil facebookUtil;

    /**
     * Fragment given to initialize; login success casts it to MenuFragment and both share dialogs
     * use its activity.
     */
    private static Fragment menuFrag;

    /**
     * Target album name for shareToAlbum, already prefixed, compared with album names by exact
     * equals.
     */
    private String mCityName;

    /**
     * Prefix for city album names; for example the city "Paris" gives the album name "Tourpal -
     * Paris".
     */
    private static final String CITY_PREFIX = "Tourpal - ";

    /**
     * Target album name for shareAlbum, prefixed the same way as mCityName.
     */
    private String mAlbumCityName;

    /**
     * City id whose stored photos shareAlbum uploads.
     */
    private String mAlbumCityId;

    private boolean albumSwitch = false;

    /**
     * Set from the login result and refreshed from AccessToken.getCurrentAccessToken at the start
     * of each Graph method.
     */
    private AccessToken accessToken;

    // Login callback

    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            accessToken = loginResult.getAccessToken();
            final Profile profile = Profile.getCurrentProfile();
            // The analytics trace, the menu update and the saved Facebook id all need a loaded
            // Profile; when none is current yet, only the token above is kept.
            if (profile != null) {
                AnalyticsManager.getInstance().trace("App_Main_Page", "FaceBook_Login_Done", "TourPal_Android");
                ((MenuFragment) menuFrag).updateWithToken(accessToken);
                setFacebookId(profile.getId());
            }
        }

        // Cancel and error are ignored, so the menu is not updated and no id is saved.
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
        }
    };

    /**
     * Routes each page of album photos to parseAlbumPhotosRequest, which may issue the next
     * request with this same callback.
     */
    private GraphRequest.Callback getAlbumPhotosCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(
                GraphResponse response) {
            parseAlbumPhotosRequest(response);
        }
    };

    /**
     * Routes each page of the album listing from getAlbums to parseAlbumsRequest.
     */
    private GraphRequest.Callback getAlbumsCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(
                GraphResponse response) {
            parseAlbumsRequest(response);
        }
    };

    /**
     * Routes each page of the listing from getAlbumsForPost to parsePostAlbumRequest.
     */
    private GraphRequest.Callback postAlbumCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(
                GraphResponse response) {
            parsePostAlbumRequest(response);

        }
    };

    /**
     * Handles the response to createAlbum: reads the new album's id and continues whichever share
     * flow is pending.
     */
    private GraphRequest.Callback createAlbumCallback = new GraphRequest.Callback() {
        public void onCompleted(GraphResponse response) {
            JSONObject data = response.getJSONObject();
            // A failed request has no body; no album was created.
            if (data == null) return;
            try {
                // getString throws when "id" is missing, which skips both branches through the
                // catch below.
                String albumId = data.getString("id");
                if (postImage) {
                    postAlbumImage(albumId, mImage);
                    // Cleared as after an upload to an album found by name, so that a later
                    // album creation does not upload this image again.
                    mImage = null;
                    postImage = false;
                }
                if (postAlbum) {
                    // Clearing postAlbum before the new search means that if the new album is
                    // still not found, parsePostAlbumRequest ends without creating another one.
                    postAlbum = false;
                    // Searches again from the first page; the new album now matches
                    // mAlbumCityName, so the city's photos get uploaded to it.
                    getAlbumsForPost(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private LoginManager loginManager;

    /**
     * Receives login activity results; loginCallback, registered on it in the constructor, fires
     * only when the host forwards results here through getCallbackManager.
     */
    private CallbackManager callbackManager;

    // In case of "next" presents in paging.
    private boolean photosNext;

    /**
     * Whether the next getAlbums call continues a listing. It is set true before each follow-up
     * page request and false after the last page, so getAlbums keeps the gathered albums only
     * mid-listing.
     */
    private boolean albumsNext;

    /**
     * Registers loginCallback once, so every login through getLoginManager reports to this
     * instance.
     */
    private FacebookUtil() {
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        loginManager.registerCallback(callbackManager, loginCallback);
        photosNext = false;
        albumsNext = false;
    }

    // Singleton accessor

    public static FacebookUtil getInstance() {
        // Created on the first call; later calls return the same instance together with its
        // pending share state.
        if (facebookUtil == null)
            facebookUtil = new FacebookUtil();
        return facebookUtil;
    }

    // Keep the menu fragment used for login updates and sharing

    public void initialize(Fragment ctx) {
        menuFrag = ctx;
    }

    // Set facebook id

    private void setFacebookId(String facebookId) {
        Preferences.getInstance().setFacebookId(facebookId);
    }

    // Get token

    public static AccessToken getToken() {
        // The SDK's current token, or null when nobody is logged in.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            return token;
        } else
            return null;
    }

    /**
     * Does nothing without a current token, leaving earlier pending fields as they were. Null
     * params list from the first page; the list is only reset if albumsNext is false.
     */
    public void shareToAlbum(String cityName, Bitmap image, String caption) {
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            // Set the image
            mImage = image;
            // Set the album name
            mCityName = CITY_PREFIX + cityName;
            // Set caption
            mCaption = caption;
            postImage = true;
            // Starts the album search; parseAlbumsRequest posts mImage to a matching album or,
            // after the last page, creates one.
            getAlbums(null);
        }
    }

    /**
     * Uploads the image to the album with mCaption, the caption stored by shareToAlbum, sending
     * the Bitmap as the photo source. The response is not checked; the callback only prints the
     * milliseconds elapsed since the call.
     */
    private void postAlbumImage(String albumId, Bitmap image) {
        final long startTime = System.currentTimeMillis();
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Bundle params = new Bundle();
            params.putString("caption", mCaption);
            params.putParcelable("source", image);

            GraphRequest request = new GraphRequest(
                    accessToken,
                    "/" + albumId + "/photos",
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            long endTime = System.currentTimeMillis();
                            long totalTime = endTime - startTime;
                            System.out.println("Total Time is: " + totalTime);
                        }
                    }
            );
            request.executeAsync();
        }
    }

    /**
     * Posts the image straight to the user's photos with a fixed caption and link. Without a
     * current token nothing is sent, and the callback only prints the elapsed time.
     */
    public void postImageToFeed(Bitmap image) {

        final long startTime = System.currentTimeMillis();
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {

            String shareDescription = "Checkout the nice tour I created with TourPal Smart Traveler Feature\nhttp://www.travelapp.example/getapp";

            Bundle params = new Bundle();
            params.putString("caption", shareDescription);
            params.putParcelable("source", image);

            GraphRequest request = new GraphRequest(
                    accessToken,
                    "/me/photos",
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            long endTime = System.currentTimeMillis();
                            long totalTime = endTime - startTime;
                            System.out.println("Total Time is: " + totalTime);
                        }
                    }
            );
            request.executeAsync();
        }
    }

    /**
     * Same upload as the two-argument overload but with an explicit caption, used for city photos
     * that have a description.
     */
    private void postAlbumImage(String albumId, Bitmap image, String caption) {
        final long startTime = System.currentTimeMillis();
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Bundle params = new Bundle();
            params.putString("caption", caption);
            params.putParcelable("source", image);

            GraphRequest request = new GraphRequest(
                    accessToken,
                    "/" + albumId + "/photos",
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            long endTime = System.currentTimeMillis();
                            long totalTime = endTime - startTime;
                            System.out.println("Total Time is: " + totalTime);
                        }
                    }
            );
            request.executeAsync();
        }
    }

    /**
     * Parses one page of an album's photos into photosInfo and chains the walk. It asks for the
     * next page of the same album if there is one, else moves to the next album in albumsInfo, and
     * stops after the last album's last page.
     */
    private void parseAlbumPhotosRequest(GraphResponse response) {
        try {
            JSONObject photosRoot = response.getJSONObject();
            // The response belongs to the album at albumCurser, because the walk sends one request
            // at a time and the cursor only moves when a new album is requested.
            String albumId = albumsInfo.get(albumCurser).getId();

            // A failed request has no body.
            if (photosRoot != null && photosRoot.has("data")) {
                JSONArray data = photosRoot.getJSONArray("data");
                // Scan photos in current album
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonPhotoInfo = data.getJSONObject(i);

                    PhotoInfo newPhoto = new PhotoInfo();
                    newPhoto.setAlbumId(albumId);
                    newPhoto.setPhotoId(jsonPhotoInfo.getString("id"));
                    newPhoto.setSource(jsonPhotoInfo.getString("source"));
                    photosInfo.add(newPhoto);
                }
                // Follow paging only when this page had photos
                if (data.length() > 0) {
                    // getJSONObject throws when "paging" is missing, which ends the walk through
                    // the catch below.
                    JSONObject jsonPaging = photosRoot.getJSONObject("paging");
                    if (jsonPaging.has("next")) {
                    /* Get parameters from the URL and create a GraphRequest */
                        Bundle params = new Bundle();
                        // The next-page URL is split into access_token, after and fields and
                        // re-sent as parameters with a fixed limit of 25, so the follow-up asks
                        // for the same fields from the cursor position.
                        String nextUrl = jsonPaging.getString("next");
                        Uri uri = Uri.parse(nextUrl);
                        String accessToken = uri.getQueryParameter("access_token");
                        String after = uri.getQueryParameter("after");
                        String fields = uri.getQueryParameter("fields");
                        String limit = "25";
                        params.putString("access_token", accessToken);
                        params.putString("after", after);
                        params.putString("limit", limit);
                        params.putString("fields", fields);

                        getAlbumPhotos(albumId, params);
                    } else {
                        // Advances only while albums remain; for example with 3 albums, cursors 0
                        // and 1 advance and cursor 2 ends the walk.
                        if (albumCurser < albumsInfo.size() - 1) {
                            getNextAlbum();
                        }
                    }

                } else {
                    // An empty page ends this album even if paging would point further.
                    if (albumCurser < albumsInfo.size() - 1) {
                        getNextAlbum();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the cursor before reading the id, so callers must have checked that an album remains;
     * that album starts at its first page.
     */
    private void getNextAlbum() {
        albumCurser++;
        String albumId = albumsInfo.get(albumCurser).getId();
        getAlbumPhotos(albumId, null);
    }

    /**
     * With null params, requests the first page with only the source field; paging calls pass the
     * parameters rebuilt from the next URL instead. Results go to getAlbumPhotosCallback, and
     * without a token nothing is sent and the walk stops.
     */
    public void getAlbumPhotos(String albumId, Bundle params) {
        accessToken = AccessToken.getCurrentAccessToken();
        String graphPath = "/" + albumId + "/photos";
        if (accessToken != null) {
            // First page: request only the photo source
            if (params == null) {
                params = new Bundle();
                params.putString("fields", "source");
            }

            GraphRequest request = new GraphRequest(
                    accessToken,
                    graphPath,
                    params,
                    HttpMethod.GET,
                    getAlbumPhotosCallback
            );
            request.executeAsync();
        }
    }

    /**
     * Requests one page of the user's albums, with null params meaning the first page. The
     * previous list is dropped and the cursor reset only when albumsNext is false; on continuation
     * pages both are kept so the new page appends.
     */
    public void getAlbums(Bundle params) {
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (!albumsNext) {
                albumsInfo.clear();
                albumCurser = 0;
            }
            String userId = accessToken.getUserId();
            // Request the user's albums list
            GraphRequest request = new GraphRequest(
                    accessToken,
                    "/" + userId + "/albums",
                    params,
                    HttpMethod.GET,
                    getAlbumsCallback
            );
            request.executeAsync();
        }
    }

    /**
     * Prepares a city album share by storing the album name to look for and the city whose stored
     * photos to upload, then searches from the first page. Without a token nothing changes.
     */
    public void shareAlbum(String cityName, String cityId) {
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            mAlbumCityName = CITY_PREFIX + cityName;
            mAlbumCityId = cityId;
            postAlbum = true;
            getAlbumsForPost(null);
        }
    }

    /**
     * Lists the user's albums like getAlbums but routes pages to parsePostAlbumRequest and leaves
     * albumsInfo and albumCurser alone, so it does not disturb the photo walk's list.
     */
    private void getAlbumsForPost(Bundle params) {
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            String userId = accessToken.getUserId();
            GraphRequest request = new GraphRequest(
                    accessToken,
                    "/" + userId + "/albums",
                    params,
                    HttpMethod.GET,
                    postAlbumCallback
            );
            request.executeAsync();
        }
    }

    /**
     * Looks for the album named mAlbumCityName on one page. On a match it uploads the city's
     * photos; otherwise it asks for the next page, and after the last page it creates the album
     * while postAlbum is still set.
     */
    private void parsePostAlbumRequest(GraphResponse response) {

        try {
            JSONObject albumRoot = response.getJSONObject();
            // A failed request has no body.
            if (albumRoot == null) return;
            // Read albums data and paging; a user with no albums gets no paging
            JSONArray data = albumRoot.getJSONArray("data");
            JSONObject paging = albumRoot.optJSONObject("paging");
            // Scan albums for the one matching the city name
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonAlbumInfo = data.getJSONObject(i);
                AlbumInfo newAlbum = new AlbumInfo();
                newAlbum.setId(jsonAlbumInfo.getString("id"));
                newAlbum.setName(jsonAlbumInfo.getString("name"));
                newAlbum.setCreatedTime(jsonAlbumInfo.getString("created_time"));

                // Exact, case-sensitive match against the prefixed city name.
                if (newAlbum.getName().equals(mAlbumCityName)) {
                    // The photos are read and uploaded on a worker thread, not on the UI thread
                    // that runs this callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<Photos> photoList = PhotoDbManager.getInstance().getPhotosByCityId(mAlbumCityId);
                            Log.v("AlbumShare", "Album share started - image count is " + photoList.size());
                            int count = 0;
                            // Each stored photo of the city is loaded as a Bitmap and posted to
                            // the matched album; its description becomes the caption when present,
                            // otherwise mCaption is used.
                            for (Photos photos : photoList) {
                                count++;
                                Bitmap image = PhotoDbManager.getInstance().getBitmap(photos);
                                if (photos.getDescr() != null) {
                                    postAlbumImage(newAlbum.getId(), image, photos.getDescr());
                                } else {
                                    postAlbumImage(newAlbum.getId(), image);
                                }
                                Log.v("AlbumShare", "shared image number " + count + " to " + mAlbumCityName);
                                try {
                                    // Spaces uploads 220 ms apart on this worker thread. For
                                    // example, 10 photos take about 2.2 s.
                                    Thread.sleep(220);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                    // The first match wins; later albums on this page and further pages are not
                    // examined.
                    return;
                }
            }
            // Check if has "next"
            if (paging != null && paging.has("next")) {
            /* Get parameters from the URL and create a GraphRequest */
                Bundle params = new Bundle();
                // The next URL's access_token and after cursor are re-sent with a fixed limit of
                // 25; no fields are copied, so later pages use the default album fields.
                String nextUrl = paging.getString("next");
                Uri uri = Uri.parse(nextUrl);
                String accessToken = uri.getQueryParameter("access_token");
                String after = uri.getQueryParameter("after");
                String limit = "25";
                params.putString("access_token", accessToken);
                params.putString("after", after);
                params.putString("limit", limit);
                getAlbumsForPost(params);
            } else {
                // Create the album with city name
                if (postAlbum) {
                    // createAlbumCallback then clears postAlbum and repeats this search to find
                    // the new album.
                    createAlbum(mAlbumCityName);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one page of the album listing into albumsInfo, posting mImage on the first album
     * named mCityName when an image share is pending. After the last page it either starts the
     * photo walk or creates the missing album.
     */
    private void parseAlbumsRequest(GraphResponse response) {

        try {
            JSONObject albumRoot = response.getJSONObject();
            // A failed request has no body.
            if (albumRoot == null) return;
            // Read albums data and paging; a user with no albums gets no paging
            JSONArray data = albumRoot.getJSONArray("data");
            JSONObject paging = albumRoot.optJSONObject("paging");
            // Scan albums by details and create list
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonAlbumInfo = data.getJSONObject(i);
                AlbumInfo newAlbum = new AlbumInfo();
                newAlbum.setId(jsonAlbumInfo.getString("id"));
                newAlbum.setName(jsonAlbumInfo.getString("name"));
                newAlbum.setCreatedTime(jsonAlbumInfo.getString("created_time"));
                albumsInfo.add(newAlbum);
                // The album is already in albumsInfo before this check; on a match the listing
                // stops here and the partial list is dropped.
                if (postImage) {
                    if (newAlbum.getName().equals(mCityName)) {
                        postAlbumImage(newAlbum.getId(), mImage);
                        mImage = null;
                        albumsInfo.clear();
                        postImage = false;
                        return;
                    }
                }
            }
            // Check if has "next"
            if (paging != null && paging.has("next")) {
                /* Get parameters from the URL and create a GraphRequest */
                Bundle params = new Bundle();
                String nextUrl = paging.getString("next");
                Uri uri = Uri.parse(nextUrl);
                String accessToken = uri.getQueryParameter("access_token");
                String after = uri.getQueryParameter("after");
                String limit = "25";
                params.putString("access_token", accessToken);
                params.putString("after", after);
                params.putString("limit", limit);
                // Tells getAlbums to keep the albums gathered so far instead of clearing them.
                albumsNext = true;
                getAlbums(params);
            } else {
                // Ends the listing so that the next getAlbums call starts fresh.
                albumsNext = false;
                if (photoSwitch) {
                    photosInfo.clear();
                    String albumId = albumsInfo.get(albumCurser).getId();
                    getAlbumPhotos(albumId, null);
                } else
                    // Create the album with city name
                    if (postImage) {
                        createAlbum(mCityName);
                    }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a new album with the given name for the user. The response goes to
     * createAlbumCallback, which uploads or searches again only when postImage or postAlbum is
     * set.
     */
    public void createAlbum(String createName) {
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            String userId = accessToken.getUserId();
            GraphRequest request = GraphRequest.newPostRequest(
                    accessToken,
                    "/" + userId + "/albums",
                    null,
                    createAlbumCallback);
            setCreateAlbumParams(request, createName);
            request.executeAsync();
        }
    }

    /**
     * Replaces the request's parameters with a bundle holding only the album name.
     */
    private void setCreateAlbumParams(GraphRequest request, String name) {
        final Bundle postParams = new Bundle();
        postParams.putString("name", name);

        request.setParameters(postParams);
    }

    /**
     * Opens the share dialog with the quote from R.string.shareDescription and the app link;
     * nothing is shown while the fragment has no activity. initialize must have run first, since
     * menuFrag is read directly.
     */
    public void shareOnFacebook() {
        if (menuFrag.getActivity() != null) {
            ShareDialog shareDialog = new ShareDialog(menuFrag.getActivity());
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(menuFrag.getString(R.string.shareDescription))
                    .setContentUrl(Uri.parse("http://www.travelapp.example"))
                    .build();

            shareDialog.show(content);
        }
    }

    /**
     * Same dialog, with a quote that names the city.
     */
    public void shareOnFacebook(String cityName) {
        if (menuFrag.getActivity() != null) {
            ShareDialog shareDialog = new ShareDialog(menuFrag.getActivity());
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote("I just got these amazing tours in " + cityName + ", check it out")
                    .setContentUrl(Uri.parse("http://www.travelapp.example"))
                    .build();

            shareDialog.show(content);
        }
    }

    /**
     * The host forwards login activity results here so that loginCallback receives them.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    /**
     * One album from a listing page; only the id and the name are read back, the id for requests
     * and the name for matching.
     */
    private class AlbumInfo {

        private String id;
        private String createdTime;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /*
    * Represents single photo parsed JSON object's details.
    * */
    private class PhotoInfo {

        /**
         * Id of the album at albumCurser when the photo's page was parsed.
         */
        private String albumId;
        private String photoId;
        private String source;

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public String getPhotoId() {
            return photoId;
        }

        public void setPhotoId(String photoId) {
            this.photoId = photoId;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
