/*
 * Shows the city photos stored in the local photo database as a vertical list, or an animated
 * empty-state card when there are none. The layout is inflated once in onCreateView, and onResume
 * relies on the views found there to choose between the list and the empty state. Photos are read
 * again on every resume, so the screen shows whatever was stored while the fragment was away. A
 * Facebook login button is hidden once a current access token exists or after it is tapped, and
 * both action bar icons open the drawer of the hosting activity.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.adapter.AlbumAdapter;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.CityPhotos;

import java.util.List;

/**
 * Album fragment is for showing the stored city photos
 */
public class CityAlbumFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Saved in onAttach and used to build the adapter and layout manager and to load the animation
	 * and strings.
	 */
	private Context mContext;
	private RecyclerView recyclerView;
	/**
	 * Replaced by a new query result on each onResume, which calls isEmpty on it without a null
	 * check.
	 */
	private List<CityPhotos> cityPhotos;
	private LoginButton btnFacebookLogin;
	private View rootView;

	public static CityAlbumFragment getInstance(Bundle args) {
		CityAlbumFragment fragment = new CityAlbumFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.fragment_cityalbum, container, false);
			recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

			final View actionbar = rootView.findViewById(R.id.actionbar);
			final View viewShadow = rootView.findViewById(R.id.viewShadow);

			final ImageView img_actionbar_menu = (ImageView) rootView.findViewById(R.id.img_actionbar_menu);
			final ImageView img_actionbar_logo = (ImageView) rootView.findViewById(R.id.img_actionbar_logo);
			img_actionbar_menu.setOnClickListener(this);
			img_actionbar_logo.setOnClickListener(this);
			// Only the presence of the "area" key matters; its value is never read.
			if (getArguments() != null) {
				if(getArguments().containsKey("area")){
					actionbar.setVisibility(View.GONE);
					viewShadow.setVisibility(View.GONE);
				}
			}

		btnFacebookLogin = (LoginButton) rootView.findViewById(R.id.btnFacebookLogin);
		btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnFacebookLogin.setVisibility(View.GONE);
			}
		});

			return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// With no current token the button keeps its visibility, so a tap that hid it earlier
		// stays in effect.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			btnFacebookLogin.setVisibility(View.GONE);
		}

		getCityPhotos();

		// INVISIBLE rather than GONE keeps the list's layout space while the empty-state views
		// show over it.
		if (cityPhotos.isEmpty()) {
			// Start animation
			recyclerView.setVisibility(View.INVISIBLE);
			startAnimation();
		} else {

			recyclerView.setVisibility(View.VISIBLE);
			// These views may still be visible from an earlier resume that found no photos, so
			// they are hidden before the list is shown.
			rootView.findViewById(R.id.revealRoot).setVisibility(View.GONE);
			rootView.findViewById(R.id.cardViewInfo).setVisibility(View.GONE);
			// A new adapter and layout manager are set on every resume, so newly stored photos
			// appear.
			AlbumAdapter adapter = new AlbumAdapter(mContext, cityPhotos);
			recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
			recyclerView.setNestedScrollingEnabled(true);
			recyclerView.setHasFixedSize(true);
			recyclerView.setAdapter(adapter);
		}
	}

	private void getCityPhotos() {
		cityPhotos = PhotoDbManager.getInstance().getCityPhotos();
	}

	/**
	 * Shared by the menu and logo icons; the cast requires the host to be a NavigationActivity.
	 */
	@Override
	public void onClick(View v) {
		((NavigationActivity)getActivity()).openDrawer();
	}

	/**
	 * The reveal container and view appear at once; only the info card fades in.
	 */
	private void startAnimation() {
		// Show reveal container
		View revealContainer = rootView.findViewById(R.id.revealRoot);
		revealContainer.setVisibility(View.VISIBLE);

		// Show reveal view
		View revealView = rootView.findViewById(R.id.revealView);
		View cardViewInfo = rootView.findViewById(R.id.cardViewInfo);
		revealView.setVisibility(View.VISIBLE);

		// Show card view animation
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim_show);
		cardViewInfo.setVisibility(View.VISIBLE);
		cardViewInfo.startAnimation(animation);

		// Hebrew language handling
		if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")){
			TextView info = (TextView) rootView.findViewById(R.id.txtEmptyInfo);
			info.setText(mContext.getString(R.string.empty_albums_he));
		}

	}
}
