/*
 * Tour style filters, each tying a JSON value to its UI resources: a label string, the view id of
 * its control, on and off icons, and a string resource naming its preferences setting. Every
 * resource id has a getter. textJson has no getter and is package-private.
 */
package com.jalrevel.tourpal.enums;

import com.jalrevel.tourpal.R;

public enum StyleFilter {
	/**
	 * Entries keep declaration order, which values() and ordinal() follow.
	 */
	CULINARY("Culinary",    R.string.filterTourStyleCulinary, 	 R.id.filter_style_culinary,     R.drawable.filter_ic_culinary_on,  R.drawable.filter_ic_culinary_off,  R.string.PreferencesManagerFilterTourStyleCulinary),
	ROMANTIC("Romantic",	R.string.filterTourStyleRomantic, 	 R.id.filter_style_romantic, 	 R.drawable.filter_ic_romantic_on,  R.drawable.filter_ic_romantic_off,  R.string.PreferencesManagerFilterTourStyleRomantic),
	SHOPPING("Shopping",	R.string.filterTourStyleShopping, 	 R.id.filter_style_shopping, 	 R.drawable.filter_ic_shopping_on,  R.drawable.filter_ic_shopping_off,  R.string.PreferencesManagerFilterTourStyleShopping),
	PHOTOS("Photography",	R.string.filterTourStylePhotography, R.id.filter_style_photos, 		 R.drawable.filter_ic_photos_on,    R.drawable.filter_ic_photos_off,    R.string.PreferencesManagerFilterTourStylePhotography),
	HIKING("Hiking",		R.string.filterTourStyleHiking,		 R.id.filter_style_hiking, 		 R.drawable.filter_ic_hiking_on,    R.drawable.filter_ic_hiking_off,    R.string.PreferencesManagerFilterTourStyleHiking),
	HISTORIC("Historic",	R.string.filterTourStyleHistoric,	 R.id.filter_style_historic, 	 R.drawable.filter_ic_historic_on,  R.drawable.filter_ic_historic_off,  R.string.PreferencesManagerFilterTourStyleHistoric),
	RELIGIOUS("Religious",	R.string.filterTourStyleReligious,	 R.id.filter_style_religious,    R.drawable.filter_ic_religious_on, R.drawable.filter_ic_religious_off, R.string.PreferencesManagerFilterTourStyleReligious),
	OTHER("Other",			R.string.filterTourStyleOther,		 R.id.filter_style_other, 		 R.drawable.filter_ic_other_on,     R.drawable.filter_ic_other_off,     R.string.PreferencesManagerFilterTourStyleOther);
	/**
	 * The style's text as it appears in JSON. PHOTOS uses "Photography" rather than its constant
	 * name.
	 */
	String textJson;
	int labelID;
	/**
	 * A view id from R.id, unlike the other ids, which are string or drawable resources.
	 */
	int placeID;
	/**
	 * Drawable shown when the filter is on. imgOffID holds the one shown when it is off.
	 */
	int imgOnID;
	int imgOffID;
	/**
	 * String resource whose name links it to this style's preferences setting.
	 */
	int configNameID;
	/**
	 * The argument order is JSON text, label, view id, on icon, off icon, config name. Swapping
	 * the two icons would show the opposite state.
	 */
	StyleFilter(String textInJson, int labelID, int placeID, int imgOnID, int imgOffID, int configNameID){
		this.textJson = textInJson;
		this.labelID = labelID;
		this.placeID = placeID;
		this.imgOnID = imgOnID;
		this.imgOffID = imgOffID;
		this.configNameID = configNameID;
	}
	public int getLabelID() {return labelID;}
	public int getPlaceID() {return placeID;}
	public int getImgOnID() {return imgOnID;}
	public int getImgOffID() {return imgOffID;}
	public int getConfigNameID() {	return configNameID;}
}
