package com.jalrevel.tourpal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for photos: decoding a photo smaller and upright (turned by its EXIF
 * orientation), registering a new picture with the media store, and drawing a view into a bitmap.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Both sides of a decoded photo stay at least this many pixels.
     */
    private static final int MIN_DECODED_SIDE = 340;

    /**
     * The photo file decoded at a reduced size and turned upright. Returns null when the file can't
     * be read or decoded.
     */
    public static Bitmap getBitmapPosition(Context context, File file) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decodeStream(new FileInputStream(file), bounds);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = getSampleSize(bounds);
            Bitmap bitmap = decodeStream(new FileInputStream(file), options);

            return rotate(bitmap, getRotation(file.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The image behind a content Uri (for example a gallery pick) decoded at a reduced size and
     * turned upright. The orientation is read from the file the media store keeps for the Uri; if
     * there is none, the image is not turned. Returns null when the image can't be read or decoded.
     */
    public static Bitmap getBitmapPosition(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decodeStream(context.getContentResolver().openInputStream(uri), bounds);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = getSampleSize(bounds);
            Bitmap bitmap = decodeStream(context.getContentResolver().openInputStream(uri), options);

            int rotation = 0;
            try {
                rotation = getRotation(FileUtils.getRealPathFromURI(context, uri));
            } catch (Exception e) {
                Log.d(TAG, "No file for " + uri + ", image not turned");
            }
            return rotate(bitmap, rotation);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets the media store index the new picture, so that galleries list it.
     */
    public static void updateMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Draws a view that is not attached to a window into a new bitmap, as wide as the screen and
     * as tall as its content.
     */
    public static Bitmap loadBitmapFromView(Context context, View v) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    private static Bitmap decodeStream(InputStream in, BitmapFactory.Options options) throws IOException {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The largest power of two that keeps both sides at MIN_DECODED_SIDE or more. Example: 4000x3000
     * gives 8, which decodes to 500x375.
     */
    private static int getSampleSize(BitmapFactory.Options bounds) {
        int scale = 1;
        while (bounds.outWidth / scale / 2 >= MIN_DECODED_SIDE && bounds.outHeight / scale / 2 >= MIN_DECODED_SIDE) {
            scale *= 2;
        }
        return scale;
    }

    /**
     * Clockwise degrees that make the picture upright, from its EXIF orientation. A picture with no
     * orientation tag, or whose EXIF can't be read, is taken as upright.
     */
    private static int getRotation(String path) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.d(TAG, "No EXIF read from " + path + ": " + e.getMessage());
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.preRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
