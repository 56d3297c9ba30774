package com.jalrevel.tourpal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

public class PhotoAdapter extends ParallaxAdapter {

	public PhotoAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Inserts at indx and shifts later pages. indx must be within 0..size.
	 */
	public void add(final int indx, final Fragment fragment) {
		fragments.add(indx, fragment);
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own fragments field.
	 */
	public ArrayList<Fragment> getFragments() {
		return this.fragments;
	}

}
