/*
 * Types of map point. Each has a code, a label used for lookup, a string resource and a pin icon.
 * getMapPoiType maps a label to its type through a map built on first use.
 */
package com.jalrevel.tourpal.enums;

import com.jalrevel.tourpal.R;

import java.util.HashMap;

public enum MapPoiType {
	
	AUDIO_POI(0, "AudioPoi", R.string.TrippininPoi, R.drawable.pin_blue),
	/**
	 * ADPOI passes 0 as its string resource, which is not a valid Android resource id, so it has
	 * no title string.
	 */
	ADPOI(1, "AdPoi", 0, R.drawable.pin_adpoi),
	EAT(2, "Eat", R.string.TrippininEat, R.drawable.pin_eat),
	SHOP(3, "Shop", R.string.TrippininShop, R.drawable.pin_shopping),
	DRINK(4, "Drink", R.string.TrippininDrink, R.drawable.pin_drink),
	OUTDOOR(5, "Outdoor", R.string.TrippininOutdoor, R.drawable.pin_sites),
	PARTY(6, "Party", R.string.TrippininParty, R.drawable.pin_party);
	
	private String label;
	private int code;
	private int stringResId;
	private int iconResId;

	static private HashMap<String, MapPoiType> mapping;
	
	private MapPoiType(int code, String label, int stringResId, int iconResId) {
		this.label = label;
		this.code = code;
		this.stringResId = stringResId;
		this.iconResId = iconResId;
	}

	public String getLabel(){
		return label;
	}
	public int getCode(){
		return code;
	}
	
	public int getIconResId(){
		return iconResId;
	}
	public static MapPoiType getMapPoiType(String value){
		// Built on the first call from every value, keyed by label. Lookup is exact and
		// case-sensitive, so "Eat" returns EAT while "eat" or an unknown label returns null.
		if(mapping == null){
			mapping = new HashMap<String, MapPoiType>();
			for(MapPoiType poiType : MapPoiType.values()){
				mapping.put(poiType.getLabel(), poiType);
			}
		}
		return mapping.get(value);
	}
}
