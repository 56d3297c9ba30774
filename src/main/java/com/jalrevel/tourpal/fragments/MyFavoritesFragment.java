/*
 * Shows the user's saved favourites in an expandable list with two groups, both expanded. All
 * saves are read from the database; TOUR entries go in the first group and every other type in the
 * second. A child tap asks the BaseActivity host to open the tour or the point, but only while
 * internet is available. A child ActionBarFragment supplies the header and search callbacks, and
 * this fragment's search handlers are left empty.
 */
package com.jalrevel.tourpal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.MySavesExpandableListAdapter;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.MySavesGroup;

import java.util.ArrayList;
import java.util.List;

public class MyFavoritesFragment extends BaseFragment implements AdapterView.OnItemClickListener, SearchListener, ExpandableListView.OnChildClickListener {

	private MySavesExpandableListAdapter adapter;

	public static MyFavoritesFragment getInstance() {
		return new MyFavoritesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View mContentView = inflater.inflate(R.layout.fragment_my_favorites, container, false);

		// The default action bar is hidden so that the ActionBarFragment header below is the only
		// one shown.
		if (getActivity().getActionBar() != null && getActivity().getActionBar().isShowing()) { // hide the default action bar
			getActivity().getActionBar().hide();
		}

		ActionBarFragment actionBarFragment = (ActionBarFragment) getChildFragmentManager().findFragmentById(R.id.favorites_actionbar_container);
		// The child fragment is reused when the child manager already holds it, so a recreated
		// view does not add a second header.
		if (actionBarFragment == null) {
			actionBarFragment = new ActionBarFragment();
			getChildFragmentManager().beginTransaction().add(R.id.favorites_actionbar_container, actionBarFragment).commit();
		}
		actionBarFragment.subscribeForSearch(this);

		ExpandableListView list = (ExpandableListView) mContentView.findViewById(R.id.favorites_list);
		List<MySavesGroup> mainGroups = new ArrayList<MySavesGroup>();
		List<MySaves> myFavorites = ContentManager.getAllMySavesFromDb();
		MySavesGroup favoriteTours = new MySavesGroup(getString(R.string.favorite_tours_grouptitle));
		MySavesGroup favoritePois = new MySavesGroup(getString(R.string.favorite_pois_grouptitle));
		// Any type other than TOUR lands in the POI group, including types that onChildClick later
		// ignores.
		for (MySaves mySaves : myFavorites) {
			if (mySaves.type == MySaves.MySavesTypes.TOUR) {
				favoriteTours.addChildren(mySaves);
			} else {
				favoritePois.addChildren(mySaves);
			}
		}
		mainGroups.add(favoriteTours);
		mainGroups.add(favoritePois);
		adapter = new MySavesExpandableListAdapter(mainGroups, getActivity());
		list.setAdapter(adapter);
		list.setGroupIndicator(null);
		// Indexes 0 and 1 follow the order in which the groups were added above: tours, then
		// points.
		list.expandGroup(0);
		list.expandGroup(1);

		list.setOnChildClickListener(this);

		return mContentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
	}

	@Override
	public void searchedFor(String s) {
	}

	@Override
	public void searchDeleted(boolean deleted) {
	}

	// this is used with expandable list view
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {

		MySaves item = adapter.getChild(groupPosition, childPosition);
		// Offline taps are ignored without feedback, and types other than TOUR and the three POI
		// types do nothing. Returning false lets the list still handle the click.
		if (NetworkChangeReceiver.isInternetAvailable()) {
			if (item.type == MySaves.MySavesTypes.TOUR) {
				((BaseActivity) getActivity()).onTourClick(item.api_id);
			} else if (item.type == MySaves.MySavesTypes.ADPOI || item.type == MySaves.MySavesTypes.AUDIOPOI || item.type == MySaves.MySavesTypes.VENUEPOI) {
				((BaseActivity) getActivity()).onFavoritedPoiyClick(item.city_id_api, item.lat, item.lng);
			}
		}
		return false;
	}

}
