/*
 * Backs a dialog list in which each city name has a checkbox, and every box starts checked. The
 * checked array, indexed by list position, is the state the checkboxes write to. getView reads
 * that array back on every bind, so a recycled row shows the right state. itemList and mItems are
 * copies of the items taken at construction.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrevel.tourpal.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityListDialogAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private List<String> itemList;
    private CharSequence[] mItems;
    private boolean[] checked;

    public CityListDialogAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        this.mContext = context;

        this.itemList = new ArrayList<>(items);
        this.checked = new boolean[items.size()];
        // Every city begins selected; for three cities, checked becomes {true, true, true}.
        Arrays.fill(checked, true);

        int i = 0;
        mItems = new String[items.size()];
        for (String item : items) {
            mItems[i++] = item;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.citylist_dialog_item, null);

            holder = new ViewHolder();
            holder.txtView1 = (TextView) convertView.findViewById(R.id.txtView1);

            holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.chkBox1);
            convertView.setTag(holder);

            final ViewHolder viewHolder = holder;
            holder.checkBox1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    // recycled rows keep their listener, so use the currently bound position
                    checked[viewHolder.pos] = cb.isChecked();
                }
            });
        } else {
            // Reused rows carry their holder in the tag, so only first-time rows inflate a layout
            // and attach a listener.
            holder = (ViewHolder) convertView.getTag();
        }

        // Updating pos on every bind keeps the click listener, created once per row view, pointed
        // at the item the row now shows.
        holder.pos = position;
        holder.txtView1.setText(itemList.get(position));
        holder.checkBox1.setChecked(checked[position]);

        return convertView;
    }

    private class ViewHolder {
        TextView txtView1;
        CheckBox checkBox1;
        int pos;
    }
}
