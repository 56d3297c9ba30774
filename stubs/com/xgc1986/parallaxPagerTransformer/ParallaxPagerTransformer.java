// Stand-in for com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer: the view with the given id moves slower than its page.
package com.xgc1986.parallaxPagerTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    /** Share of the page's movement that the parallax view takes back. */
    private static final float SPEED = 0.5f;

    private final int id;
    private int border = 0;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    /** Pixels of gap between two pages while they move. */
    public void setBorder(int border) {
        this.border = border;
    }

    /** position: the page's offset from the centre in page widths (0 shown, -1 left, 1 right). */
    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(position * border);
        View parallax = page.findViewById(id);
        if (parallax != null) parallax.setTranslationX(-position * page.getWidth() * SPEED);
    }
}
