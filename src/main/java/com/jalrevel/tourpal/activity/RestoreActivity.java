/*
 * Asks ContentManager to restore purchases while a loading view is shown, then fills a list of
 * restorable cities from the response. The callback's parseInputStream reads the stream with Gson
 * into CityRestoreListResponse. onTaskDone then hides the loading view and shows either the list
 * or a no-tours message. Home and back both just finish.
 */
package com.jalrevel.tourpal.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.RestoreCitiesAdapter;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.TaskCallBack;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.responses.CityRestoreListResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class RestoreActivity extends BaseActivity {
	ListView restorableItemsList;
	/**
	 * Created empty in onCreate and filled only when the restore callback receives a parsed
	 * response.
	 */
	RestoreCitiesAdapter mRestorableCitiesList;
	RelativeLayout pb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore);
		restorableItemsList = (ListView) findViewById(R.id.list_restore) ;
		pb =(RelativeLayout)findViewById(R.id.restore_loading_page);
		mRestorableCitiesList = new RestoreCitiesAdapter(this);
		restorableItemsList.setAdapter(mRestorableCitiesList);
		pb.setVisibility(View.VISIBLE);
		// restoreCb is a field initializer, so it already exists when onCreate passes it here.
		ContentManager.restorePurchase(restoreCb);
	}

	private TaskCallBack restoreCb = new TaskCallBack() {
		@Override
		public void onTaskDone(int HttpStatus, Object result) throws Exception {
			findViewById(R.id.restore_loading_page).setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			// Any other result, including null, shows the no-tours message.
			if (result instanceof CityRestoreListResponse) {
				CityRestoreListResponse cities = (CityRestoreListResponse)result;
				mRestorableCitiesList.addItems(cities.response);
				mRestorableCitiesList.notifyDataSetChanged();
				// A zero-length response keeps the list hidden and shows the no-tours message
				// instead.
				if(cities.response.size() == 0){
					findViewById(R.id.NoToursInList).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.list_restore).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.NoToursInList).setVisibility(View.VISIBLE);
			}
		}
		@Override
		public Object parseInputStream(InputStream inputStream) throws Exception {
			Gson g = new Gson();
			Reader r = new InputStreamReader(inputStream);

			CityRestoreListResponse cityList = g.fromJson(r, CityRestoreListResponse.class);
			// The parsed object is post-processed before it is returned.
			cityList.FixReferencesAfterGsonParsing();

			return cityList;
		}
		@Override
		public void errorDuringCommunication(Exception ex) {
		}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
