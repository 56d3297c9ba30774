/*
 * Audio point of interest that is both parsed by Gson and stored by ORMLite in the pois table,
 * keyed by its API id. Each one links to a Tour and to a collection of PoiImage rows. After
 * parsing, FixReferencesAfterGsonParsing must run so every image points back to this POI. The two
 * setIcon overloads set the map marker, either from a drawable found by name or from a bitmap with
 * a number drawn on it. The status, purchased, playActive and clicked fields have no
 * DatabaseField, so they live only in memory.
 */
package com.jalrevel.tourpal.models;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrevel.tourpal.enums.AudioPoiStatus;
import com.jalrevel.tourpal.interfaces.PlayablePoi;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.Utils;

import java.util.Collection;

@DatabaseTable(tableName = "pois")
public class AudioPoi extends Poi implements PlayablePoi{
	@Expose
	@SerializedName("city_name")
	@DatabaseField(columnName = "city_name")
	public String cityName;

	@Expose
	@SerializedName("type_name")
	@DatabaseField(columnName = "type_name")
	public String typeName;

	@Expose
	@SerializedName("audio_url")
	@DatabaseField(columnName = "audio_url")
	public String audioUrl;

	@Expose
	@SerializedName("poi_images")
	@ForeignCollectionField
	public Collection<PoiImage> poiImages;

    /**
     * Has no annotations, so it is neither filled from JSON by name mapping nor stored in the
     * table.
     */
    public boolean purchased = false;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public Tour tour;

	/**
	 * This API id is the table's primary key, so it must be set before the row is stored.
	 */
	@DatabaseField(columnName = "poi_id_api", id = true)
	public String id;

    public AudioPoiStatus status;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Collection<PoiImage> getPoiImages() {
        return poiImages;
    }

    public void setPoiImages(Collection<PoiImage> poiImages) {
        this.poiImages = poiImages;
    }

    public void FixReferencesAfterGsonParsing() {
		// Wrapped in ListUtils.nullSafeCollection because poiImages is null when the JSON has no
		// poi_images key.
		for (PoiImage p : ListUtils.nullSafeCollection(poiImages)) {

			p.poi = this;
		}

	}
	public void setIcon(Context context) {

		String iconPath = "adpoi_map_icon";
		// getIdentifier returns 0 when no drawable has that name, and in that case the existing
		// icon is kept.
		int resourceId = context.getResources().getIdentifier(iconPath, "drawable",
				context.getPackageName());
		if (resourceId != 0) {
			setIcon(BitmapDescriptorFactory.fromResource(resourceId));
		}

	}
	public void setIcon(int number) {
		// The number is turned into text before drawing, so 3 becomes a marker labelled "3".
		setIcon(BitmapDescriptorFactory.fromBitmap(Utils
				.getBluePoiWithText(String.valueOf(number))));
	}


    private boolean playActive;

    private boolean clicked;


    @Override
    public AudioPoiStatus getStatus() {
        // Falls back to NOTPLAYED on first read, so this getter never returns null, even after
        // setStatus(null).
        if (status == null){
            status = AudioPoiStatus.NOTPLAYED;
        }
        return status;
    }

    @Override
    public void setStatus(AudioPoiStatus status) {
        this.status = status;
    }

    @Override
    public void play() {

    }

    @Override
    public void stop() {

    }

    public boolean isPlayActive() {
        return playActive;
    }

    public void setPlayActive(boolean playActive) {
        this.playActive = playActive;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
