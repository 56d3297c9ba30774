package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.MySavesGroup;

import java.util.List;

/**
 * Uses the caller's group list directly. Changes to it need notifyDataSetChanged to show.
 */
public class MySavesExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<MySavesGroup> groups;

	// Constructor

	public MySavesExpandableListAdapter(List<MySavesGroup> groups, Context context) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public MySaves getChild(int groupPosition, int childPosition) {
		return (MySaves) groups.get(groupPosition).getChildren().get(childPosition);

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are always 0. hasStableIds returns false, so the list does not rely on them.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MySaves child = (MySaves) getChild(groupPosition, childPosition);

		// The layout direction is fixed when a row is inflated. A recycled row keeps its earlier
		// layout after an RTL change.
		if (convertView == null) {
			if (Preferences.getInstance().isRTL()) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_mysaves_rtl, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_mysaves, null);
			}
		}
		TextView name = (TextView) convertView.findViewById(R.id.li_mysaves_name);
		name.setText(child.title);
		TextView details = (TextView) convertView.findViewById(R.id.li_mysaves_details);
		details.setText(child.description);

		ImageView image = (ImageView) convertView.findViewById(R.id.li_mysaves_img);
		ImageManager.displayImageInCircleGlass(image, child.img_url);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildren().size();
	}

	@Override
	public MySavesGroup getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (Preferences.getInstance().isRTL()) {
				convertView = LayoutInflater.from(context).inflate(R.layout.explist_listitem_category_title_rtl, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.explist_listitem_category_title, null);
			}
		}
		MySavesGroup group = (MySavesGroup) getGroup(groupPosition);

		((TextView) convertView.findViewById(R.id.li_exp_list_title)).setText(group.getTitle());

		// Set on every bind because recycled group rows may carry the other icon.
		if (isExpanded) {
			((ImageView) convertView.findViewById(R.id.li_exp_list_expand_collapse)).setImageResource(R.drawable.ic_collapse_list);
		} else {
			((ImageView) convertView.findViewById(R.id.li_exp_list_expand_collapse)).setImageResource(R.drawable.ic_expand_list);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child clicks reach the list's child click listener.
		return true;
	}
}
