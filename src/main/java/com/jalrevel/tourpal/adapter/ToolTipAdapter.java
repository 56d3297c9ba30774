/*
 * Supplies the custom window Google Maps shows above a tapped marker. getInfoWindow finds the poi
 * for the marker, first among the fragment's non-clustered pois and then through the fragment's
 * clicked poi, and inflates a layout by poi kind. Audio pois get an image-and-title card. Venue
 * and ad pois get a title-and-details card. Audio images load asynchronously, so their listener
 * reopens the window once the bitmap arrives.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.fragments.BaseMapFragment;
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.models.VenuePoi;
import com.jalrevel.tourpal.utils.SpecLogger;

public class ToolTipAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Holds the last view built. It is returned again when the found poi matches none of the
     * handled kinds, including when no poi is found.
     */
    private View view;
    private Context context;
    private BaseMapFragment mapFragment;
    private SpecLogger logger = new SpecLogger(getClass().getSimpleName());

    public ToolTipAdapter (final BaseMapFragment frag, Context context) {
        this.mapFragment = frag;
        this.context = context;
    }

    // Builds the whole InfoWindow view for the marker's poi
    @Override
    public View getInfoWindow(final Marker marker) {

        Poi poi = null;
        // Markers are compared by reference and the loop has no break, so the last poi holding
        // this exact marker object wins.
        for(Poi p : mapFragment.getNotClusterablePois()){
            if (p.marker == marker) poi = p;
        }

        // A marker that no listed poi owns falls back to whatever poi the fragment reports as
        // clicked.
        if(poi == null) poi = mapFragment.getClickedPoi();

        if(poi == null) logger.showLog("poi is null ");

        if (poi instanceof AudioPoi) {

            AudioPoi audioPoi = (AudioPoi)poi;
            logger.showLog("Poi is AudioPoi");
            view = LayoutInflater.from(context).inflate(R.layout.tooltip_audiopoi, null);
            ImageView img = (ImageView)view.findViewById(R.id.tooltip_audio_img);
            TextView title = (TextView)view.findViewById(R.id.tooltip_audio_title);

            title.setText(audioPoi.title);
            String url = audioPoi.getImageurl();
            ImageManager.displayAudioPoiImage(img,url, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Maps draws the window as a static snapshot, so hiding and showing it
                    // rebuilds it through getInfoWindow once the image is there. The check keeps a
                    // window the user already closed from reopening.
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                        marker.showInfoWindow();
                    }
                }
            });

        }else if(poi instanceof VenuePoi || poi instanceof AdPoi){
            view = LayoutInflater.from(context)
                    .inflate(R.layout.tooltip_simple, null);

            ((TextView)view.findViewById(R.id.tooltip_title)).setText(poi.getTitle());
            TextView details = (TextView)view.findViewById(R.id.tooltip_details);

            // Ad pois show their title in the details line as well.
            if(poi instanceof  VenuePoi){
                details.setText((((VenuePoi)poi).getAddress()));
            } else {
                details.setText(poi.getTitle());
            }
        }

        return view;
    }

    /**
     * Returning null leaves the whole window to getInfoWindow. When that also returns null, Maps
     * uses its default window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
