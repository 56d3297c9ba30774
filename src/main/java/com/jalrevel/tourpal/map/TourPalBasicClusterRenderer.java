/*
 * Draws map markers for Poi items using the Google Maps clustering utility. A single item shows
 * the icon held on its Poi. A cluster shows its item count, drawn by an IconGenerator onto a
 * circle with a ring around it. The constructor reads the screen density and builds that circle
 * background once. Each cluster render then makes a new padded SquareTextView and IconGenerator
 * but reuses the one background.
 */
package com.jalrevel.tourpal.map;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.models.Poi;

public class TourPalBasicClusterRenderer extends DefaultClusterRenderer<Poi> {
    /**
     * Ring width in dp; makeClusterBackground multiplies it by the display density to get pixels.
     */
    private static final int CLUSTER_STROKE_WIDTH = 1;
    private float mDensity;
    private Context context;
    private LayerDrawable mColoredCircleBackground;

    public TourPalBasicClusterRenderer(Context context, GoogleMap map,
                                ClusterManager<Poi> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;

        // Must be set before makeClusterBackground runs, because both the ring width and the text
        // padding are scaled by it; at density 2.0, one dp becomes two pixels.
        this.mDensity = context.getResources().getDisplayMetrics().density;
        // One LayerDrawable is built here and handed to the IconGenerator of every cluster.
        mColoredCircleBackground = makeClusterBackground();
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Poi> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);

        IconGenerator iconGenerator = new IconGenerator(context);

        SquareTextView squareTextView = makeSquareTextView(context);

        iconGenerator.setContentView(squareTextView);
        iconGenerator.setBackground(mColoredCircleBackground);
        iconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        // The text appearance is applied before the second makeIcon call, and only that second
        // bitmap becomes the marker icon, so the ClusterText style shows on the map; a cluster of
        // 12 items gets the text "12".
        iconGenerator.setTextAppearance(R.style.ClusterText);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
    }

    @Override
    protected void onBeforeClusterItemRendered(Poi poi, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(poi, markerOptions);

        // Uses the BitmapDescriptor already stored on the Poi, such as the one AudioPoi.setIcon
        // puts there.
        markerOptions.icon(poi.getIcon());
    }


    @Override
    protected int getColor(int clusterSize) {
        // The clusterSize argument is ignored, so every cluster size gets the same tourpalgreen
        // color.
        return ContextCompat.getColor(context, R.color.tourpalgreen);
    }

    /**
     * Creates a drawable with a colored circle inside and a ring around it.
     */
    private LayerDrawable makeClusterBackground() {
        // We use it in a LayerDrawable below creating a ring outline
        ShapeDrawable mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        // The outline is layer 0 and is drawn first; the filled circle is layer 1 and sits on top
        // of it.
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());

        Paint p = mColoredCircleBackground.getPaint();
        p.setColor(ContextCompat.getColor(context, R.color.cluster_fill));

        Paint p2 = outline.getPaint();
        p2.setColor(ContextCompat.getColor(context, R.color.cluster_stroke));

        LayerDrawable background = new LayerDrawable(new Drawable[]{outline,
                mColoredCircleBackground});
        int strokeWidth = (int) (CLUSTER_STROKE_WIDTH * mDensity);
        // Insetting the fill layer by strokeWidth on all four sides leaves a band of the outline
        // color showing around it; at density 2.0, (int)(1 * 2.0) gives a 2 px ring, and at
        // density 0.75 the cast truncates 0.75 to 0, so no ring shows.
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.text);
        // 12 dp of padding on each side, for example (int)(12 * 3.0) = 36 px at density 3.0, makes
        // the circle larger than the digits.
        int twelveDpi = (int) (12 * mDensity);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }
}
