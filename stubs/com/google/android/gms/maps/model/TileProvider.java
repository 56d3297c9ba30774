// Stand-in for Google Maps' com.google.android.gms.maps.model.TileProvider (play-services-maps): the source of
// a tile overlay's images, asked for tile x, y at a zoom level (x and y count from the north-west corner).
package com.google.android.gms.maps.model;

public interface TileProvider {

    /**
     * Answer for "there is no tile here": the map draws nothing there and does not ask again.
     */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
