// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps): the map's state
// (camera, padding, map type, markers, polylines, tile overlays, listeners) kept in memory, and a plain view
// that draws it in Web Mercator and answers taps (marker click, info window click, map click), long-press
// drags of draggable markers and one-finger pans. There are no base map images: a normal map is a plain
// grid, MAP_TYPE_NONE a blank ground under the tile overlays.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the map's state in memory and draws it on a plain view, without the real map's checks.
 * Unlike the real map, any thread may call its methods: nothing checks for the main thread. Camera
 * updates resolve at once through apply and clampZoom into setCamera, which coalesces
 * camera-change callbacks into one posted run. Markers, polylines and overlays hold their option
 * objects, so their changes reach the view through the shared redraw runnable. Touches on the
 * inner surface feed taps, drags and pans back into the same camera and marker state.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    private static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    /** Decoded tiles per provider, keyed "zoom/x/y"; null for NO_TILE. */
    private final Map<TileProvider, Map<String, Bitmap>> tiles = new HashMap<>();
    /**
     * The surface never reads these settings, so it pans, drags and handles taps whatever they
     * hold, whereas the real map's UiSettings switch its gestures on and off.
     */
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int nextMarkerId;
    private boolean loaded;
    private boolean cameraChangePosted;
    private Marker infoMarker;
    private Bitmap infoWindow;
    private Bitmap defaultIcon;
    private boolean buildingInfoWindow;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraChangeListener cameraChangeListener;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            updateInfoWindow();
            view.invalidate();
        }
    };

    GoogleMap(Context context) {
        view = new MapSurface(context);
    }

    public final Marker addMarker(MarkerOptions options) {
        MarkerOptions state = new MarkerOptions().position(options.getPosition()).icon(options.getIcon())
                .title(options.getTitle()).snippet(options.getSnippet())
                .draggable(options.isDraggable()).visible(options.isVisible());
        Marker marker = new Marker("m" + nextMarkerId++, state, markers, redraw);
        markers.put(marker, state);
        view.invalidate();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        PolylineOptions state = new PolylineOptions().color(options.getColor()).zIndex(options.getZIndex());
        for (LatLng point : options.getPoints()) {
            state.add(point);
        }
        polylines.add(state);
        view.invalidate();
        return new Polyline(state, redraw);
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlayOptions state = new TileOverlayOptions().tileProvider(options.getTileProvider())
                .zIndex(options.getZIndex());
        tileOverlays.add(state);
        view.invalidate();
        return new TileOverlay(state, redraw);
    }

    /**
     * Removes every marker, polyline and tile overlay.
     */
    public final void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
        tiles.clear();
        redraw.run();
    }

    public final void moveCamera(CameraUpdate update) {
        setCamera(apply(update));
    }

    /**
     * The stand-in does not animate: the camera is at its end position when this returns.
     */
    public final void animateCamera(CameraUpdate update) {
        setCamera(apply(update));
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getResources().getDisplayMetrics().density,
                view.getWidth(), view.getHeight(), padding);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    /**
     * The camera target is the centre of the view less the padding, and bounds are fitted into
     * that area.
     */
    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    /**
     * Kept only: the stand-in draws no location dot.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Hands a picture of the view as it is now to the callback, on the main thread; null while
     * the view has no size.
     */
    public final void snapshot(final SnapshotReadyCallback callback) {
        Bitmap picture = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(picture));
        }
        final Bitmap result = picture;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(result);
            }
        });
    }

    /**
     * Called once, after the map view has been laid out (at once, posted, if it already has).
     */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) {
            postMapLoaded();
        }
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * The listener is called on the main thread after each camera change, once for changes that
     * follow each other before it runs.
     */
    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    private CameraPosition apply(CameraUpdate update) {
        if (update.bounds == null) {
            return CameraPosition.fromLatLngZoom(update.target,
                    clampZoom(Float.isNaN(update.zoom) ? camera.zoom : update.zoom));
        }
        double west = Projection.x(update.bounds.southwest.longitude);
        double east = Projection.x(update.bounds.northeast.longitude);
        if (east < west) {
            east += 1; // across the 180th meridian
        }
        double north = Projection.y(update.bounds.northeast.latitude);
        double south = Projection.y(update.bounds.southwest.latitude);
        // Before layout the view is 0 wide, so the width goes to zero or below, the log gives NaN,
        // and clampZoom turns that into MIN_ZOOM. The real map instead throws an
        // IllegalStateException for this bounds update while the map has no size.
        int width = update.width > 0 ? update.width : view.getWidth() - padding[0] - padding[2];
        int height = update.height > 0 ? update.height : view.getHeight() - padding[1] - padding[3];
        double tile = 256 * view.getResources().getDisplayMetrics().density;
        double scale = Math.min((width - 2 * update.padding) / ((east - west) * tile),
                (height - 2 * update.padding) / ((south - north) * tile));
        return CameraPosition.fromLatLngZoom(Projection.latLng((west + east) / 2, (north + south) / 2),
                clampZoom((float) (Math.log(scale) / Math.log(2))));
    }

    private static float clampZoom(float zoom) {
        return Float.isNaN(zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        view.invalidate();
        if (!cameraChangePosted) {
            cameraChangePosted = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    cameraChangePosted = false;
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(camera);
                    }
                }
            });
        }
    }

    private void postMapLoaded() {
        main.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mapLoadedCallback;
                mapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    /**
     * The info window is drawn once, when it opens, as a picture of the adapter's view (or of the
     * title and snippet); a marker with neither gets no window.
     */
    private void updateInfoWindow() {
        // An adapter asked for a window may show the window again (e.g. once its image is there,
        // at once when the image is cached): as on the map, that does not start another window
        // while this one is built.
        if (buildingInfoWindow) {
            return;
        }
        Marker shown = null;
        for (Marker marker : markers.keySet()) {
            if (marker.isInfoWindowShown()) {
                shown = marker;
            }
        }
        if (shown == infoMarker) {
            return;
        }
        infoMarker = shown;
        infoWindow = null;
        if (shown == null) {
            return;
        }
        Context context = view.getContext();
        View window;
        View contents = null;
        buildingInfoWindow = true;
        try {
            window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(shown);
            if (window == null && infoWindowAdapter != null) {
                contents = infoWindowAdapter.getInfoContents(shown);
            }
        } finally {
            buildingInfoWindow = false;
        }
        if (window == null) {
            if (contents == null) {
                MarkerOptions state = markers.get(shown);
                if (state.getTitle() == null) {
                    return;
                }
                TextView text = new TextView(context);
                text.setTextColor(Color.BLACK);
                text.setText(state.getSnippet() == null ? state.getTitle()
                        : state.getTitle() + "\n" + state.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(context);
            int space = Math.round(8 * context.getResources().getDisplayMetrics().density);
            frame.setPadding(space, space, space, space);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            window = frame;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        window.measure(unspecified, unspecified);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        if (window.getMeasuredWidth() > 0 && window.getMeasuredHeight() > 0) {
            infoWindow = Bitmap.createBitmap(window.getMeasuredWidth(), window.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(infoWindow));
        }
    }

    private Bitmap icon(MarkerOptions state) {
        if (state.getIcon() != null) {
            return state.getIcon().toBitmap(view.getResources());
        }
        if (defaultIcon == null) { // a red pin
            float density = view.getResources().getDisplayMetrics().density;
            int w = Math.round(24 * density);
            int h = Math.round(38 * density);
            defaultIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultIcon);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xffea4335);
            Path pin = new Path();
            pin.moveTo(w / 2f, h);
            pin.lineTo(w * 0.1f, w * 0.75f);
            pin.lineTo(w * 0.9f, w * 0.75f);
            pin.close();
            canvas.drawPath(pin, paint);
            canvas.drawCircle(w / 2f, w / 2f, w / 2f, paint);
            paint.setColor(0xff8c1a11);
            canvas.drawCircle(w / 2f, w / 2f, w / 6f, paint);
        }
        return defaultIcon;
    }

    /** The icon's place on the screen: anchored at its bottom centre. */
    private Rect markerRect(Projection projection, MarkerOptions state) {
        Bitmap icon = icon(state);
        Point p = projection.toScreenLocation(state.getPosition());
        int left = p.x - icon.getWidth() / 2;
        return new Rect(left, p.y - icon.getHeight(), left + icon.getWidth(), p.y);
    }

    private boolean infoShown() {
        return infoWindow != null && markers.get(infoMarker).isVisible();
    }

    /** The info window's place: centred above the icon. */
    private Rect infoRect(Projection projection) {
        Rect icon = markerRect(projection, markers.get(infoMarker));
        int left = icon.centerX() - infoWindow.getWidth() / 2;
        return new Rect(left, icon.top - infoWindow.getHeight(), left + infoWindow.getWidth(), icon.top);
    }

    /** The topmost visible marker whose icon covers the point, or null. */
    private Marker markerAt(Projection projection, float x, float y) {
        List<Marker> order = new ArrayList<>(markers.keySet());
        for (int i = order.size() - 1; i >= 0; i--) {
            MarkerOptions state = markers.get(order.get(i));
            if (state.isVisible() && markerRect(projection, state).contains((int) x, (int) y)) {
                return order.get(i);
            }
        }
        return null;
    }

    private Bitmap tile(TileProvider provider, int x, int y, int zoom) {
        Map<String, Bitmap> cache = tiles.get(provider);
        if (cache == null) {
            cache = new HashMap<>();
            tiles.put(provider, cache);
        }
        String key = zoom + "/" + x + "/" + y;
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        // The provider is asked for tiles on the main thread, in the middle of onDraw, unlike the
        // real map, which calls getTile from background threads.
        Tile tile = provider.getTile(x, y, zoom);
        if (tile == null) {
            return null; // not available now: asked again at the next draw
        }
        Bitmap image = tile.data == null ? null : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        cache.put(key, image);
        return image;
    }

    private final class MapSurface extends View {

        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint grid = new Paint();
        private final int touchSlop;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;
        private boolean panning;
        private Marker pressed;
        private Marker dragging;
        private float dragDx;
        private float dragDy;

        private final Runnable startDrag = new Runnable() {
            @Override
            public void run() {
                dragging = pressed;
                Point p = getProjection().toScreenLocation(dragging.getPosition());
                dragDx = p.x - lastX;
                dragDy = p.y - lastY;
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(dragging);
                }
            }
        };

        MapSurface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(10);
            line.setStrokeCap(Paint.Cap.ROUND);
            line.setStrokeJoin(Paint.Join.ROUND);
            grid.setColor(0xffd6d0c4);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The real map calls onMapLoaded only once its tiles have finished rendering. This
            // stub fires as soon as the view first gets a nonzero size, whatever the overlays
            // hold.
            if (!loaded && w > 0 && h > 0) {
                loaded = true;
                postMapLoaded();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = getProjection();
            double left = projection.centerX - Projection.x(camera.target.longitude) * projection.world;
            double top = projection.centerY - Projection.y(camera.target.latitude) * projection.world;
            int zoom = Math.round(camera.zoom);
            int count = 1 << zoom;
            double size = projection.world / count;
            if (mapType == MAP_TYPE_NONE) {
                canvas.drawColor(0xfff5f5f5);
            } else {
                canvas.drawColor(0xffeae6df);
                for (double x = left - Math.floor(left / size) * size; x < getWidth(); x += size) {
                    canvas.drawLine((float) x, 0, (float) x, getHeight(), grid);
                }
                for (double y = top - Math.floor(top / size) * size; y < getHeight(); y += size) {
                    canvas.drawLine(0, (float) y, getWidth(), (float) y, grid);
                }
            }
            // Tile overlays and polylines by z-index, then the markers and the open info window.
            List<Object> layers = new ArrayList<Object>(tileOverlays);
            layers.addAll(polylines);
            Collections.sort(layers, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    return Float.compare(zIndex(a), zIndex(b));
                }
            });
            for (Object layer : layers) {
                if (layer instanceof TileOverlayOptions) {
                    TileProvider provider = ((TileOverlayOptions) layer).getTileProvider();
                    int y0 = Math.max(0, (int) Math.floor(-top / size));
                    int y1 = Math.min(count - 1, (int) Math.floor((getHeight() - top) / size));
                    int x0 = (int) Math.floor(-left / size);
                    int x1 = (int) Math.floor((getWidth() - left) / size);
                    for (int ty = y0; ty <= y1; ty++) {
                        for (int tx = x0; tx <= x1; tx++) {
                            Bitmap image = tile(provider, Math.floorMod(tx, count), ty, zoom);
                            if (image != null) {
                                canvas.drawBitmap(image, null, new RectF((float) (left + tx * size),
                                        (float) (top + ty * size), (float) (left + (tx + 1) * size),
                                        (float) (top + (ty + 1) * size)), null);
                            }
                        }
                    }
                } else {
                    PolylineOptions polyline = (PolylineOptions) layer;
                    Path path = new Path();
                    for (LatLng point : polyline.getPoints()) {
                        Point p = projection.toScreenLocation(point);
                        if (path.isEmpty()) {
                            path.moveTo(p.x, p.y);
                        } else {
                            path.lineTo(p.x, p.y);
                        }
                    }
                    line.setColor(polyline.getColor());
                    canvas.drawPath(path, line);
                }
            }
            for (MarkerOptions state : markers.values()) {
                if (state.isVisible()) {
                    Rect r = markerRect(projection, state);
                    canvas.drawBitmap(icon(state), null, r, null);
                }
            }
            if (infoShown()) {
                Rect r = infoRect(projection);
                canvas.drawBitmap(infoWindow, null, r, null);
            }
        }

        private float zIndex(Object layer) {
            return layer instanceof TileOverlayOptions ? ((TileOverlayOptions) layer).getZIndex()
                    : ((PolylineOptions) layer).getZIndex();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    panning = false;
                    dragging = null;
                    pressed = markerAt(getProjection(), x, y);
                    if (pressed != null && markers.get(pressed).isDraggable()) {
                        postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging != null) {
                        dragging.setPosition(getProjection().fromScreenLocation(
                                new Point(Math.round(x + dragDx), Math.round(y + dragDy))));
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDrag(dragging);
                        }
                    } else if (panning || Math.hypot(x - downX, y - downY) > touchSlop) {
                        panning = true;
                        removeCallbacks(startDrag);
                        Projection projection = getProjection();
                        setCamera(CameraPosition.fromLatLngZoom(projection.fromScreenLocation(new Point(
                                (int) Math.round(projection.centerX - (x - lastX)),
                                (int) Math.round(projection.centerY - (y - lastY)))), camera.zoom));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    removeCallbacks(startDrag);
                    if (dragging != null) {
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDragEnd(dragging);
                        }
                        dragging = null;
                    } else if (!panning) {
                        tap(x, y);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    removeCallbacks(startDrag);
                    dragging = null;
                    break;
                default:
                    break;
            }
            lastX = x;
            lastY = y;
            return true;
        }

        /**
         * On a marker whose click listener does not consume the click, the camera centres on the
         * marker and its info window opens, as on the real map. Elsewhere the window closes.
         */
        private void tap(float x, float y) {
            Projection projection = getProjection();
            if (infoShown() && infoRect(projection).contains((int) x, (int) y)) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(infoMarker);
                }
                return;
            }
            Marker marker = markerAt(projection, x, y);
            if (marker != null) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }
                return;
            }
            if (infoMarker != null) {
                infoMarker.hideInfoWindow();
            }
            if (mapClickListener != null) {
                mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
            }
        }
    }
}
