package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalrevel.tourpal.R;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Context mContext;

    public MapInfoWindowAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A non-null window view replaces the whole info window, so getInfoContents is not used
        // for this marker.
        View v = LayoutInflater.from(mContext).inflate(R.layout.tooltip_simple, null);
        TextView txtTitle = v.findViewById(R.id.tooltip_title);
        txtTitle.setText(marker.getTitle());
        return v;
    }

    //remove tooltip in content view
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
