/*
 * Shows one city's photos in a single container, choosing an empty-state fragment when the photo
 * database returns no list for the city and a gallery fragment otherwise. The intent's "bundle"
 * extra carries the city id, city name and first display type. That same bundle becomes the
 * arguments of every fragment and of the map activity, and each menu switch overwrites its "type"
 * key. Fragments are tagged with their display type: replaceFragment uses the tag to skip a view
 * already on screen, and onBackPressed uses it to decide whether to finish. The gallery fragment
 * survives recreation through the saved-state bundle.
 */
package com.jalrevel.tourpal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.fragments.CarouselFragment;
import com.jalrevel.tourpal.fragments.EmptyGalleryFragment;
import com.jalrevel.tourpal.fragments.PhotoGalleryFrag;
import com.jalrevel.tourpal.interfaces.DoCallback;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.CityPhotos;
import com.jalrevel.tourpal.models.PhotoGalItem;
import com.jalrevel.tourpal.models.Photos;
import com.jalrevel.tourpal.utils.FacebookUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoGalleryActivity extends AppCompatActivity {
	/**
	 * Used in place of a menu item id when the city has no photos, so every item except home falls
	 * into the empty-state case.
	 */
	public static final int EMPTY_FRAG 	= -1;
	/**
	 * These four strings serve both as fragment tags and as values of the bundle's "type" key.
	 */
	public static final String TABLE_TYPE = "table";
	public static final String LIST_TYPE = "list";
	public static final String MAP_TYPE = "map";
	public static final String COVER_TYPE = "cover";
	private Context mContext = this;
	/**
	 * Only written by setPhotoItems and read by getPhotoItems; nothing else in this class touches
	 * it.
	 */
	private ArrayList<PhotoGalItem> photoItems;
	/**
	 * Saved under and restored from the key "mContent"; it stays null when the empty-state
	 * fragment is shown, so nothing is saved then.
	 */
	private PhotoGalleryFrag mContent;
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photogallery);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// The launching intent must carry this bundle, or the getString calls below fail.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String type = bundle.getString("type");
		String cityId = bundle.getString("cityId");
		cityName = bundle.getString("cityName");

		// Only a null result counts as empty here; an empty list still takes the gallery branch.
		if(isAlbumsEmpty(cityId)){
			EmptyGalleryFragment fragment = new EmptyGalleryFragment();
			replaceFragment(fragment, false, type);
		}else {
			// On recreation the fragment manager hands back the saved instance, and it gets the
			// current intent bundle as its arguments again.
			if (savedInstanceState != null) {
				mContent = (PhotoGalleryFrag) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			} else {
				mContent = new PhotoGalleryFrag();
			}
			mContent.setArguments(bundle);
			replaceFragment(mContent, false, type);
		}
	}

	public void replaceFragment(Fragment frag, boolean state, String tag) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment f = manager.findFragmentByTag(tag);
		// A transaction happens only when no fragment has this tag or the tagged one is hidden, so
		// tapping the view already on screen does nothing.
		if (f != null && !f.isVisible()) {
			replaceFrag(manager, frag, state, tag);
		} else if (f == null) {
			replaceFrag(manager, frag, state, tag);
		}
	}

	private void replaceFrag(FragmentManager manager, Fragment frag, boolean state, String tag) {
		// The first load passes false, so back does not return to an empty container. Menu
		// switches pass true, so their transactions are recorded.
		if (!state)
			manager.beginTransaction().replace(R.id.container, frag, tag).commit();
		else
			manager.beginTransaction().replace(R.id.container, frag, tag).addToBackStack(null).commit();
	}

	@Override
	public void onBackPressed() {
		// A visible view tagged with one of the four types finishes the activity at once, even
		// when menu switches added back-stack entries. Only other views, such as the empty view
		// tagged "", use the default back handling.
		boolean isVisible = false;
		ArrayList<String> allTypes = getAllTypes();
		for (String type : allTypes) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(type);
			if (f != null && f.isVisible()) {
				isVisible = true;
				break;
			}
		}if (!isVisible) {
			super.onBackPressed();
		}else finish();
	}

	private ArrayList<String> getAllTypes() {
		ArrayList<String> list = new ArrayList<>();
		list.add(TABLE_TYPE);
		list.add(LIST_TYPE);
		list.add(COVER_TYPE);
		list.add(MAP_TYPE);
		return list;
	}

	public void startPhotoAct(Bundle bundle) {
		Intent intent = new Intent(getApplicationContext(), PhotoActivity.class);
		intent.putExtra("phBundle",bundle);
		// onActivityResult finishes this activity when the result code equals this same number.
		startActivityForResult(intent,19313);
	}

	public void setPhotoItems(ArrayList<PhotoGalItem> photoItems) {
		this.photoItems = photoItems;
	}

	public ArrayList<PhotoGalItem> getPhotoItems() {
		return photoItems;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// super runs first. Any exception, including putFragment refusing a fragment the
			// manager does not hold, is printed and swallowed.
			super.onSaveInstanceState(outState);
			if (mContent != null) {
				getSupportFragmentManager().putFragment(outState, "mContent", mContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_photo_gallery, menu);
		return true;
	}

	private boolean isAlbumsEmpty(String cityId) {
		List<Photos> photos = PhotoDbManager.getInstance().getPhotosByCityId(cityId);
		boolean isEmpty = photos == null;
		return isEmpty;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String cityId = bundle.getString("cityId");
		boolean albumsEmpty = isAlbumsEmpty(cityId);
		// The database is queried again on every click. For example, tapping share when the city
		// has no photos turns the id into -1, and the empty view replaces the current one.
		int id = (item.getItemId() == android.R.id.home || !albumsEmpty) ?
				item.getItemId() : EMPTY_FRAG;

		switch (id) {
			case EMPTY_FRAG:
				// Tagged "" so onBackPressed does not count it as a typed view, and not added to
				// the back stack.
				replaceFragment(new EmptyGalleryFragment(), false, "");
				break;
			case android.R.id.home:
				onBackPressed();
				// Returns early so the superclass handler is skipped for home.
				return true;

			case R.id.action_share:
				showShareDialog(cityId);
				AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Clicked On" + cityName, "Clicked_Share");
				break;

			case R.id.action_list:
				PhotoGalleryFrag frag = new PhotoGalleryFrag();
				// The shared bundle's type is overwritten before it becomes the new fragment's
				// arguments.
				bundle.putString("type",LIST_TYPE);
				frag.setArguments(bundle);
				replaceFragment(frag, true, LIST_TYPE);
				AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Clicked On" + cityName, "Clicked_List");
				break;

			case R.id.action_carousel:
				CarouselFragment carouselFragment = new CarouselFragment();
				bundle.putString("type",COVER_TYPE);
				carouselFragment.setArguments(bundle);
				replaceFragment(carouselFragment, true, COVER_TYPE);
				AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Clicked On" + cityName, "Clicked_Slide_Show");
				break;

			case R.id.action_map:
				// The map opens in its own activity, so no fragment tag or back-stack entry is
				// involved.
				Intent intent = new Intent(mContext, MapActivity.class);
				intent.putExtra("bundle",bundle);
				startActivity(intent);
				AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Clicked On" + cityName, "Clicked_Map");
				break;

			case R.id.action_table:
				bundle.putString("type", TABLE_TYPE);
				PhotoGalleryFrag frag1 = new PhotoGalleryFrag();
				frag1.setArguments(bundle);
				replaceFragment(frag1, true, TABLE_TYPE);
				AnalyticsManager.getInstance().trace("CAMERA_FEATURE", "Clicked On" + cityName, "Clicked_Table");
				break;
		}

		// Every case except home ends here, so the menu receives the superclass result.
		return super.onOptionsItemSelected(item);
	}

	private void showShareDialog(final String cityId) {
		DialogManager.getInstance().showAlbumShareDialog(this, new DoCallback() {
			@Override
			public void doThisOnPositiveClick() {
				// Sharing needs a current Facebook token; without one only a toast appears.
				if(AccessToken.getCurrentAccessToken() != null) {
					ArrayList<CityPhotos> allPhotos = PhotoDbManager.getInstance().getCityPhotos();
					// The first stored city whose id matches is shared; if none matches, nothing
					// happens.
					for (CityPhotos currPhoto : allPhotos) {
						if(currPhoto.getCityId().equals(cityId)) {
							// This local shadows the field, so the stored city name is shared
							// rather than the name from the intent.
							String cityName = currPhoto.getCityName();
							FacebookUtil.getInstance().shareAlbum(cityName, cityId);
							break;
						}
					}
				} else
					Toast.makeText(getApplicationContext(), "Login to Facebook first", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void doThisOnNegativeClick() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Compares the result code, not the request code, with the number used in startPhotoAct.
		if(resultCode == 19313){
			finish();
		}

	}
}
