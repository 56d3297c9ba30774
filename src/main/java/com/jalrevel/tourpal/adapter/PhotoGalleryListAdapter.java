package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.PhotoGalleryActivity;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.fragments.PhotoPagerFrag;
import com.jalrevel.tourpal.models.PhotoGalItem;

import java.util.ArrayList;

public class PhotoGalleryListAdapter extends BaseAdapter {

	/**
	 * Longer texts are cut to their first 10 chars plus "...>". For example, a 15-char title shows
	 * 10 chars and then "...>".
	 */
	private static final int MAX_TEXT_LEN = 10;
	private ArrayList mData;
	private Context mContext;
	private LayoutInflater inflater;

	private static class ViewHolder {
		ImageView imgGallery;
		TextView txtTitleGallery;
		TextView txtDescGallery;
	}

	public PhotoGalleryListAdapter(Context ctx, ArrayList newData) {
		mData = newData;
		mContext = ctx;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is simply the list position.
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.photo_list_items, null, false);
			holder = new ViewHolder();

			holder.imgGallery = (ImageView) v.findViewById(R.id.imgGallery);
			holder.imgGallery = (ImageView) v.findViewById(R.id.imgGallery);
			holder.txtTitleGallery = (TextView) v.findViewById(R.id.txtTitleGallery);
			holder.txtDescGallery = (TextView) v.findViewById(R.id.txtDescGallery);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		final PhotoGalItem item = (PhotoGalItem) mData.get(pos);
		holder.imgGallery.setImageBitmap(item.getImage());

		String title = item.getTitle();
		String desc = item.getDescription();

		if (title != null && title.length() > MAX_TEXT_LEN) { title = title.substring(0, MAX_TEXT_LEN) + "...>"; }
		if (desc != null && desc.length() > MAX_TEXT_LEN) { desc = desc.substring(0, MAX_TEXT_LEN) + "...>"; }

		holder.txtTitleGallery.setText(title);
		holder.txtDescGallery.setText(desc);

		// Gravity is set on every bind because a recycled row may hold the other direction.
		if (Preferences.getInstance().isRTL()) {
			holder.txtDescGallery.setGravity(Gravity.END);
		} else {
			holder.txtDescGallery.setGravity(Gravity.START);
		}
		holder.txtDescGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toast shows the full, untruncated description. A null or empty description
				// shows nothing.
				String string = item.getDescription();
				if (string != null && !string.equals("")) {
					showToast(string);
				}
			}
		});

		holder.imgGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				PhotoPagerFrag frag = new PhotoPagerFrag();
				Bundle b = new Bundle();
				// Passes the tapped position to the pager. mContext must be a
				// PhotoGalleryActivity, or the cast below throws.
				b.putInt("pos", pos);
				frag.setArguments(b);
				((PhotoGalleryActivity) mContext)
						.replaceFragment(frag, true, "");
			}
		});

		return v;
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
