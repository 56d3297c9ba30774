/*
 * Fills an adapter-backed list of City rows, each with a circular image, the localized name and a
 * tour count, using a right-to-left row layout when Preferences reports RTL. Row views are reused
 * through convertView, with a ViewHolder stored in the view's tag so the child views are looked up
 * only when a row is first inflated.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.List;

public class PopularCitiesListAdapter extends ArrayAdapter<City> {
	private static class ViewHolder {

		ImageView img;
		TypefaceTextView name;
		TypefaceTextView details;
	}

	public PopularCitiesListAdapter(Context context, List<City> items) {
		super(context, R.layout.listitem_popular_cities, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is chosen only for a newly inflated row; reused rows keep the direction they
		// were built with.
		if (convertView == null) {
			if(Preferences.getInstance().isRTL()){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_popular_cities_rtl, null, false);
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_popular_cities, null, false);
			}

			ViewHolder vho = new ViewHolder();

			vho.img = (ImageView) convertView.findViewById(R.id.li_poi_image);
			vho.name = (TypefaceTextView) convertView.findViewById(R.id.li_popcity_name);
			vho.details = (TypefaceTextView) convertView.findViewById(R.id.li_popcity_details);

			convertView.setTag(vho);
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		City city = getItem(position);

		ImageManager.displayImageInCircleGlass(vh.img, city.img_small_url);
		vh.name.setText(city.name_localized);
		// Counts only city.tours, followed by a space and the lower-cased R.string.tour text, for
		// example 3 and then that word.
		vh.details.setText(city.tours.size() + " " + getContext().getResources().getString(R.string.tour).toLowerCase());

		return convertView;
	}

}
