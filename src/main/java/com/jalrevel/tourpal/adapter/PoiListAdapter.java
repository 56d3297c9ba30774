/*
 * Shows points of interest in a list, each row with a circular image and a title. Ad entries get
 * sponsored and discount labels, while plain venues hide them. The row layout is picked by the
 * right-to-left setting when a row is first inflated, and recycled rows reuse the holder kept in
 * their tag.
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
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.models.VenuePoi;
import com.jalrevel.tourpal.utils.SpecLogger;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.List;

public class PoiListAdapter extends ArrayAdapter<Poi> {
	private Context mContext;

	public PoiListAdapter(Context context, List<Poi> items) {
		super(context, R.layout.listitem_poiitem, items);
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vho;

		if (convertView == null) {
			// The direction check runs only on inflation, so a recycled row keeps the layout it
			// was created with.
			if (Preferences.getInstance().isRTL())
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_poiitem_rtl, null, false);
			else
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_poiitem, null, false);

			vho = new ViewHolder();
			vho.img = (ImageView) convertView.findViewById(R.id.li_poiitem_img);
			vho.name = (TypefaceTextView) convertView.findViewById(R.id.li_poiitem_name);
			vho.txtSpons = (TypefaceTextView) convertView.findViewById(R.id.txtSpons);
			vho.txtDisc = (TypefaceTextView) convertView.findViewById(R.id.txtDisc);
			convertView.setTag(vho);

		} else {
			vho = (ViewHolder) convertView.getTag();
		}

		Poi poi = getItem(position);

		// Label visibility is reset on each bind because a recycled row may have shown the other
		// kind of entry. A Poi of any other type keeps the labels the row had before.
		if (poi instanceof VenuePoi) {
			vho.txtSpons.setVisibility(View.GONE);
			vho.txtDisc.setVisibility(View.GONE);
		} else if (poi instanceof AdPoi) {
			vho.txtSpons.setVisibility(View.VISIBLE);
			vho.txtDisc.setVisibility(View.VISIBLE);

			vho.txtDisc.setText(((AdPoi) poi).getDiscountString());
		}

		// Logs the image URL on every bind, before the image is loaded into the circular view.
		SpecLogger.staticLog("img url: " + poi.getImageurl());

		ImageManager.displayImageInCircleFlat(vho.img, poi.getImageurl());
		vho.name.setText(poi.getTitle());
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TypefaceTextView name, txtDisc, txtSpons;
	}
}
