/*
 * Lists the tours of the city held by the hosting CityScreenActivity, merged with tours fetched
 * over the network and custom planner tours from the local database, and filters them by search
 * queries. init reads the city, and initTours fills the displayed list and the unfiltered search
 * source from the city's tours. When the preference switch is on and the internet is available,
 * initIziTours compares stored tour id/language pairs with the city's tours and either finishes at
 * once or sends one request per pair. Each success or failure callback increments a counter, and
 * when it reaches the number of requests, addTours merges the new tours, hides the progress bar,
 * reloads POIs and calls the DataLoadStateListener, which must be set before loading finishes. The
 * instance is retained across configuration changes, and onResume, for upgraded users, replaces
 * the custom planner tours with fresh copies from the database.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralrarix.izitravel.interfaces.NetworkRequestResult;
import com.ralrarix.izitravel.network.NetworkConnector;
import com.ralrarix.izitravel.network.RequestParams;
import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.SmartTravelActivity;
import com.jalrevel.tourpal.adapter.CityToursListAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.managers.db.IziTravelDbManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.izitravel.IziTourDataTable;
import com.jalrevel.tourpal.models.smart.TourDetailsTable;
import com.jalrevel.tourpal.models.smart.TourInfo;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.LangUtil;
import com.jalrevel.tourpal.utils.ListUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class CityToursListFragment extends BaseFragment implements CityToursListAdapter.ItemHandler, SearchListener,
		NetworkRequestResult {

	private static final String TAG = CityToursListFragment.class.getSimpleName();

	private View rootView;
	private RecyclerView recycler;
	private ProgressBar pbar;

	/**
	 * Displayed items, typed Object because the adapter takes this list; after a search it holds
	 * only the matching tours.
	 */
	private List<Object> mItemList;

	private CityToursListAdapter adapter;

	private DataLoadStateListener mDataLoadStateListener;
	private City city;
	/**
	 * Unfiltered tours that each search query filters from; mItemList is rebuilt from it.
	 */
	private List<Tour> searchedTours;
	/**
	 * Counts callbacks, successes and failures alike, since the last initIziTours; maxTourResponse
	 * is the number of requests sent.
	 */
	private int tourResponseCounter;
	private int maxTourResponse;
	private List<Tour> responseTours;
	/**
	 * Stops the network load and the POI reload from running again when the retained instance gets
	 * a new view.
	 */
	private boolean toursLoaded;
	private SlidingUpPanelLayout mPanel;

	public static CityToursListFragment newInstance() {
		return new CityToursListFragment();
	}

	public interface DataLoadStateListener {
		void startLoading();

		void finishLoading();
	}

	/**
	 * This method sets DataLoadStateListener for tour list fragment
	 */
	public void setDataLoadStateListener(DataLoadStateListener dataLoadListener) {
		this.mDataLoadStateListener = dataLoadListener;
	}

	/**
	 * Passes recycler, which init assigns, so the panel gets null if this runs before
	 * onCreateView.
	 */
	public void setSlidingPanel(SlidingUpPanelLayout panel) {
		panel.setScrollableView(recycler);
		mPanel = panel;
	}

	@Override
	public void onCreate(@Nullable Bundle save) {
		super.onCreate(save);
		// Because the instance is retained, the lists, adapter and toursLoaded survive, and a new
		// view reuses them instead of reloading.
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_city_tours_list, container, false);

		// Init all components
		init();

		return rootView;
	}

	private void init() {
		// Any exception here, including a failed cast to CityScreenActivity, is only printed and
		// leaves the list without an adapter.
		if (parentActivity != null) {
			try {
				pbar = (ProgressBar) rootView.findViewById(R.id.pBar);
				recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
				LinearLayoutManager lm = new LinearLayoutManager(getContext());
				recycler.setLayoutManager(lm);
				recycler.setHasFixedSize(true);
				recycler.setItemAnimator(new DefaultItemAnimator());

				city = ((CityScreenActivity) parentActivity).getCity();

				if (city != null && city.city_id_api != null) {
					initTours();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initTours() {

		// Runs only on first creation, so a recreated view keeps the current lists, including an
		// active search filter.
		if (mItemList == null) {
			mItemList = new ArrayList<>();

			searchedTours = new ArrayList<>();
			if (city.tours != null) {
				mItemList.addAll(city.tours);
				searchedTours = new ArrayList<>(city.tours);
			}
		}

		if (adapter == null) {
			adapter = new CityToursListAdapter(getContext(), mItemList, this);
			adapter.setAdPositions(0, 4);
			adapter.initAdManager();
		}

		recycler.setAdapter(adapter);

		// With the switch off, POIs are reloaded at once; with it on, the fetch waits for internet
		// and for tours not yet loaded.
		if (Preferences.getInstance().getIziSwitch()) {
			if (NetworkChangeReceiver.isInternetAvailable() && !toursLoaded) {
				initIziTours();
			}
		} else {
			reloadPois();
		}
	}

	/**
	 * Acts only when hosted by CityScreenActivity, and only once per instance.
	 */
	private void reloadPois() {
		if (getContext() instanceof CityScreenActivity) {
			if (!toursLoaded) {
				((CityScreenActivity) getContext()).reloadPois();
				toursLoaded = true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Old custom tours are removed before the database copies are added, so planner edits show
		// on return without duplicates.
		if (AdUtils.getInstance().isUpgraded()) {
			clearTourPlannerData();
			initTourPlannerData();
		}
	}

	private void addNativeAds() {
		adapter.refreshAds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initIziTours() {

		try {
			tourResponseCounter = 0;
			List<String> langList = new ArrayList<>();
			// Comma-separated language names become codes, and a name with no code is dropped.
			String[] languages = Preferences.getInstance().getToursLanguageParams().split(",");
			for (String language : languages) {
				language = LangUtil.getInstance().nameToCode(language);
				if (language != null) {
					langList.add(language);
				}
			}

			List<IziTourDataTable> tableList = IziTravelDbManager.getInstance().getTourIds(city.city_id_api, langList);
			// One request per row, so this is the callback count that triggers the merge.
			maxTourResponse = tableList.size();

			// The network is skipped when every stored id/language pair is already among the
			// city's tours and either the list is not empty or there are no stored ids.
			if (isToursLoaded(tableList) && (!mItemList.isEmpty() || tableList.isEmpty())) {
				// Example: if one stored pair is missing from city.tours, isToursLoaded is false
				// and requests go out for every row, not only the missing one.
				mDataLoadStateListener.finishLoading();
				addNativeAds();
				toursLoaded = true;
			} else {
				showProgressBar();
				startToursRequest(tableList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure here hides the progress bar but does not call finishLoading.
			hideProgressBar();
		}
	}

	private void showProgressBar() {
		pbar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		pbar.setVisibility(View.GONE);
	}

	private void startToursRequest(List<IziTourDataTable> tableList) throws Exception {

		if (NetworkChangeReceiver.isInternetAvailable()) {

			Log.d("TOUR_REQUEST", "tour list size is " + tableList.size());
			List<RequestParams> paramList = new ArrayList<>();

			// Each row becomes one request for that tour id in that row's language; results come
			// back through this fragment's NetworkRequestResult methods.
			for (IziTourDataTable iziDataTable : tableList) {
				RequestParams params = new RequestParams
						.ToursDataBuilder()
						.languages(iziDataTable.getLanguage())
						.tourId(iziDataTable.getTourId())
						.build();
				paramList.add(params);
			}

			NetworkConnector connector = new NetworkConnector(this);

			connector.startIziTravelRequest(paramList);
		}

	}

	// Returns false as soon as a stored tour id/language pair is missing from the city's tours
	private boolean isToursLoaded(List<IziTourDataTable> tableList) {

		// Null or empty inputs count as loaded.
		if (city == null || city.tours == null || tableList == null || tableList.isEmpty())
			return true;

		// Keys join id and language, so a tour with id "42" in "en" gives "42;en", matching the
		// stored row only if both parts match.
		List<String> tourIds = new ArrayList<>();

		for (Tour tour : city.tours) {
			tourIds.add(tour.getId() + ";" + tour.language);
		}

		for (IziTourDataTable table : tableList) {
			if (!tourIds.contains(table.getTourId() + ";" + table.getLanguage()))
				return false;
		}
		return true;
	}

	private void clearTourPlannerData() {

		// Iterating a copy lets items be removed from mItemList and the searched tours without a
		// ConcurrentModificationException.
		List<Object> list = new ArrayList<>(mItemList);
		list.addAll(ListUtils.nullSafeCollection(searchedTours));

		// remove uses Tour equality, and a tour found in both lists is removed from each.
		for (Object o : list) {
			if (o instanceof Tour && ((Tour) o).isCustom()) {
				mItemList.remove(o);
				searchedTours.remove(o);
			}
		}
	}

	private void initTourPlannerData() {

		// Custom tours are only added when the displayed list already has items.
		if (mItemList == null || mItemList.isEmpty()) return;

		Gson gson = new Gson();
		List<TourDetailsTable> tables = CustomTourDbManager.getInstance().getTourDetails("cityId", city.city_id_api);
		if (tables == null || tables.isEmpty()) {
			return;
		}

		// Each row's JSON becomes a Tour inserted at index 0, so rows A then B end up as B, A at
		// the top.
		for (TourDetailsTable table : tables) {
			TourInfo tourInfo = gson.fromJson(table.getTourInfo(), TourInfo.class);

			Tour tour = new Tour();
			tour.setName(tourInfo.getTourName());
			tour.setCityId(city.city_id_api);
			tour.setId(tourInfo.getTourId());
			tour.setSmallImageUrl(city.img_small_url);
			tour.setPurchased(false);
			// The custom flag is what clearTourPlannerData and onItemClick use to tell planner
			// tours apart.
			tour.setCustom(true);
			mItemList.add(0, tour);
			searchedTours.add(0, tour);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens the planner in edit mode with preview for this custom tour, passing the tour id as the
	 * uuid.
	 */
	private void startCreatedTour(Tour tour) {
		Intent intent = new Intent(getContext().getApplicationContext(), SmartTravelActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cityId", tour.getCityId());
		bundle.putString("cityName", city.name);
		bundle.putString("mode", "edit");
		bundle.putString("uuid", tour.getId());
		bundle.putBoolean("preview", true);
		intent.putExtras(bundle);
		// Started for the city screen's result, as its own planner is: an upgrade chosen there
		// buys the city.
		getActivity().startActivityForResult(intent, CityScreenActivity.REQUEST_PLANNER);
	}

	/**
	 * ======= InfoViewHolder Event Handling ==================
	 */

	@Override
	public void onItemClick(CityToursListAdapter.InfoViewHolder infoHolder, View view, int position) {
		Tour tour = null;

		// The position indexes mItemList directly; clicks on items that are not tours do nothing.
		if (mItemList.get(position) instanceof Tour) {
			tour = (Tour) mItemList.get(position);
		}

		if (tour != null) {
			if (tour.isCustom()) {
				startCreatedTour(tour);
				AnalyticsManager.getInstance().trace("SMART_TRAVELER", "Click on Tour Planner button", city.name);
			} else {
				if (parentActivity != null) {
					parentActivity.onTourClick(tour);
				}
			}
		}
	}

	/**
	 * ======= SearchListener Implementation ==================
	 */

	@Override
	public void searchedFor(String query) {
		logger.showLog("searched for " + query);

		// Matching is a case-insensitive substring test, so "ber" matches "Berlin Walk"; an empty
		// query restores all tours.
		if (isAdded()) {
			mItemList.clear();
			if (!query.equals("")) {

				logger.showLog(ToursListFragment.class.getSimpleName() + " is attached");
				for (Tour tour : searchedTours) {

					if (tour.getName().toLowerCase().contains(query.toLowerCase()))
						mItemList.add(tour);
				}

			} else {
				mItemList.addAll(searchedTours);
			}

			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void searchDeleted(boolean delete) {
	}

	@Override
	public void onResultSuccess(Object object) {

		// Created lazily and reset to null after each merge, so each batch starts empty.
		if (responseTours == null)
			responseTours = new ArrayList<>();

		// A null result still counts toward the total but adds nothing.
		Tour tour = (Tour) object;
		tourResponseCounter++;

		if (tour != null) {
			Log.d(TAG, "TOUR_REQUEST: " + tour.getId() + " request finished");
			responseTours.add(tour);
		}

		// The merge runs once, when the last callback arrives: with 3 requests and one failure,
		// the counter reaches 3 and two tours are merged.
		if (tourResponseCounter == maxTourResponse)
			addTours(responseTours);
	}

	private void addTours(List<Tour> tourList) {
		// With nothing returned, loading ends but POIs are not reloaded and toursLoaded stays
		// false.
		if (!tourList.isEmpty()) {

			for (Tour tour : tourList) {
				// Tours already in the list are skipped. Added tours also go into city.tours when
				// it exists, which is what isToursLoaded checks on later loads, and into the tours
				// that search filters from.
				if (city != null && !mItemList.contains(tour)) {
					tour.setCityId(city.city_id_api);
					// Concatenating with "" turns a null city name into the text "null".
					tour.setCityName("" + city.name);
					tour.setCity(city);
					if (city.tours != null)
						city.tours.add(tour);
					searchedTours.add(tour);
					mItemList.add(tour);
				}
			}
			adapter.notifyDataSetChanged();

			hideProgressBar();

			reloadPois();

			mDataLoadStateListener.finishLoading();

			responseTours = null; // clear temporary tour list

			addNativeAds();
		} else {
			hideProgressBar();

			mDataLoadStateListener.finishLoading();
		}
	}

	@Override
	public void onResultFailure(String msg) {
		logger.showLog(msg);
		tourResponseCounter++;

		// Failures also count toward the total; with no successes an empty list is passed.
		if (tourResponseCounter == maxTourResponse)
			addTours(responseTours != null ? responseTours : new ArrayList<Tour>());
	}

}
