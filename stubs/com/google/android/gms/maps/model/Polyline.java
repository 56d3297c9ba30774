// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline (play-services-maps): a line on the
// stand-in GoogleMap, whose state is the PolylineOptions the map keeps for it.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions state;
    private final Runnable redraw;

    /**
     * Stand-in plumbing: made by GoogleMap.addPolyline.
     */
    public Polyline(PolylineOptions state, Runnable redraw) {
        this.state = state;
        this.redraw = redraw;
    }

    public void setZIndex(float zIndex) {
        state.zIndex(zIndex);
        redraw.run();
    }
}
