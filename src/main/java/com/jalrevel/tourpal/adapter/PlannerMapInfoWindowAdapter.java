/*
 * Supplies map info windows for markers tagged with a VenuePoi, filling a simple tooltip with the
 * venue's title and address. Untagged markers get null from both methods, which leaves the map to
 * draw its default info window.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.models.VenuePoi;

public class PlannerMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private final Context mContext;

	public PlannerMapInfoWindowAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View v = null;
		
		if( marker.getTag() != null ) {
			VenuePoi venuePoi = (VenuePoi) marker.getTag();
		
			if( venuePoi != null ) {
				// Inflated with no parent, because the view is handed to the map rather than
				// attached to a layout.
				v = LayoutInflater.from(mContext).inflate(R.layout.tooltip_simple, null);
	
				TextView txtTitle = (TextView) v.findViewById(R.id.tooltip_title);
				TextView txtDetails = (TextView) v.findViewById(R.id.tooltip_details);
		
				txtTitle.setText(venuePoi.getTitle());
				txtDetails.setText(venuePoi.getAddress());
			}
		}
		
		return v;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
