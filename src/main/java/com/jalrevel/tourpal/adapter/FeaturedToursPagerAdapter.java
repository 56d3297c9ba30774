package com.jalrevel.tourpal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalrevel.tourpal.fragments.AreaFragment;
import com.jalrevel.tourpal.fragments.FeatureToursFrag;

/**
 * The two pages under the home tabs: 0 featured tours, 1 my area. The page order follows the
 * tabs of fragment_home_front.
 */
public class FeaturedToursPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 2;

    public FeaturedToursPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {

        Fragment fragment = null;

        switch (pos) {
            case 0:
                fragment = FeatureToursFrag.getInstance();
                break;
            case 1:
                fragment = AreaFragment.getInstance();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
