// Stand-in for io.codetail.animation.SupportAnimator: hands on to the platform Animator of the circular reveal.
package io.codetail.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

/**
 * Wraps only a platform Animator, unlike the library, which also animates on older Android
 * releases that lack the platform's circular reveal.
 */
public class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private final Animator animator;

    SupportAnimator(Animator animator) {
        this.animator = animator;
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void start() {
        animator.start();
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator a) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator a) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator a) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator a) {
                listener.onAnimationRepeat();
            }
        });
    }
}
