// Stand-in for the gmaps-addons library's com.brinorio.android.gmaps.addons.mapbox.MapBoxOfflineTileProvider
// (not served; its R is in src/main/java): map tiles for a Google Maps tile overlay, read from an MBTiles
// SQLite file, tables tiles(zoom_level, tile_column, tile_row, tile_data) with TMS rows (row 0 at the south)
// and metadata(name, value) with minzoom, maxzoom and bounds "west,south,east,north".
package com.brinorio.android.gmaps.addons.mapbox;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.Closeable;
import java.io.File;

public class MapBoxOfflineTileProvider implements TileProvider, Closeable {

    private static final int TILE_SIZE = 256;

    private SQLiteDatabase database;
    private int minimumZoom = 0;
    private int maximumZoom = 22;
    /** west, south, east, north in degrees. */
    private double[] bounds = {-180, -90, 180, 90};

    /**
     * A null or missing file gives a provider without tiles.
     */
    public MapBoxOfflineTileProvider(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = database.rawQuery("SELECT name, value FROM metadata WHERE name IN ('minzoom', 'maxzoom', 'bounds')",
                null);
        try {
            while (c.moveToNext()) {
                String value = c.getString(1).trim();
                if (c.getString(0).equals("minzoom")) {
                    minimumZoom = Integer.parseInt(value);
                } else if (c.getString(0).equals("maxzoom")) {
                    maximumZoom = Integer.parseInt(value);
                } else {
                    String[] edges = value.split(",");
                    for (int i = 0; i < 4; i++) {
                        bounds[i] = Double.parseDouble(edges[i].trim());
                    }
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * x and y count from the north-west as Google Maps does; the file's row is flipped to TMS.
     * Zooms outside minzoom..maxzoom and tiles wholly outside the bounds have no tile.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        SQLiteDatabase db = database;
        if (db == null || zoom < minimumZoom || zoom > maximumZoom || !touchesBounds(x, y, zoom)) {
            return NO_TILE;
        }
        Cursor c = db.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                new String[]{String.valueOf(zoom), String.valueOf(x), String.valueOf((1 << zoom) - 1 - y)});
        try {
            return c.moveToFirst() ? new Tile(TILE_SIZE, TILE_SIZE, c.getBlob(0)) : NO_TILE;
        } finally {
            c.close();
        }
    }

    private boolean touchesBounds(int x, int y, int zoom) {
        double n = 1 << zoom;
        double west = x / n * 360 - 180;
        double east = (x + 1) / n * 360 - 180;
        double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
        double south = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + 1) / n))));
        return east >= bounds[0] && west <= bounds[2] && north >= bounds[1] && south <= bounds[3];
    }

    /**
     * Closes the file; afterwards every tile is NO_TILE.
     */
    @Override
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
