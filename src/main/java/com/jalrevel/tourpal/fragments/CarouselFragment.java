/*
 * Pages through every photo of one city in a ViewPager with a cube transition. It adds one
 * CarouselFragContent per database photo to a ParallaxAdapter. The edit button passes the current
 * page's argument bundle to the host's startPhotoAct, so the host must be a PhotoGalleryActivity.
 */
package com.jalrevel.tourpal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.PhotoGalleryActivity;
import com.jalrevel.tourpal.adapter.ParallaxAdapter;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.Photos;

import java.util.List;

public class CarouselFragment extends Fragment 
{
	private ParallaxAdapter mAdapter;
	private ViewPager mPager;
	
    public CarouselFragment() {
        // Required empty public constructor
    }
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_carousel, container, false);
		mPager = (ViewPager)rootView.findViewById(R.id.pager);
		Button btnEdit = (Button)rootView.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Gets the fragment at the current pager index from the adapter and forwards its
				// arguments; other fragment types are ignored.
				int pos = mPager.getCurrentItem();
				Fragment f = mAdapter.getItem(pos);
				if(f!=null&&f instanceof CarouselFragContent){
					CarouselFragContent afc = (CarouselFragContent) f;
					Bundle b = afc.getArguments();
					((PhotoGalleryActivity)getActivity()).startPhotoAct(b);
				}
			}
		});
		mPager.setPageTransformer(true, new CubeOutTransformer());
		// The adapter uses the activity's fragment manager, not this fragment's child manager.
		mAdapter = new ParallaxAdapter(getActivity().getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		// Pages are added after setAdapter, so they go into the adapter the pager already shows.
		initPhotos();
		return rootView;
	}
    
    private void initPhotos() {
		// "cityId" is a required argument; a missing bundle would throw here.
		String cityId=getArguments().getString("cityId");
		
		List<Photos> photos = PhotoDbManager.getInstance().getPhotosByCityId(cityId);
		// A null result leaves the pager with no pages.
		if(photos!=null){
			for(Photos ph : photos){
				String desc = ph.getDescr();
				Bundle bundle = new Bundle();
				// The keys match those CarouselFragContent reads (photoId, title, desc); the rest
				// travel with the bundle to the edit screen.
				bundle.putString("albumImage","");
				bundle.putString("desc",desc);
				bundle.putString("photoId",ph.getPhotoId());
				bundle.putString("locArr",ph.getCoords());
				bundle.putString("cityName",ph.getCityName());
				bundle.putString("title",ph.getTitle());
				bundle.putString("cityId",ph.getCityId());
				CarouselFragContent f= new CarouselFragContent();
				f.setArguments(bundle);
				mAdapter.add(f);
			}
        }

	}

}
