/*
 * Builds the navigation drawer menu and keeps its header current: the city name and image, the
 * Facebook profile picture and the offline-mode toggle. Every menu item click goes to one external
 * listener. The city comes from a chain: subscribing to LocationManager leads to onConnected,
 * which runs GetAddressFromLocation, which calls back geoCoderExecuted or geoCoderFailed. The
 * failure path replays the last address saved in Preferences through geoCoderExecuted. The static
 * currentCityName is shared by all instances and read by other classes through getCurrentCityName.
 * The profile picture is refreshed by an AccessTokenTracker while the view exists and again on
 * every onResume.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.apsalar.sdk.Apsalar;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.GetAddressFromLocation;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.LocationManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.interfaces.GeoCoderExecutedListener;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.utils.FacebookUtil;
import com.jalrevel.tourpal.views.RoundFacebookPictureView;
import com.jalrevel.tourpal.views.TypefaceTextView;

import io.branch.referral.Branch;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MenuFragment extends BaseFragment implements View.OnClickListener, GeoCoderExecutedListener, CompoundButton.OnCheckedChangeListener, LocationManager.LocationState {

	private ImageView cityImg;
	private RoundFacebookPictureView imgProfile;
	private View view;
	/**
	 * Static, so every instance and any caller of getCurrentCityName sees the same value; it stays
	 * null until the first geocode result and is set only in geoCoderExecuted.
	 */
	private static String currentCityName;
	private AccessTokenTracker accessTracker;
	/**
	 * Null until setMenuItemClickListener is called; until then menu clicks are dropped in
	 * onClick.
	 */
	private View.OnClickListener menuItemClickListener;

	// clicks on the menu items are forwarded to this listener
	public void setMenuItemClickListener(View.OnClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The RTL layout is assumed to hold the same view ids, since every lookup below is shared
		// by both branches.
		if (Preferences.getInstance().isRTL()) {
			view = inflater.inflate(R.layout.navigation_menu_rtl, container, false);
		} else {
			view = inflater.inflate(R.layout.navigation_menu, container, false);
		}

		view.findViewById(R.id.nav_button_offline_datas).setOnClickListener(this);
		view.findViewById(R.id.nav_button_my_favorites).setOnClickListener(this);
		view.findViewById(R.id.nav_button_my_albums).setOnClickListener(this);
		view.findViewById(R.id.nav_current_location_container).setOnClickListener(this);
		view.findViewById(R.id.nav_button_home).setOnClickListener(this);
		view.findViewById(R.id.settings_restore).setOnClickListener(this);
		((ToggleButton) view.findViewById(R.id.settings_offline_mode_toggle)).setOnCheckedChangeListener(this);

		view.findViewById(R.id.watch_video).setOnClickListener(this);
		imgProfile = (RoundFacebookPictureView) view.findViewById(R.id.nav_user_image);

		TypefaceTextView currentLoc = TypefaceTextView.class.cast(view.findViewById(R.id.nav_current_location));
		// Placeholder shown until geoCoderExecuted or geoCoderFailed replaces it.
		currentLoc.setText("unknown");

		// This subscription is what later triggers onConnected or onConnectionFailed, and so the
		// whole city-name lookup.
		LocationManager.getInstance().subscribe(this.getActivity());
		logger.showLog("LocationManager subsription ok");

		cityImg = (ImageView) view.findViewById(R.id.nav_city_image);
		cityImg.setOnClickListener(this);

		ImageView settings = ImageView.class.cast(view.findViewById(R.id.nav_button_settings));
		settings.setOnClickListener(this);

		// Refreshes the profile picture whenever the Facebook login state changes while this
		// fragment's view exists (stopped in onDestroyView).
		accessTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				updateWithToken(currentAccessToken);
			}
		};

		return view;
	}

	@Override
	public void onDestroyView() {
		// accessTracker is always created in onCreateView, so it is non-null here.
		accessTracker.stopTracking();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LoginButton loginButton = (LoginButton) view.findViewById(R.id.nav_button_fb_loginout);
		// The click starts a login only when there is no current token; when a token exists this
		// listener does nothing.
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken == null) {
					loginFacebook();
				}
			}
		});
	}

	private void loginFacebook() {
		FacebookUtil.getInstance().getLoginManager().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_photos"));
		FacebookUtil.getInstance().getLoginManager().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only when the last geocode left an empty first segment, not when it is null. For
		// example, the address ",Rome" splits to "" first, and geoCoderFailed then replays the
		// saved address.
		if (currentCityName != null && currentCityName.equals("")) {
			logger.showLog("loading CurrentCityName");
			geoCoderFailed("No Address at onResume");
		}
		ToggleButton offlineToggle = (ToggleButton) view.findViewById(R.id.settings_offline_mode_toggle);
		// The listener is detached while the stored offline state is applied, so restoring the
		// toggle fires no analytics events and no offline fragment swap.
		offlineToggle.setOnCheckedChangeListener(null);
		offlineToggle.setChecked(NetworkChangeReceiver.isOffline);
		offlineToggle.setOnCheckedChangeListener(this);

		// The tracker reports only changes, so an already logged-in user's picture is loaded here.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			updateWithToken(accessToken);
		}
	}

	@Override
	public void onClick(View v) {
		if (menuItemClickListener != null) {
			menuItemClickListener.onClick(v);
		}
	}

	@Override
	public void geoCoderExecuted(String address) {
		logger.showLog("geoCoder executed. address: " + address);
		// save last known address
		Preferences.getInstance().setLastKnownCurrentAddress(address);
		boolean found = false;
		// Only the text before the first comma is used; for example, "Rome, Italy" gives "Rome".
		currentCityName = address.split(",")[0];
		List<City> cities = DataStore.getInstance().getCities();
		if (cities != null) {
			for (City city : cities) {
				// debug log to see currently used city name
				logger.showLog("CurrentCityName: " + currentCityName + " | " + city.name_localized + " \t " + city.name);
				// The similarity is scaled to a percentage so it can be compared with the 50
				// threshold below.
				double result = LocationManager.getInstance().similarity(city.name, currentCityName) * 100;
				// check if currently used city name is actually a major city
				if (!currentCityName.isEmpty() && (city.name.contains(currentCityName) || city.name_localized.contains(currentCityName) || result > 50) && currentCityName.equalsIgnoreCase("null") == false) {
					ImageManager.displayImageInCircleGlass(cityImg, city.img_small_url);
					TypefaceTextView currentLoc = TypefaceTextView.class.cast(view.findViewById(R.id.nav_current_location));
					currentLoc.setText(city.name_localized);
					found = true;
					break;
				}
			}
		} else {
			logger.showLog("Cities null");
		}

		// no matching city: show currentCityName anyway
		if (!found && (currentCityName != null && !currentCityName.equals("") && currentCityName.equalsIgnoreCase("null") == false)) {
			TypefaceTextView currentLoc = TypefaceTextView.class.cast(view.findViewById(R.id.nav_current_location));
			currentLoc.setText(currentCityName);
		}
	}

	@Override
	public void geoCoderFailed(String error) {
		logger.showLog("Geocoder was unable to geocode your current location. error:");
		logger.showLog(error);

		String city = Preferences.getInstance().getLastKnownCurrentAddress();
		// The saved address is passed straight to geoCoderExecuted. That method never calls
		// geoCoderFailed, so this fallback cannot loop.
		if (city.equals("") == false) {
			logger.showLog("Last know current city: " + city);
			geoCoderExecuted(city);
		} else {
			logger.showLog("City was not saved into preferences yet.");
			TypefaceTextView currentLoc = TypefaceTextView.class.cast(view.findViewById(R.id.nav_current_location));
			currentLoc.setText("City not found.");
		}
	}

	@Override
	public void onConnectionFailed() {
		logger.showLog("onConnectionFailed");
		// A lost location connection is treated like a geocoding failure, so the saved address is
		// shown.
		geoCoderFailed("onConnectionFailed (by LocationManager");
	}

	@Override
	public void onConnected() {
		logger.showLog("Connected location service");
		execGeoCoder();
	}

	public void execGeoCoder() {
		executeGeocoder();
	}

	public static String getCurrentCityName() {
		return currentCityName;
	}

	public void executeGeocoder(Location location) {
		new GetAddressFromLocation(this.getActivity(), this).execute(location);
	}

	/**
	 * Geocodes whatever location LocationManager currently holds; the answer comes back
	 * asynchronously to geoCoderExecuted or geoCoderFailed on this fragment.
	 */
	public void executeGeocoder() {
		executeGeocoder(LocationManager.getInstance().getLocation());
	}

	public void updateWithToken(AccessToken accessToken) {
		setProfileImage(accessToken);
	}

	private void setProfileImage(AccessToken accessToken) {
		// Asynchronous Graph "me" request. A null user clears the picture by passing a null
		// profile id.
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						if (user != null) {
							imgProfile.setProfileId(user.optString("id"));
						} else {
							imgProfile.setProfileId(null);
						}
					}
				});
		request.executeAsync();
	}

	private void offlineModeStateChanged(boolean isChecked) {
		// Turning the mode on marks the app offline and swaps the main content for
		// OfflineFragment. This requires the host activity to be a NavigationActivity. Turning it
		// off hands the activity to setOnline.
		if (isChecked) {
			NetworkChangeReceiver.setOffline();
			((NavigationActivity) getActivity()).replaceFragment(OfflineFragment.newInstance(), false);
		} else {
			NetworkChangeReceiver.setOnline(getActivity());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is required so that logins started with this fragment in loginFacebook reach
		// the shared callback manager.
		FacebookUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.settings_offline_mode_toggle) {
			// Traced for both on and off; the two extra events below fire only when offline mode
			// is turned on.
			AnalyticsManager.getInstance().trace("Main_Menu", "Clicked_Offline_Mode", "TourPal_Android");
			if (isChecked) {
				Apsalar.event("offline mode on");
				Branch.getInstance().userCompletedAction("offline mode on");
			}
			offlineModeStateChanged(isChecked);
		}
	}
}
