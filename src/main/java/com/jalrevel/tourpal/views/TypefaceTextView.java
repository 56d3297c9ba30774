package com.jalrevel.tourpal.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView drawn in the app's font, fonts/Roboto-Bold.ttf from the assets (the font Utils also
 * draws the map pin numbers with). The font is read once and shared by all instances. Without the
 * asset the view keeps the default typeface.
 */
public class TypefaceTextView extends TextView {

    private static final String TAG = "TypefaceTextView";
    private static final String FONT_PATH = "fonts/Roboto-Bold.ttf";

    private static Typeface sTypeface;
    private static boolean sTypefaceLoaded;

    public TypefaceTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // The layout editor has no app assets.
        if (isInEditMode()) {
            return;
        }
        Typeface typeface = getTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * The first call reads the asset; a missing asset is not retried.
     */
    private static synchronized Typeface getTypeface(Context context) {
        if (!sTypefaceLoaded) {
            sTypefaceLoaded = true;
            try {
                sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                Log.e(TAG, "Font " + FONT_PATH + " not loaded: " + e.getMessage());
            }
        }
        return sTypeface;
    }
}
