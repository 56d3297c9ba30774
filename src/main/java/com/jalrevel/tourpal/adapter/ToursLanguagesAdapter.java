/*
 * Lists tour languages with checkboxes and also serves as the list's click listener. setList
 * supplies the selection items. A click changes an item's flag, mirrors it into the saved tour
 * languages in Preferences, marks the hosting selection activity as changed and redraws the list.
 */
package com.jalrevel.tourpal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.SelectionListActivity;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.BaseActivityAdapter;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.model.SelectionItem;
import com.jalrevel.tourpal.utils.TextsUtils;

import java.util.ArrayList;

public class ToursLanguagesAdapter extends BaseActivityAdapter implements AdapterView.OnItemClickListener {

    private ArrayList<SelectionItem> items;
    private SelectionListActivity mActivity;

    public ToursLanguagesAdapter(Activity context) {
        super(context);

        // The cast requires the host to be a SelectionListActivity; any other activity throws
        // ClassCastException here.
        this.mActivity = (SelectionListActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated for every position, and convertView is never reused.
        View view = inflater.inflate(R.layout.language_list_item, null);

        SelectionItem languageItem = this.items.get(position);

        setupItem(view, languageItem);

        return view;
    }

    private void setupItem(View view, SelectionItem languageItem) {

        TextView textView = (TextView) view.findViewById(R.id.LanguageTextView);
        CheckBox cb = (CheckBox) view.findViewById(R.id.IsChecked);

        TextsUtils.setText(textView, languageItem.name);

        cb.setChecked(languageItem.isSelected);
    }

    public void setList(ArrayList<SelectionItem> list) {

        items = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

        SelectionItem languageItem = (SelectionItem) parent.getAdapter().getItem(position);
        // Any language whose name contains "english", in any letter case, can't be unchecked: a
        // click always selects it and adds it again.
        if (languageItem.name.toLowerCase().contains("english")) {
            languageItem.isSelected = true;
            Preferences.getInstance().addTourLanguage(languageItem.name);
        } else {
            // Other languages toggle, and the stored set follows the new state.
            languageItem.isSelected = !languageItem.isSelected;
            if (languageItem.isSelected)
                Preferences.getInstance().addTourLanguage(languageItem.name);
            else
                Preferences.getInstance().removeTourLanguage(languageItem.name);
        }

        mActivity.setTourLangChanged(true);
        notifyDataSetChanged();
        AnalyticsManager.getInstance().trace("Setting", "Setting_Tour_Language", "TourPal_Android");
    }

    @Override
    public int getCount() {
        // Until setList runs, the list reads as empty rather than failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

}
