/*
 * Lists cities the user can restore, each with an image, name, tour count and a restore button
 * that is hidden once every tour of the city is purchased. Tapping the button passes the city to
 * ContentManager.restoreCity and finishes the hosting activity. Rows are recycled through a Holder
 * kept in the view's tag, and the button's tag carries the row position so the single onClick can
 * find the city. Cities are appended with addItems.
 */
package com.jalrevel.tourpal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.BaseActivityAdapter;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.TextsUtils;

import java.util.ArrayList;
import java.util.List;

public class RestoreCitiesAdapter extends BaseActivityAdapter implements View.OnClickListener {
	
	ArrayList<City> items;
	
	private Activity mActivity;

	boolean isRtl;

	public RestoreCitiesAdapter(Activity context) {
		super(context);
		
		items = new ArrayList<City>();
		mActivity = context;
		// Read once here, so a later RTL change does not affect this adapter.
		isRtl = Preferences.getInstance().isRTL();
	}

	public void addItems(List<City> cities) {
		
		if (items == null) {
			items = new ArrayList<City>();
		}
		// Appends rather than replaces, so calling addItems twice with the same cities lists them
		// twice.
		items.addAll( cities);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

				
		if (convertView == null) {
			if(isRtl){
				convertView = inflater.inflate(R.layout.listitem_restore_rtl, null);
			} else {
				convertView = inflater.inflate(R.layout.listitem_restore, null);
			}

			Holder holder = new Holder();
			holder.mCityImg = (ImageView) convertView.findViewById(R.id.li_restore_img);
			holder.mCityName = (TextView) convertView.findViewById(R.id.li_restore_name);
			holder.mNumberOfTour = (TextView) convertView.findViewById(R.id.li_restore_details);
			holder.mDownloadTV = (TextView) convertView.findViewById(R.id.li_restore_button);

			holder.mDownloadTV.setOnClickListener(this);
			
			convertView.setTag(holder);
			
			
		}

		// getItem returns null when items is null, which fails this check and leaves the row
		// unfilled.
		if (getItem(position) instanceof City) {
			setupItem((Holder) convertView.getTag(), position);
		}
		
		
		return convertView;
	}
	
	
	private void setupItem(Holder holder, int position) {
		City city = (City) getItem(position);
		
		ImageManager.displayImageInCircleGlass(holder.mCityImg, city.img_small_url);
		
		TextsUtils.setText(holder.mCityName, city.name);		
		TextsUtils.setText(holder.mNumberOfTour, city.tours.size() + " " + mActivity.getString(R.string.tours));
		
		// The position is stored on every bind because a recycled button can move to another row.
		holder.mDownloadTV.setTag(position);
		
		if(IsAlreadyPurchased(city)){
			holder.mDownloadTV.setVisibility(View.GONE);
		}else{
			holder.mDownloadTV.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Returns false at the first tour ContentManager does not report as purchased; a city whose
	 * tours yield nothing to loop over counts as purchased and gets no button.
	 */
	private boolean IsAlreadyPurchased(City c){
		for (Tour t : ListUtils.nullSafeCollection(c.tours)) {
			if(!ContentManager.isTourPurchased(t.id)){
				return false;
			}			
		}
		return true;
	}

	
	private class Holder{
		
        public TextView mCityName;
        public ImageView mCityImg;
        public TextView mNumberOfTour;
        public TextView mDownloadTV;
	}


	@Override
	public void onClick(View v) {
		
		// The tag is the position set in setupItem for this button.
		int position = (Integer)(Integer) v.getTag();
		City city = (City)getItem(position);
		ContentManager.restoreCity(city);
		// The button is hidden before the activity finishes.
		v.setVisibility(View.GONE);
        mActivity.finish();
	}
}
