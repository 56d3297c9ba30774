/*
 * Shows sorting choices as rows with a name and a checkbox, and as the list's item-click listener
 * marks the tapped choice selected, clears the previously tracked one and saves the tapped id as
 * the sort preference. setList must be called before rows are drawn. mCurrentSortingType tracks
 * the previously selected item; it is set while rows are drawn or, failing that, by a scan of the
 * list in onItemClick.
 */
package com.jalrevel.tourpal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.BaseActivityAdapter;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.model.SelectionItem;
import com.jalrevel.tourpal.utils.TextsUtils;

import java.util.ArrayList;

public class SortingOptionsAdapter extends BaseActivityAdapter implements AdapterView.OnItemClickListener{

	private SelectionItem mCurrentSortingType;
	private ArrayList<SelectionItem> items;
	
	public SortingOptionsAdapter(Activity context) {
		super(context);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.language_list_item, null);

    	// Needs setList to have been called, since items is read without a null check here.
    	SelectionItem languageItem = items.get(position);
		
		setupItem(view, languageItem);
		
		return view;
	}
	
	private void setupItem(View view, SelectionItem languageItem){
		TextView textView = (TextView) view.findViewById(R.id.LanguageTextView);
		CheckBox cb = (CheckBox) view.findViewById(R.id.IsChecked);

		TextsUtils.setText(textView , languageItem.name);
		cb.setChecked(languageItem.isSelected);
		
		// Drawing a row has a side effect: any selected row becomes the current sorting type.
		if(languageItem.isSelected){
			mCurrentSortingType = languageItem;
		}
	}
	
	public void setList(ArrayList<SelectionItem> list){
		items = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		SelectionItem sortingtype = (SelectionItem) parent.getAdapter().getItem(position);
		// If no selected row has been drawn yet, the selected item is looked up in the list.
		if(mCurrentSortingType == null && items != null){
			for(SelectionItem item : items){
				if(item.isSelected){
					mCurrentSortingType = item;
					break;
				}
			}
		}
		
		if(mCurrentSortingType != null){			
			// Tapping the current choice keeps it selected; tapping another clears the old one, so
			// with A current, tapping B sets A false and then B true.
			mCurrentSortingType.isSelected = (sortingtype == mCurrentSortingType);
		}

		sortingtype.isSelected = true;
		
		String id = sortingtype.id;
		
		Preferences.getInstance().setSortByPreference(id);
				
		// The redraw updates the checkboxes and, through setupItem, makes the newly selected item
		// the current sorting type.
		notifyDataSetChanged();
		
		
		// Records the chosen option's name for analytics after the preference is saved.
		AnalyticsManager.getInstance().trace("Sort_View", String.format("Sort_Loaded %s", sortingtype.name),
				"TourPal_Android");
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
		return 0;
	}

}
