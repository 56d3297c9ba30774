package com.jalrevel.tourpal.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimateUtil {
	/**
	 * slide the view bellow based on heigh bottom of its parent.
	 *
	 * @param view
	 */
	public static void slideToBottom(View view) {
		// Passing 0 and -1 selects the defaults: 500 ms and the view's current height.
		slideToBottomAnim(view, 0, -1);
	}

	/**
	 * slide the view from below to top.
	 *
	 * @param view
	 */
	public static void slideToTop(View view) {
		slideToTopAnim(view, 0, -1);
	}

	/**
	 * slide the view bellow
	 *
	 * @param view
	 * @param duration
	 *            : in milliseconds, set 0 for 500 mis duration
	 * @param toYDelta
	 *            : set -1 for picking view height as yDelta
	 */
	private static void slideToBottomAnim(View view, int duration,
			float toYDelta) {
		// Zero and negative durations both fall back to 500 ms.
		if (duration <= 0)
			duration = 500;
		// Any negative delta means "use the view's height". Before layout the height is 0, so the
		// view does not move.
		if (toYDelta < 0)
			toYDelta = view.getHeight();

		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, toYDelta);
		animate.setDuration(duration);
		// Keeps the view drawn at the end position. Its visibility and layout place stay
		// unchanged.
		animate.setFillAfter(true);
		view.startAnimation(animate);
	}

	/**
	 * slide the view from below to top.
	 *
	 * @param view
	 * @param duration
	 *            : in milliseconds, set 0 for 500 mis duration
	 * @param fromYDelta
	 *            : set -1 for picking view height as yDelta
	 */
	private static void slideToTopAnim(View view, int duration,
			float fromYDelta) {
		if (duration <= 0)
			duration = 500;
		if (fromYDelta < 0)
			fromYDelta = view.getHeight();
		// Starts one view-height below and ends at the view's own position.
		TranslateAnimation animate = new TranslateAnimation(0, 0, fromYDelta, 0);

		animate.setDuration(duration);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		// Set after starting, so a hidden view appears at the animation's first frame.
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * hide the view (scale to 0, 0) based on pivotX and pivotY.
	 *
	 * @param v
	 * @param duration
	 *            in milliseconds
	 */
	public static void hideViewAnimation(final View v, int duration) {
		// Only negative durations fall back to 500 ms here. 0 is passed through, unlike the slide
		// methods.
		if (duration < 0)
			duration = 500;

		// No pivot is given, so it shrinks toward the view's top-left corner.
		ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
		shrinkAnim.setDuration(duration);
		shrinkAnim.setFillAfter(true);

		// The view is only set to GONE when the shrink ends, so it keeps its layout space until
		// then.
		shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Hide view
				v.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		v.startAnimation(shrinkAnim);
	}

	public static void showViewAnimation(final View v, int duration) {
		if (duration < 0)
			duration = 500;

		ScaleAnimation shrinkAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
		shrinkAnim.setDuration(duration);
		shrinkAnim.setFillAfter(true);

		// VISIBLE is set only when the animation ends.
		shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Show view
				v.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		v.startAnimation(shrinkAnim);
	}

	public static void startScaleBigNormalAnim(View v) {
		AnimationSet animationSet = new AnimationSet(true);

		// Both scales pivot on the view's centre.
		ScaleAnimation bigAnim = new ScaleAnimation(0.0f, 1.1f, 0.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ScaleAnimation normalAnim = new ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		bigAnim.setDuration(800);
		normalAnim.setDuration(800);
		// Starts when the first 800 ms scale ends, so the set runs 1600 ms in total.
		normalAnim.setStartOffset(800);

		animationSet.addAnimation(bigAnim);
		animationSet.addAnimation(normalAnim);
		animationSet.setFillAfter(true);
		v.startAnimation(animationSet);
	}
}
