/*
 * ORMLite row for one item the user has saved. Its kind is one of the MySavesTypes values, and it
 * also holds title, rating, image, city, location and description columns. price, discount,
 * discount_string and categories have no DatabaseField, so they are not stored and start empty
 * when a row is read back. equals and hashCode use api_id and type together.
 */
package com.jalrevel.tourpal.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="mysaves")
public class MySaves {
	
	public static enum MySavesTypes { TOUR,AUDIOPOI,VENUEPOI,ADPOI };
	
	/**
	 * Database-generated and not used by equals, so two rows with the same api_id and type compare
	 * equal even when their mysaves_id values differ.
	 */
	@DatabaseField(generatedId=true)
	public int mysaves_id;
	
	@DatabaseField
	public String api_id;
	
	@DatabaseField
	public String title;
	
	public String price;
	
	public float discount;
	
	@DatabaseField
	public float rating;
	
	@DatabaseField
	public String img_url;
	
	@DatabaseField
	public String city_name;
	
	@DatabaseField
	public String city_id_api;
	
	@DatabaseField
	public double lat;
	
	@DatabaseField
	public double lng;

	@DatabaseField
	public String description;
	
	@DatabaseField
	public MySavesTypes type;
	
	public String discount_string;

	public String categories;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A TOUR and an AUDIOPOI that share api_id "7" give different hashes and are not equal.
		result = prime * result
				+ ((api_id == null) ? 0 : api_id.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MySaves other = (MySaves) obj;
		if (api_id == null) {
			if (other.api_id != null)
				return false;
		} else if (!api_id.equals(other.api_id))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
	
	
}
