/*
 * Applies one of eight image effects, chosen by a numeric style code, to a bitmap. Seven styles
 * run through a GPUImage filter built with the context saved by Initialize, so Initialize must be
 * called before BitmapFilterStyle or BitmapFilter. BINARY instead draws the bitmap through an
 * Android color matrix onto a canvas. A style code outside 1 to 8 matches no case and returns the
 * input bitmap unchanged.
 */
package com.jalrevel.tourpal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

public final class BitmapFilterUtil {
	public final static int SKETCH = 1;
	public final static int EXPOSURE = 2;
	public final static int BINARY = 3;
	public final static int KUWAHARA = 4;
	public final static int INVERT = 5;
	public final static int DILATION = 6;
	public final static int EMBOSS = 7;
	public final static int GAMMA = 8;

	private static Context mContext;

	public static void Initialize(Context context) {
		mContext = context;
	}

	public static Bitmap BitmapFilterStyle(Bitmap bitmap, int style) {
		switch (style) {
			case SKETCH:
				bitmap = BitmapFilter(bitmap, new GPUImageSketchFilter());
				break;
			case EXPOSURE:
				bitmap = BitmapFilter(bitmap, new GPUImageExposureFilter());
				break;
			case BINARY:
				bitmap = getBinaryFilter(bitmap);
				break;
			case KUWAHARA:
				bitmap = BitmapFilter(bitmap, new GPUImageKuwaharaFilter());
				break;
			case INVERT:
				bitmap = BitmapFilter(bitmap, new GPUImageColorInvertFilter());
				break;
			case DILATION:
				bitmap = BitmapFilter(bitmap, new GPUImageDilationFilter());
				break;
			case EMBOSS:
				bitmap = BitmapFilter(bitmap, new GPUImageEmbossFilter());
				break;
			case GAMMA:
				bitmap = BitmapFilter(bitmap, new GPUImageGammaFilter());
				break;
		}
		return bitmap;
	}

	/**
	 * A new GPUImage is created on every call, and the filter keeps the settings it was
	 * constructed with because none are changed here. The result is the bitmap that GPUImage
	 * produces with the filter applied.
	 */
	public static Bitmap BitmapFilter(Bitmap bitmap, GPUImageFilter filter) {
		GPUImage gpuImage = new GPUImage(mContext);
		gpuImage.setFilter(filter);
		return gpuImage.getBitmapWithFilterApplied(bitmap);
	}

	private static Bitmap getBinaryFilter(Bitmap orgBitmap)
	{
		// The output is a new ARGB_8888 bitmap of the same size, and the original bitmap is only
		// read.
		Bitmap bmpGrayScale = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayScale);
		Paint paint = new Paint();
		ColorMatrix cmMyGrayScale = new ColorMatrix();
		// Threshold matrix: pushes each channel to black or white
		ColorMatrix cm = new ColorMatrix(new float[]{
				255.f, 0f, 0f, 1.0f, -32640.f,
				0f, 255.f, 0f, 1.0f, -32640.f,
				0f, 0f, 255.f, 1.0f, -32640.f,
				0f, 0f, 0f, 1.0f, 0f
		});

		// Saturation 0 makes the image gray first. postConcat then applies the threshold matrix
		// after that gray step, so red, green and blue are all thresholded on the same gray value
		// and end up equal.
		cmMyGrayScale.setSaturation(0);
		cmMyGrayScale.postConcat(cm);

		paint.setColorFilter(new ColorMatrixColorFilter(cmMyGrayScale));

		// Drawing at 0,0 through the paint applies the combined filter to every pixel of the new
		// bitmap.
		c.drawBitmap(orgBitmap, 0, 0, paint);
		return bmpGrayScale;
	}
}
