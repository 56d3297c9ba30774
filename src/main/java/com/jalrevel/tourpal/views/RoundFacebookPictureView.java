package com.jalrevel.tourpal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.facebook.login.widget.ProfilePictureView;

/**
 * The Facebook profile picture of the user whose id is set with setProfileId, cut to a circle.
 * The SDK view fetches the picture; a null id shows its blank profile picture.
 */
public class RoundFacebookPictureView extends ProfilePictureView {

    private final Path clipPath = new Path();

    public RoundFacebookPictureView(Context context) {
        super(context);
    }

    public RoundFacebookPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundFacebookPictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The largest circle that fits the view, centred.
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
