/*
 * Shows a venue's Foursquare tips in a RecyclerView, one card per tip with the author's photo,
 * text, like count and creation date. The tips come from the venue's first tip group and are
 * copied once at construction. Profile images are fetched through Universal Image Loader with
 * options set up in the same constructor.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.foursquareapi.model.Venue;
import com.ralrarix.foursquareapi.model.VenueTips;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalrevel.tourpal.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VenueTipsAdapter extends RecyclerView.Adapter<VenueTipsAdapter.TipsViewHolder> {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private Venue mVenue;

	private ArrayList<VenueTips.Group.Item> itemList;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * The venue must have tips with at least one group, since get(0) throws on an empty group
	 * list. The image options subsample by an integer factor, decode as RGB_565 and cache on disk.
	 */
	public VenueTipsAdapter(Context context, Venue venue) {

		mContext = context;
		mVenue = venue;

		layoutInflater = LayoutInflater.from(mContext);

		//list of items of the venue
		itemList = new ArrayList<>(((VenueTips.Group) venue.getTips().getGroups().get(0)).getItems());

		//Init UIL
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true).build();

		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with a default configuration built from
		// this adapter's context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

	}

	@Override
	public TipsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.venue_tips_layout, parent, false);

		return new TipsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(TipsViewHolder holder, int pos) {

		// get icon size from the image dimens
		int imgSize = (int) mContext.getResources().getDimension(R.dimen.tipProfileDimen);

		// Stays null when the author, photo, prefix or suffix is missing, and that null is handed
		// to the loader as is.
		String url = null;
		//get profile picture url
		if (itemList.get(pos).getUser() != null && itemList.get(pos).getUser().getPhoto() != null) {
			if (itemList.get(pos).getUser().getPhoto().getPrefix() != null
					&& itemList.get(pos).getUser().getPhoto().getSuffix() != null) {
				String prefix = itemList.get(pos).getUser().getPhoto().getPrefix();
				String suffix = itemList.get(pos).getUser().getPhoto().getSuffix();

				// The size goes between prefix and suffix, so a 100 px dimension gives prefix +
				// "100" + suffix. The size comes from the dimension resource, truncated to whole
				// pixels.
				url = prefix + imgSize + suffix;
			}
		}

		//Get tip text
		String tipsInfo = itemList.get(pos).getText();

		//get likes count
		String likeCount = itemList.get(pos).getLikes().getCount();

		//Get the time created
		String date = epoch2DateString(Long.parseLong(itemList.get(pos).getCreatedAt()), "MMM d yyyy");

		//set the views
		imageLoader.displayImage(url, holder.imgProfile, options);
		holder.txtTipInfo.setText(tipsInfo);
		holder.txtDate.setText(date);
		holder.txtLikesCount.setText(likeCount);
	}

	/**
	 * createdAt holds seconds since the epoch, and Long.parseLong throws on non-numeric text.
	 * Multiplying by 1000 gives the milliseconds Date expects, so 86400 becomes 2 January 1970 at
	 * midnight UTC, shown in the device's default time zone and locale.
	 */
	private String epoch2DateString(long epochSeconds, String formatString) {
		Date updatedate = new Date(epochSeconds * 1000);
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(updatedate);
	}

	@Override
	public int getItemCount() {
		// The count is fixed at construction because the list is never refreshed from the venue.
		return itemList.size();
	}

	/**
	 * Class to hold the view and avoid constant initialization in the adapter
	 */
	static class TipsViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Views are looked up once per created holder, so binding only sets values.
		 */
		private CircleImageView imgProfile;
		private TextView txtTipInfo;
		private TextView txtLikesCount;
		private TextView txtDate;

		TipsViewHolder(View v) {
			super(v);

			imgProfile = (CircleImageView)v.findViewById(R.id.imgProfile);
			txtTipInfo = (TextView)v.findViewById(R.id.txtTipInfo);
			txtLikesCount = (TextView)v.findViewById(R.id.txtLikesCount);
			txtDate = (TextView)v.findViewById(R.id.txtDate);

		}
	}

}
