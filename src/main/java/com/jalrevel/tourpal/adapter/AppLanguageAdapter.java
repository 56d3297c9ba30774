/*
 * Backs a language picker in which each row shows a SelectionItem's name and a checkbox for its
 * isSelected flag. A click stores the clicked item's id as the application language in Preferences
 * and moves the selected flag to the clicked item. It then traces an analytics event, redraws the
 * list and calls the optional Ticker. Drawing and clicking share mCurrentAppLanguage: drawing a
 * selected row sets it, and the click handler uses it to know which item's flag to clear.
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
import com.jalrevel.tourpal.interfaces.Ticker;
import com.jalrevel.tourpal.model.SelectionItem;
import com.jalrevel.tourpal.utils.TextsUtils;

import java.util.ArrayList;

public class AppLanguageAdapter extends BaseActivityAdapter implements AdapterView.OnItemClickListener {

    private ArrayList<SelectionItem> items = new ArrayList<>();
    private SelectionItem mCurrentAppLanguage;

    private Ticker ticker;

    public AppLanguageAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = inflater.inflate( R.layout.language_list_item, null);
        SelectionItem languageItem = items.get(position);
        setupItem(view, languageItem);
        return view;
    }

    private void setupItem(View view, SelectionItem languageItem) {
        TextView textView = (TextView)view.findViewById(R.id.LanguageTextView);
        CheckBox cb = (CheckBox)view.findViewById(R.id.IsChecked);

        TextsUtils.setText(textView, languageItem.name);
        cb.setChecked(languageItem.isSelected);

        // Drawing a row has a side effect: any selected row becomes the current language.
        if (languageItem.isSelected) {
            mCurrentAppLanguage = languageItem;
        }
    }

    @Override
    public int getCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so lookups such as onItemClick go by position instead.
        return 0;
    }

    /**
     * Appends rather than replaces, so calling this twice keeps the items from both lists.
     */
    public void setList(ArrayList<SelectionItem> list) {
        items.addAll(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectionItem languageItem = (SelectionItem) parent.getAdapter().getItem(position);
        // If no selected row has been drawn yet, the selected item is looked up in the list, and
        // failing that the clicked item is taken as the current one.
        if (null == mCurrentAppLanguage) {
            mCurrentAppLanguage = languageItem;
            for (SelectionItem item : items) {
                if (item.isSelected) {
                    mCurrentAppLanguage = item;
                    break;
                }
            }
        }

        // Trace: if English is current and Hebrew is clicked, English's flag becomes false here
        // and Hebrew's is set true below. If the current item is clicked again, its flag stays
        // true and no other flag changes.
        mCurrentAppLanguage.isSelected = languageItem == mCurrentAppLanguage;
        String name = languageItem.id;

        Preferences.getInstance().setApplicationLanguage(name);
        if(!mCurrentAppLanguage.isSelected) {
            languageItem.isSelected = true;
        }

        AnalyticsManager.getInstance().trace("Setting","Setting_Language_Changed","TourPal_Android");

        // The redraw runs setupItem on the newly selected row, which points mCurrentAppLanguage at
        // it before the next click.
        notifyDataSetChanged();

        if (ticker != null) {
            ticker.tick();
        }
    }

    public void setTicker(Ticker t) {
        ticker = t;
    }
}
