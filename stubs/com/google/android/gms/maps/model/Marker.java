// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps): a marker on the
// stand-in GoogleMap. Its state is the MarkerOptions the map keeps for it; every change redraws the map.
package com.google.android.gms.maps.model;

import java.util.Map;

public final class Marker {

    private final String id;
    private final MarkerOptions state;
    private final Map<Marker, MarkerOptions> markers;
    private final Runnable redraw;
    private Object tag;
    private boolean infoWindowShown;

    /**
     * Stand-in plumbing: made by GoogleMap.addMarker. markers is the map's own table of markers.
     */
    public Marker(String id, MarkerOptions state, Map<Marker, MarkerOptions> markers, Runnable redraw) {
        this.id = id;
        this.state = state;
        this.markers = markers;
        this.redraw = redraw;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return state.getPosition();
    }

    public void setPosition(LatLng position) {
        state.position(position);
        redraw.run();
    }

    public String getTitle() {
        return state.getTitle();
    }

    public void setVisible(boolean visible) {
        state.visible(visible);
        redraw.run();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        infoWindowShown = false;
        markers.remove(this);
        redraw.run();
    }

    /**
     * Only one info window is open at a time: showing this one closes any other.
     */
    public void showInfoWindow() {
        for (Marker m : markers.keySet()) {
            m.infoWindowShown = false;
        }
        infoWindowShown = true;
        redraw.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
