/*
 * Shows the photos as a swipeable slide show with a parallax page effect, one ParallaxFrag per
 * photo. It takes the photo list held by PhotoGalleryActivity and turns each item into a page
 * whose details travel in an argument bundle. It then opens at the position given in the "pos"
 * argument. The edit button hands over to whichever page is showing.
 */
package com.jalrevel.tourpal.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.PhotoGalleryActivity;
import com.jalrevel.tourpal.adapter.ParallaxAdapter;
import com.jalrevel.tourpal.models.PhotoGalItem;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import java.util.ArrayList;

/**
 * Slide show fragment that shows a detailed info about photographies.
 */
public class PhotoPagerFrag extends Fragment {
    
	private ParallaxAdapter mAdapter;
	private ViewPager mPager;
	private ArrayList<PhotoGalItem> photoItems;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_photopager, container, false);
		
		Button btnEdit = (Button) rootView.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// mPager is assigned further down, but this listener only reads it when the button
				// is clicked, after onCreateView has finished.
				int pos = mPager.getCurrentItem();
				Fragment fragment = mAdapter.getItem(pos);
				
				if (fragment != null && fragment instanceof ParallaxFrag) {
					((ParallaxFrag)fragment).startPhotoAct();
				}
				
			}
		});
		
		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		mPager.setBackgroundColor(Color.BLACK);

		// The transformer is given the id of the image view inside each page.
		ParallaxPagerTransformer pt = new ParallaxPagerTransformer(R.id.image);
		pt.setBorder(10);
		mPager.setPageTransformer(false, pt);

		mAdapter = new ParallaxAdapter(getActivity().getSupportFragmentManager());
		mAdapter.setPager(mPager);
		mPager.setAdapter(mAdapter);
		
		// Must come after the adapter is set, since startFragsInit adds pages to mAdapter straight
		// away.
		photoItems = ((PhotoGalleryActivity)getActivity()).getPhotoItems();
		startFragsInit();

        return rootView;
    }
	
	
	private void startFragsInit() {
		
		ParallaxFrag frag;
		Bundle bundle;
		
		
		for (PhotoGalItem item : photoItems) {
			
			frag = new ParallaxFrag();
			bundle = new Bundle();
			bundle.putString("albumImage", "");
			bundle.putString("desc", item.getDescription());
			bundle.putString("photoId", item.getPhotoId());
			bundle.putString("locArr", item.getCoords());
			bundle.putString("title", item.getTitle());
			bundle.putString("cityId", item.getCityId());
			// The city name comes from the activity's launch intent, under its "bundle" extra, not
			// from the photo item.
			bundle.putString("cityName", getActivity().getIntent().getBundleExtra("bundle").getString("cityName"));
			frag.setArguments(bundle);
			mAdapter.add(frag);
		}
		
		final int pos = getArguments().getInt("pos");
		
		// Posted so that the jump to pos runs after the pager has taken in the newly added pages.
		mPager.post(new Runnable() {
			
			@Override
			public void run() {
				mPager.setCurrentItem(pos);
			}
		});
		
		// Each page already carries its data in its own bundle, so the list taken from the
		// activity is emptied once the pages exist.
		photoItems.clear();
	}

}
