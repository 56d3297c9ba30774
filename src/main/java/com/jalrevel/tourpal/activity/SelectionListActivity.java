/*
 * Shows one selection list: app language, tour language or sorting options. The LIST_TYPE intent
 * extra picks the list and defaults to app language. Each case sets the title texts and builds a
 * matching adapter filled from Preferences, and that adapter also handles the ListView's clicks.
 * tick() reports an app language change at once with RESULT_APP_LANGUAGE_CHANGED. A tour language
 * change, flagged through setTourLangChanged, is reported as REQUEST_SET_TOURS_LANGUAGE when
 * leaving by home or back. Every path that reports a change also resets ContentManager's
 * preloading statuses to DEFAULT.
 */
package com.jalrevel.tourpal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.AppLanguageAdapter;
import com.jalrevel.tourpal.adapter.SortingOptionsAdapter;
import com.jalrevel.tourpal.adapter.ToursLanguagesAdapter;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.BaseActivityAdapter;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.enums.TaskStatus;
import com.jalrevel.tourpal.interfaces.Ticker;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.model.SelectionItem;
import com.jalrevel.tourpal.utils.TextsUtils;

import java.util.ArrayList;

public class SelectionListActivity extends BaseActivity implements Ticker {

	public static final String LIST_TYPE = "LIST_TYPE";

	/**
	 * Both values are passed to setResult as result codes.
	 */
	public static final int RESULT_APP_LANGUAGE_CHANGED = 10;
	public static final int REQUEST_SET_TOURS_LANGUAGE = 12;

	/**
	 * Values of the LIST_TYPE extra. Any other value returns from onCreate before the list gets an
	 * adapter.
	 */
	public static final int LIST_LANGUAGE_TYPE_APP = 1;
	public static final int LIST_LANGUAGE_TYPE_TOUR = 2;
	public static final int LIST_SORTING_OPTIONS = 4;

	/**
	 * Read only when leaving by home or back; until then no result is set for a tour language
	 * change.
	 */
	boolean tourLangChanged = false;

	public void setTourLangChanged(boolean tourLangChanged) {
		this.tourLangChanged = tourLangChanged;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_languages_list);
		int requestedListType = getIntent().getIntExtra(LIST_TYPE, LIST_LANGUAGE_TYPE_APP);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Filter");
		BaseActivityAdapter adapter;

		TextView title = (TextView) findViewById(R.id.selection_list_title);
		TextView subtitle = (TextView) findViewById(R.id.selection_list_subtitle);

		// Both lines give END under RTL and START otherwise.
		title.setGravity((Preferences.getInstance().isRTL()) ? Gravity.END : Gravity.START);
		subtitle.setGravity((!Preferences.getInstance().isRTL()) ? Gravity.START : Gravity.END);

		switch (requestedListType) {
			case LIST_LANGUAGE_TYPE_APP:

				TextsUtils.setText(title, getString(R.string.selection_list_change_app_lang_title));
				TextsUtils.setText(subtitle, getString(R.string.selection_list_change_app_lang_subtitle));
				ArrayList<SelectionItem> smallLanguages = Preferences.getInstance().getAppLanguagesList();
				// Only this adapter receives the ticker, so tick() can be reached only from the
				// app-language list.
				adapter = new AppLanguageAdapter(this);
				((AppLanguageAdapter) adapter).setTicker(this);
				((AppLanguageAdapter) adapter).setList(smallLanguages);
				break;

			case LIST_LANGUAGE_TYPE_TOUR:

				TextsUtils.setText(title, getString(R.string.selection_list_change_tour_lang_title));
				TextsUtils.setText(subtitle, getString(R.string.selection_list_change_tour_lang_subtitle));
				ArrayList<SelectionItem> languageTypesContent = Preferences.getInstance().getTourLanguagesList();
				adapter = new ToursLanguagesAdapter(this);
				((ToursLanguagesAdapter) adapter).setList(languageTypesContent);
				break;

			case LIST_SORTING_OPTIONS:

				// The sorting list sets an upper-cased title only; the subtitle keeps whatever the
				// layout holds.
				TextsUtils.setText(title, getString(R.string.ChangeSortingOptions).toUpperCase());

				ArrayList<SelectionItem> sortingOptions = Preferences.getInstance().getSortingOptionList();
				adapter = new SortingOptionsAdapter(this);
				((SortingOptionsAdapter) adapter).setList(sortingOptions);
				break;

			default:
				return;
		}

		ListView listview = (ListView) findViewById(R.id.selection_list_listview);
		// Each adapter built above must also implement OnItemClickListener, or this cast fails.
		listview.setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
		listview.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Home sets the result and, like back, resets the preloading statuses.
				if (tourLangChanged) {
					// setResult has to come before finish for the caller to receive the code.
					setResult(REQUEST_SET_TOURS_LANGUAGE);
					resetContentState();
				}
				finish();
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void error(Exception ex) {

	}

	private void resetContentState() {
		ContentManager.setPreloadingCitiesStatus(TaskStatus.DEFAULT);
		ContentManager.setPreloadingToursStatus(TaskStatus.DEFAULT);
	}

	@Override
	public void onBackPressed() {
		if (tourLangChanged) {
			setResult(REQUEST_SET_TOURS_LANGUAGE);
			resetContentState();
		}

		// super.onBackPressed finishes the activity after any result has been set.
		super.onBackPressed();
	}

	@Override
	public void tick() {
		logger.showLog("App lang changed, result set.");
		// result that Preference got changed.
		SelectionListActivity.this.setResult(RESULT_APP_LANGUAGE_CHANGED);
		// The activity stays open; the result set here is delivered once it finishes.
		resetContentState();
	}
}
