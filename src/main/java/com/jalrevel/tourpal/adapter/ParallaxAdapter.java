package com.jalrevel.tourpal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * Pager adapter over a list of page fragments that the caller adds. getItem returns the stored
 * instance, so callers can call methods on the page they read back.
 */
public class ParallaxAdapter extends FragmentStatePagerAdapter {

	protected ArrayList<Fragment> fragments;
	private ViewPager mPager;

	public ParallaxAdapter(FragmentManager fm) {
		super(fm);
		fragments = new ArrayList<>();
	}

	/**
	 * Appends a page after the existing ones.
	 */
	public void add(Fragment fragment) {
		fragments.add(fragment);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the pager that shows this adapter.
	 */
	public void setPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public Fragment getItem(int pos) {
		return fragments.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
