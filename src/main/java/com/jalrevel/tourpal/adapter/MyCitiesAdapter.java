package com.jalrevel.tourpal.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.DownloadCitiesList;
import com.jalrevel.tourpal.base.DownloadCity;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.interfaces.IAdapterUpdater;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.utils.TextsUtils;

import java.util.ArrayList;

/**
 * mHandler, mUpdates and mSeekBar are static. The most recently constructed adapter receives every
 * download update.
 */
public class MyCitiesAdapter extends BaseAdapter implements IAdapterUpdater {
	private static final int UPDATE_STATE = 1;
	private static final int UPDATE_PROGRESS = 2;
	private static final int CITY_DOWNLOADED = 3;
	private static IAdapterUpdater mUpdates;
	/**
	 * Progress bar of the downloading row. Progress messages only move this bar.
	 */
	private static ProgressBar mSeekBar = null;

	private LayoutInflater mInflater;
	private Activity mContext;
	private int mItemLayoutId;
	private ArrayList<DownloadCity> mData;
	private DownloadHandler downloadHandler;
	private View cardView;

	public MyCitiesAdapter(LayoutInflater inflater, Activity context, Fragment fragment, View cardView) {
		this.mContext = context;
		this.mInflater = inflater;
		try {
			// If the fragment does not implement DownloadHandler, the cast fails and is caught.
			// downloadHandler stays null and setCityId is skipped.
			downloadHandler = (DownloadHandler) fragment;
		} catch(Exception e) {
			e.printStackTrace();
		}

		this.cardView = cardView;
		init();
	}

	@Override
	public void updateAdapter() {
		// Refreshes through mHandler, so notifyDataSetChanged runs on the handler's thread
		// whatever thread calls this.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public interface DownloadHandler {
		void setCityId(String cityId);
	}

	private void init() {

		if (Preferences.getInstance().isRTL()) {
			mItemLayoutId = R.layout.listitem_downloaded_cities_rtl;
		} else {
			mItemLayoutId = R.layout.listitem_downloaded_cities;
		}
		DownloadCitiesList downloadCities = ContentManager.getDownloadCitiesList();
		SetData(downloadCities.getDownloadCites());
		mUpdates = this;
	}

	private synchronized void SetData(ArrayList<DownloadCity> downloadCites) {
		mData = downloadCites;
		notifyDataSetChanged();
	}

	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// arg2 carries the message kind and arg1 the progress percent.
			switch (msg.arg2) {

			case UPDATE_STATE:
				mUpdates.updateAdapter();
				break;

			case UPDATE_PROGRESS:
				updateProgress(msg.arg1);
				break;

			case CITY_DOWNLOADED:
				// Hides the finished bar and drops the reference. Progress messages are ignored
				// until setupView assigns a new bar.
				if (mSeekBar != null) {
					mSeekBar.setVisibility(View.GONE);
					mSeekBar = null;
				}
				mUpdates.updateAdapter();
				break;
			default:
				break;
			}
		}

		private void updateProgress(int progress) {
			if (mSeekBar != null) {
				mSeekBar.setProgress(progress);
				mUpdates.updateAdapter();
			}
		}
	};

	private class DownloadCityCallBack implements DownloadCity.IDownloadCity {
		@Override
		public void onDownloadCityStateChange(DownloadCity downloadCity, int newState) {
			Message msg = new Message();
			// state 3 = download finished
			if (newState == 3) {
				downloadCity.setDownloadCityCallBack(null);
				msg.arg2 = CITY_DOWNLOADED;

			} else {
				msg.arg2 = UPDATE_STATE;
			}
			mHandler.sendMessage(msg);

		}

		@Override
		public void onProcessPrecentChange(int newPrecent) {
			Message msg = new Message();
			msg.arg1 = newPrecent;
			msg.arg2 = UPDATE_PROGRESS;
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int index) {
		return mData == null ? null : mData.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		// Inflates a new row on every call and ignores convertView, hence the lint suppression.
		View view = mInflater.inflate(mItemLayoutId, null);
		setupView(view, mData.get(index));
		return view;
	}

	@SuppressLint("SetTextI18n")
	private void setupView(final View convertView, final DownloadCity downloadCity) {
		ImageView imageView = (ImageView) convertView.findViewById(R.id.li_downloaditem_image);
		ImageView stateimg = (ImageView) convertView.findViewById(R.id.li_downloaditem_state_img);
		ImageManager.displayImageInCircleGlass(imageView, downloadCity.getCityImage());
		TextsUtils.setText((TextView) convertView.findViewById(R.id.li_downloaditem_name), downloadCity.getCityName());
		TextsUtils.setText((TextView) convertView.findViewById(R.id.li_downloaditem_details), downloadCity.getToursNum()
				+ " " + mContext.getString(R.string.tours));
		int state = 0;

		// Each bound row points the shared bar at its own bar while it is set up; afterwards it
		// goes back to the downloading row's bar.
		ProgressBar downloadingBar = mSeekBar;
		mSeekBar = (ProgressBar) convertView.findViewById(R.id.li_downloaditem_prgbar);

		switch (downloadCity.getState()) {
			case 1: // waiting
				downloadCity.setDownloadCityCallBack(new DownloadCityCallBack());
				stateimg.setImageResource(R.drawable.icon_waiting_for_download);
				state = R.string.state_waiting;
				mSeekBar.setVisibility(View.INVISIBLE);
				break;
			case 2: // downloading
				state = R.string.state_downloading;
				downloadCity.setDownloadCityCallBack(new DownloadCityCallBack());
				stateimg.setImageResource(R.drawable.icon_downloading);
				mSeekBar.setVisibility(View.VISIBLE);
				downloadingBar = mSeekBar;
				cardView.setVisibility(View.VISIBLE);
				mSeekBar.setFocusable(false);

				// Seeds a bar still at 0 with the last known percent, so a freshly inflated row
				// does not start empty.
				if (mSeekBar.getProgress() == 0) {
					mSeekBar.setProgress(downloadCity.getPrevPrecent());
				}
				if (downloadHandler != null) {
					downloadHandler.setCityId(downloadCity.getCityId());
				}
				break;
			case 3: // done
				mSeekBar.setVisibility(View.GONE);
				cardView.setVisibility(View.GONE);
				stateimg.setImageResource(R.drawable.icon_downloaded);
				state = R.string.state_downloaded;
				break;
			default:
				break;
		}
		mSeekBar = downloadingBar;

		// Unknown states leave state at 0, and the status text is hidden.
		if (state == 0) {
			convertView.findViewById(R.id.li_downloaditem_download_state).setVisibility(View.GONE);
		} else {
			String content = "";
			// The suffix appears only below 100%, e.g. ": <content> - 40%".
			if (downloadCity.getDownloadContent() != null && downloadCity.getPrevPrecent() < 100)
				content = ": " + downloadCity.getDownloadContent() + " - " + downloadCity.getPrevPrecent() + "%";

			((TextView) convertView.findViewById(R.id.li_downloaditem_download_state)).setText(mContext.getResources()
					.getString(state) + content);
		}

		convertView.setTag(downloadCity);
	}

	/**
	 * Both add and remove replace the whole list and refresh.
	 */
	public void onDownloadCityAdded(ArrayList<DownloadCity> updatedList, DownloadCity add) {
		SetData(updatedList);
	}

	public void onDownloadCityRemoveded(ArrayList<DownloadCity> updatedList) {
		SetData(updatedList);
	}
}
