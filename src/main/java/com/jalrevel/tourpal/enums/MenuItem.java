/*
 * Menu entries of the city screen, each pairing a fixed code with a string resource for its label.
 * For several entries the label is chosen between a Hebrew-specific string and a default string
 * when the enum is initialized.
 */
package com.jalrevel.tourpal.enums;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.utils.Utils;

public enum MenuItem {

	ABOUT_THE_CITY(0, R.string.city_scr_menu_about),
	AUDIO_GUIDES(1, R.string.city_scr_menu_audio_guides),
	COUPONS(2, R.string.city_scr_menu_coupons),
	EAT(3, R.string.city_scr_menu_eat),
	SHOP(4, R.string.city_scr_menu_shop),
	DRINK(5, R.string.city_scr_menu_drink),
	/**
	 * Utils.isHebrew() is evaluated only once, when the enum class is initialized, so a later
	 * language change does not update these labels.
	 */
	SITES(6, Utils.isHebrew() ? R.string.city_scr_menu_sites_he : R.string.city_scr_menu_sites),
	PARTY(7, R.string.city_scr_menu_party),
	HOTELS(8, Utils.isHebrew() ? R.string.city_scr_menu_hotels_he : R.string.city_scr_menu_hotels),
	INFO(9, R.string.info_tab),
	GUIDE(10, R.string.guide_tab),
	FEEDBACK(11, R.string.feedBack_tab),
	TOURS(12, Utils.isHebrew() ? R.string.tours_he : R.string.tours),
	RECOMMENDATIONS(13, Utils.isHebrew() ? R.string.city_scr_menu_recommendations_he : R.string.city_scr_menu_recommendations),
	EVENTS(14, Utils.isHebrew() ? R.string.events_he : R.string.events),
	PLANNER(15, Utils.isHebrew() ? R.string.create_tour_he : R.string.create_tour),
	ACTIVITIES(16, Utils.isHebrew() ? R.string.activities_he : R.string.activities),
	/**
	 * Codes run from 0 to 17 in declaration order.
	 */
	ALL(17, R.string.city_scr_menu_all);
	
	private int code;
	private int labelId;
	
	private MenuItem(int code, int labelId){
		this.code = code;
		this.labelId = labelId;
	}
	
	public int getCode(){
		return code;
	}
	
	public int getLabelId(){
		return labelId;
	}
}
