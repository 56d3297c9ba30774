package com.jalrevel.tourpal.design.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps its view above a snackbar: while one shows at the bottom of the CoordinatorLayout, the
 * view is moved up by the snackbar's visible height, and back down when it goes.
 */
public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Used when the behavior comes from a view's @DefaultBehavior annotation.
     */
    public MoveUpwardBehavior() {
        super();
    }

    /**
     * Used when the behavior is named in a layout's app:layout_behavior.
     */
    public MoveUpwardBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The snackbar slides in by its translation, so the part shown is its height minus it.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        child.setTranslationY(0);
    }
}
