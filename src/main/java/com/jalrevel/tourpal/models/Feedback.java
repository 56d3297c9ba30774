/*
 * Review of one tour, both parsed by Gson and stored by ORMLite: a rating, the reviewer's name and
 * the review text, keyed by its API id. foreignAutoRefresh makes ORMLite load the linked Tour
 * whenever a feedback row is read.
 */
package com.jalrevel.tourpal.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "feedbacks")
public class Feedback {

	@Expose
	@DatabaseField
	public float rating;

	@Expose
	@DatabaseField
	public String name;

	@Expose
	@DatabaseField
	public String feedback;

	@Expose
	@SerializedName("id")
	@DatabaseField(id = true)
	public String feedback_id_api;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public Tour tour;
}
