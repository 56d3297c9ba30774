/*
 * An ImageView that paints its bitmap inside a rectangle with rounded corners of mRadius pixels,
 * 10 unless set. onDraw rereads the current drawable on every draw, rebuilds the shader only when
 * the bitmap object changes, and fills the view's whole bounds with a round rect painted by that
 * shader. Any drawable that is not a BitmapDrawable, or none at all, falls back to normal
 * ImageView drawing. The radius can come from the first attribute of the RoundedCornersImageView
 * styleable or from setRadius.
 */
package com.jalrevel.tourpal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.jalrevel.tourpal.R;

public class RoundedCornersImageView extends ImageView {

    private Bitmap bitmap;
    private BitmapShader shader;
    private Paint paint;
    private RectF rect;
    private int mRadius = 10;

    private final String TAG = "RoundedCornersImageView";

    public RoundedCornersImageView(Context context) {
        super(context);
    }

    public RoundedCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersImageView);

        // The attribute is read as a string and parsed, so non-numeric text is only logged and the
        // radius stays 10; zero or negative numbers are dropped by setRadius.
        CharSequence cs = a.getString(0);
        try {
            if (cs != null) {
                this.setRadius(Integer.parseInt(cs.toString()));
            }
        } catch (NumberFormatException e) {
            Log.i(TAG, e.getMessage());
            mRadius = 10;
        } finally {
            a.recycle();
        }

        bitmap = null;
        // Bitmap, shader and rect are first captured here and refreshed in onDraw. The other
        // constructors leave bitmap null.
        if (this.getDrawable() != null) {
            bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
        }

        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint = new Paint();
            // Width and height are still 0 while the view is being constructed; onDraw resets the
            // rect to the real size.
            rect = new RectF(0.0f, 0.0f, this.getWidth(), this.getHeight());
        }
    }

    public RoundedCornersImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap follows the current drawable; with no bitmap the default drawing is used.
        Bitmap current = null;
        if (this.getDrawable() instanceof BitmapDrawable) {
            current = ((BitmapDrawable) this.getDrawable()).getBitmap();
        }
        // Compared by reference: a new Bitmap object rebuilds the shader, and losing the bitmap
        // clears it.
        if (current != bitmap) {
            bitmap = current;
            shader = (bitmap != null) ? new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null;
        }
        if (bitmap != null) {
            if (paint == null) {
                paint = new Paint();
            }
            if (rect == null) {
                rect = new RectF();
            }
            rect.set(0.0f, 0.0f, this.getWidth(), this.getHeight());
            paint.setAntiAlias(true);
            // The shader has no matrix, so the bitmap is painted at its own pixel size from the
            // top-left, ignoring scaleType and padding, with edge pixels stretched past its
            // borders.
            paint.setShader(shader);
            canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Zero and negative values are ignored, keeping the previous radius.
     */
    public void setRadius(int radius) {
        if (radius > 0) {
            mRadius = radius;
        }
    }

}
