// Stand-in for Google Maps' com.google.android.gms.maps.model.TileOverlay (play-services-maps): a tile layer on
// the stand-in GoogleMap, whose state is the TileOverlayOptions the map keeps for it.
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileOverlayOptions state;
    private final Runnable redraw;

    /**
     * Stand-in plumbing: made by GoogleMap.addTileOverlay.
     */
    public TileOverlay(TileOverlayOptions state, Runnable redraw) {
        this.state = state;
        this.redraw = redraw;
    }

    public void setZIndex(float zIndex) {
        state.zIndex(zIndex);
        redraw.run();
    }
}
