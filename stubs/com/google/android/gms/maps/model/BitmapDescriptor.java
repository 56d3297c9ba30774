// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps): a marker
// image, given as a bitmap or as a drawable resource that is decoded when the map first draws it.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * Stand-in plumbing for the map view (the real class hands an opaque handle to the renderer).
     */
    public Bitmap toBitmap(Resources resources) {
        if (bitmap == null) {
            Drawable d = resources.getDrawable(resourceId, null);
            bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            d.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
