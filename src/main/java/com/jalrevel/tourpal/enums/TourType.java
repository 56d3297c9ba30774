/*
 * Modes of tour travel. Each has an on and an off drawable, the view id of its filter control, and
 * the string resource naming its preferences setting.
 */
package com.jalrevel.tourpal.enums;

import com.jalrevel.tourpal.R;

public enum TourType {
	ACCESSIBILITY(R.drawable.ic_tour_type_accessibility_on,R.drawable.ic_tour_type_accessibility_off, R.id.filter_tour_type_wheelchair,R.string.PreferencesManagerFilterTourTypeAccessibility),
	WALK(R.drawable.ic_tour_type_walk_on,R.drawable.ic_tour_type_walk_off, R.id.filter_tour_type_onfoot,R.string.PreferencesManagerFilterTourTypeWalk),
	BIKE(R.drawable.ic_tour_type_bicycle_on,R.drawable.ic_tour_type_bicycle_off, R.id.filter_tour_type_bybike,R.string.PreferencesManagerFilterTourTypeBicycle),
	CAR(R.drawable.ic_tour_type_car_on,R.drawable.ic_tour_type_car_off, R.id.filter_tour_type_bycar,R.string.PreferencesManagerFilterTourTypeCar);
	
	int resOnID;
	int resOffID;
	/**
	 * View id of the filter control. For example, ACCESSIBILITY uses filter_tour_type_wheelchair.
	 */
	int placeID;
	int configID;
	/**
	 * The arguments are on drawable, off drawable, view id, config string. Swapping the first two
	 * would invert the icon that is shown.
	 */
	TourType(int _resOnID,int _resOffID, int _placeID, int configID){
		this.resOnID = _resOnID;
		this.resOffID = _resOffID;
		this.placeID = _placeID;
		this.configID = configID;
	}
	
	public int getPlaceID(){
		return this.placeID;
	}

	public int getResOffID() {
		return resOffID;
	}

	public int getResOnID() {
		return resOnID;
	}
	public int getConfigID(){
		return configID;
	}
	
}
