/*
 * A plain RelativeLayout that, placed as a direct child of a CoordinatorLayout, gets
 * MoveUpwardBehavior as its default behavior without setting it in layout params or XML.
 */
package com.jalrevel.tourpal.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalrevel.tourpal.design.behavior.MoveUpwardBehavior;

@CoordinatorLayout.DefaultBehavior(MoveUpwardBehavior.class)
public class UpWardRelativeLayout extends RelativeLayout{

    public UpWardRelativeLayout(Context context) {
        super(context);
    }

    public UpWardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpWardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
