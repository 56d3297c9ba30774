// Stand-in for Google Maps' com.google.android.gms.maps.Projection (play-services-maps): screen pixels <->
// lat/lng for the camera and view size at the time GoogleMap.getProjection was called. Web Mercator, where
// the whole world is 256 dp wide at zoom 0 and twice as wide at each zoom level.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    /** World width in pixels. */
    final double world;
    /** Screen point of the camera target: the centre of the view less its padding. */
    final double centerX;
    final double centerY;
    private final double targetX;
    private final double targetY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, float density, int width, int height, int[] padding) {
        this.world = 256 * density * Math.pow(2, camera.zoom);
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        this.targetX = x(camera.target.longitude);
        this.targetY = y(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    /** Longitude as a fraction of the world width, from the 180th meridian eastwards. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world height, from the top (north). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - targetX;
        dx -= Math.rint(dx); // the shorter way round the world
        return new Point((int) Math.round(centerX + dx * world),
                (int) Math.round(centerY + (y(location.latitude) - targetY) * world));
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng(targetX + (point.x - centerX) / world, targetY + (point.y - centerY) / world);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, height));
        LatLng northeast = fromScreenLocation(new Point(width, 0));
        if (width >= world) { // the view shows every longitude
            southwest = new LatLng(southwest.latitude, -180);
            northeast = new LatLng(northeast.latitude, 179.999999);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
