/*
 * Shows a city's photos as a grid or a list, chosen by the "type" argument, loading them through
 * PhotoDbManager. onCreateView inflates the matching layout and fixes the city id. onResume then
 * either rebinds a list it already holds or calls initPhotoData, which reads the photos and their
 * bitmaps on a worker thread and attaches the adapter back on the UI thread. The loaded list is
 * also handed to PhotoGalleryActivity, where other screens can read it. onSaveInstanceState keeps
 * the city id, so a recreated fragment reloads the same city.
 */
package com.jalrevel.tourpal.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.PhotoGalleryActivity;
import com.jalrevel.tourpal.adapter.PhotoGalleryListAdapter;
import com.jalrevel.tourpal.adapter.PhotoGalleryTableAdapter;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.PhotoGalItem;
import com.jalrevel.tourpal.models.Photos;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo Gallery fragment showing the photos of a city as a table or a list.
 */
public class PhotoGalleryFrag extends Fragment {
	
	private GridView gridView;
	private PhotoGalleryTableAdapter tableAdapter;
	private PhotoGalleryListAdapter listAdapter;
	/**
	 * Null until the first load finishes. A non-empty value lets onResume rebind without another
	 * database read.
	 */
	private ArrayList<PhotoGalItem> photoItems;
	private String cityId, viewType;
	private ListView listGal;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = null;
		
		// A missing type means the grid, and any type other than "list" or "cover" also gets the
		// grid layout below.
		viewType = getArguments().getString("type");
		if (viewType == null) {
			viewType = "table";
		}
		
		if (viewType.equals("table")) {
			rootView = inflater.inflate(R.layout.fragment_tablegallery, container, false);
			gridView = (GridView) rootView.findViewById(R.id.gridView);
		} else if(viewType.equals("list")) {
			rootView = inflater.inflate(R.layout.fragment_listgallery, container, false);
			listGal = (ListView) rootView.findViewById(R.id.listGal);
		} else if(viewType.equals("cover")) {
			
		} else {
			rootView = inflater.inflate(R.layout.fragment_tablegallery, container, false);
			gridView = (GridView) rootView.findViewById(R.id.gridView);
		}
		
		// Saved state takes priority over the arguments, so a recreated fragment keeps the city it
		// last showed.
		if (savedInstanceState != null) {
			
			cityId = savedInstanceState.getString("cityId");
			
		} else {
		
			cityId = getArguments().getString("cityId");
			
		}
		
		
		return rootView;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// An empty list counts as no list and starts a fresh load, so a city with no photos is
		// queried again on every resume.
		if (photoItems != null && !photoItems.isEmpty()) {
			
			if (viewType.equals("table")) {
				tableAdapter = new PhotoGalleryTableAdapter(getActivity(), R.layout.photo_table_items, photoItems);
				gridView.setAdapter(tableAdapter);
			} else if (viewType.equals("list")) {
				listAdapter = new PhotoGalleryListAdapter(getActivity(), photoItems);
				listGal.setAdapter(listAdapter);
			} else if (!viewType.equals("cover")) {
				tableAdapter = new PhotoGalleryTableAdapter(getActivity(), R.layout.photo_table_items, photoItems);
				gridView.setAdapter(tableAdapter);
			}
			
		} else {
			
			initPhotoData();
			
		}
				
	}
	
	/**
	 * Photos whose bitmap comes back null are skipped, so three database rows with one missing
	 * image give two items. The result is an empty list when nothing is found, never null.
	 */
	private ArrayList<PhotoGalItem> getPhotosData() {
		
		List<Photos> photos = PhotoDbManager.getInstance().getPhotosByCityId(cityId);
		ArrayList<PhotoGalItem> photoItems = new ArrayList<>();
		
		Bitmap bitmap = null;
		if (photos != null) {
			for (Photos ph : photos) {
				bitmap = PhotoDbManager.getInstance().getBitmap(ph);
				if(bitmap != null) {
					PhotoGalItem item = new PhotoGalItem(bitmap);
					item.setTitle(ph.getTitle());
					item.setDescription(ph.getDescr());
					item.setCityId(ph.getCityId());
					item.setCoords(ph.getCoords());
					item.setPhotoId(ph.getPhotoId());
					photoItems.add(item);
				}
			}
		}
		
		return photoItems;
		
	}
	
	private void initPhotoData() {
		
		// Captured before the thread starts, so the worker thread uses this fixed reference
		// instead of calling getActivity off the UI thread.
		final FragmentActivity activity = getActivity();
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Runs off the UI thread because the bitmap of each photo is read from the
				// database.
				photoItems = getPhotosData();
				
				if (viewType.equals("table")) {
					tableAdapter = new PhotoGalleryTableAdapter(activity, R.layout.photo_table_items, photoItems);
				} else if (viewType.equals("list")) {
					listAdapter = new PhotoGalleryListAdapter(activity, photoItems);
				}
				
				((PhotoGalleryActivity)activity).setPhotoItems(photoItems);
				
				
				if (photoItems != null) {
					// Views may only be touched on the UI thread, so the adapter built above is
					// attached here. Only the "table" and "list" types get an adapter in this
					// path.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (viewType.equals("table")) {
								gridView.setAdapter(tableAdapter);
							} else if (viewType.equals("list")){
								listGal.setAdapter(listAdapter);
							}
							
						}
					});
					
				}
				
			}
		});
		t.start();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Read back in onCreateView when the fragment is recreated.
		outState.putString("cityId", cityId);
		
	}		
	
	

}
