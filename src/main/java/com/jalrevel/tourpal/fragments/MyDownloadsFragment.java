/*
 * Lists the user's downloaded cities through MyCitiesAdapter and keeps the empty-state label in
 * sync with the shared DownloadCitiesList through a callback. That callback is registered in
 * onCreateView and cleared in onDestroyView. A tap opens a city only when its state is 3; states 2
 * and 1 show a toast. A long press offers deletion unless the state is 2. The adapter, as
 * DownloadHandler, reports a city id through setCityId. The info card then uses that id to open a
 * booking URL, from local data or from a fetched city list.
 */
package com.jalrevel.tourpal.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.adapter.MyCitiesAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.AsyncTaskCallBack;
import com.jalrevel.tourpal.base.DownloadCitiesList;
import com.jalrevel.tourpal.base.DownloadCity;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.callbacks.CityListCallBack;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.db.IziTravelDbManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.utils.TextsUtils;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MyDownloadsFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, MyCitiesAdapter.DownloadHandler {

	private MyCitiesAdapter mMyCitiesAdapter;
	private TypefaceTextView mNoToursInList;
	/**
	 * Written by the adapter through setCityId and read when the info card is tapped; it is null
	 * until the adapter reports a city.
	 */
	private String downloadedCityId;

	public static MyDownloadsFragment getInstance() {
		return new MyDownloadsFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on return, since download states may have changed while the fragment
		// was paused.
		mMyCitiesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// The list is shared through ContentManager, so its callback is cleared here; otherwise
		// the list would keep calling into this fragment's destroyed views.
		ContentManager.getDownloadCitiesList().setDownloadCitiesListCallBack(null);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View mContentView = inflater.inflate(R.layout.fragment_my_downloads, container, false);

        /*
         * Allow that fragment have its own options menu
         */
		setHasOptionsMenu(true);

		ListView myCitieslist = (ListView) mContentView.findViewById(R.id.downloaded_stuff_list);
		mNoToursInList = (TypefaceTextView) mContentView.findViewById(R.id.downloaded_stuff_list_nodata);
		TypefaceTextView title = (TypefaceTextView) mContentView.findViewById(R.id.downloaded_stuff_list_title);

		DownloadCitiesList downloadCitiesList = ContentManager.getDownloadCitiesList();

        /*
         * Actionbar click listeners
         */
		mContentView.findViewById(R.id.downloads_actionbar_menu).setOnClickListener(this);
		mContentView.findViewById(R.id.downloads_actionbar_logo).setOnClickListener(this);

		CardView cardViewInfo = (CardView) mContentView.findViewById(R.id.cardViewInfo);
		TextView txtInfo = (TextView) mContentView.findViewById(R.id.txtInfo);
		// The Hebrew text replaces the layout's default info text; no other language changes it.
		if (isHebrew()) {
			String text = getString(R.string.download_info_he);
			txtInfo.setText(text);
		}
		cardViewInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getCity(downloadedCityId);
			}
		});

		// Sets only the initial empty state; later changes come through
		// DownloadCitiesListCallBack.
		if (downloadCitiesList.getDownloadCites().size() == 0) {

			mNoToursInList.setText(getString(R.string.no_downloaded_content));
			mNoToursInList.setTextColor(ContextCompat.getColor(getActivity(), R.color.home_primary_foreground_color));
			mNoToursInList.setVisibility(View.VISIBLE);
		}

		if (!NetworkChangeReceiver.isInternetAvailable()) {
			// The suffix is appended to whatever title text the layout already holds.
			title.setText(title.getText().toString() + " - Offline Mode");
		}

		downloadCitiesList.setDownloadCitiesListCallBack(new DownloadCitiesListCallBack());

		// Passing this fragment as the DownloadHandler lets the adapter report a city id through
		// setCityId; the info card is passed to the adapter as well.
		mMyCitiesAdapter = new MyCitiesAdapter(getActivity().getLayoutInflater(), getActivity(), this, cardViewInfo);
		myCitieslist.setAdapter(mMyCitiesAdapter);
		myCitieslist.setOnItemClickListener(this);
		myCitieslist.setOnItemLongClickListener(this);

		/*
		 * Check for download tasks to restore
		 */
		DownloadsManager.getInstance().restoreTasksCheck();

		return mContentView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		logger.showLog("onOptionItemSelected..: " + item.getTitle());

		if (getActivity() instanceof NavigationActivity) {
			// No action is required for the click event of the home icon for NavigationActivity
		} else {
			switch (item.getItemId()) {
				case android.R.id.home:
					// respond to the action bar's Up/Home button in the other activities
					getActivity().finish();
					break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean isHebrew() {
		// The match ignores case, so "hebrew" and "HEBREW" also count.
		return Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew");
	}

	@Override
	public void setCityId(String cityId) {
		this.downloadedCityId = cityId;
	}

	/*
	 * This callback is notified about downloadedList modifications
	 */
	private class DownloadCitiesListCallBack implements DownloadCitiesList.IDownloadCitiesList {

		@Override
		public void onDownloadCityAdded(ArrayList<DownloadCity> updatedList, DownloadCity add) {
			if (mNoToursInList != null) {
				// Any addition means the list is no longer empty, so the label is hidden before
				// the adapter gets the new list.
				mNoToursInList.setVisibility(View.GONE);
			}

			mMyCitiesAdapter.onDownloadCityAdded(updatedList, add);
		}

		@Override
		public void onDownloadCityRemoveded(ArrayList<DownloadCity> updatedList) {

			// The label is shown again only when a removal empties the list.
			if (updatedList.size() == 0) {
				if (mNoToursInList != null) {
					mNoToursInList.setVisibility(View.VISIBLE);
				}
			}

			mMyCitiesAdapter.onDownloadCityRemoveded(updatedList);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DownloadCity city = (DownloadCity) parent.getAdapter().getItem(position);
		// Items in state 2 cannot be deleted. Returning true consumes the long press, so
		// onItemClick does not also fire.
		if (city.getState() != 2) {
			showDeleteMessage(city);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
		DownloadCity city = (DownloadCity) parent.getAdapter().getItem(position);
		// Only state 3 opens CityScreenActivity, with the "city_id" extra. The activity starts it,
		// so the result goes to the activity and not to this fragment. States other than 1, 2 and
		// 3 do nothing.
		if (city != null && city.getState() == 3) {
			AnalyticsManager.getInstance().trace("My_Cities", "clicked_on_city", "TourPal_Android");
			String id = city.getCityId();

			Intent intent = new Intent(this.getActivity(), CityScreenActivity.class);
			intent.putExtra("city_id", id);
			getActivity().startActivityForResult(intent, 19312);
		} else if (city != null && city.getState() == 2) {
			Toast.makeText(getActivity(), "City is not downloaded yet...", Toast.LENGTH_SHORT).show();
		} else if (city != null && city.getState() == 1) {
			Toast.makeText(getActivity(), "City is waiting for download...", Toast.LENGTH_SHORT).show();
		}
	}

	private void showDeleteMessage(final DownloadCity cityToDelete) {

		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

		// inflate custom_alert_layout.xml view
		View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.custom_alert_layout, null);
		TextView Message = (TextView) dialoglayout.findViewById(R.id.Message);
		TextsUtils.setText(Message, getString(R.string.DeleteCity) + " " + cityToDelete.getCityName() + "?");

		// add custom_alert_layout.xml to AlertDialog builder
		alertDialogBuilder.setView(dialoglayout);

		// set dialog message
		alertDialogBuilder.setCancelable(true)
				.setPositiveButton(getString(R.string.Delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The progress dialog is dismissed whatever the outcome; only a status
						// other than 1 shows the delete error toast.
						final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.DeletingCity), getString(R.string.PleaseWait));
						ContentManager.removedCityData(cityToDelete.getCityId(), new AsyncTaskCallBack() {

							@Override
							public void onTaskDone(int status, Object result) throws Exception {
								pd.dismiss();
								if (status != 1) {
									Toast.makeText(getActivity(), getString(R.string.Delete_Error), Toast.LENGTH_SHORT).show();
								}
								return;
							}
						});
					}
				})
				.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		((NavigationActivity) getActivity()).openDrawer();
	}

	private void getCity(final String cityId) {
		City city = DataStore.getInstance().getCityById(cityId);
		String bookingUrl;
		bookingUrl = IziTravelDbManager.getInstance().getCityTicketUrl(cityId);
		// Opens the booking page at once when the city is in DataStore and a ticket URL exists.
		// Otherwise it fetches the light city list and looks for a city whose city_id_api equals
		// cityId.
		if (city != null && bookingUrl != null) {
			parentActivity.openWebView(bookingUrl);
		} else {
			ContentManager.getCityListLight(new CityListCallBack() {
				@Override
				public void afterTaskDone(ArrayList<City> cityList) {
					for (City c : cityList) {
						if (c.city_id_api.equals(cityId)) {
							// The URL checked here is the one read before the fetch; the list is
							// searched only to find a matching id.
							if (bookingUrl != null) {
								parentActivity.openWebView(bookingUrl);
								break;
							}
						}
					}

				}

				@Override
				public void errorDuringCommunication(Exception e) {
					// A failed fetch is only printed, so the tap has no visible effect.
					e.printStackTrace();
				}
			});

		}
	}
}
