/*
 * Shows a gallery of photo items as rows, each with an image and a shortened caption, and reuses
 * row views through a holder kept in each row's tag. Tapping the caption shows the full
 * description in a toast. Tapping the image opens a pager fragment at that item's position through
 * the hosting gallery activity. The context passed in must be an Activity for inflation and a
 * PhotoGalleryActivity for image taps.
 */
package com.jalrevel.tourpal.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.PhotoGalleryActivity;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.fragments.PhotoPagerFrag;
import com.jalrevel.tourpal.models.PhotoGalItem;

import java.util.ArrayList;

public class PhotoGalleryTableAdapter extends ArrayAdapter {
    /**
     * Caption length cap. Longer text keeps 13 characters plus a four-character marker, so a
     * 20-character description shows as 17 characters.
     */
    private static final int MAX_TEXT_LEN = 13;
    private int layoutResId;
    private Context mContext;
    /**
     * Raw list read by position in getView; every entry must be a PhotoGalItem or the cast there
     * throws ClassCastException.
     */
    private ArrayList mData;

    public PhotoGalleryTableAdapter(Context context, int layoutResourceId, ArrayList data) {
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.layoutResId = layoutResourceId;
        this.mData = data;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Only a fresh row is inflated and has its views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.imgGallery = (ImageView) row.findViewById(R.id.imgGallery);
            holder.txtGallery = (TextView) row.findViewById(R.id.txtDescGallery);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final PhotoGalItem item = (PhotoGalItem) mData.get(pos);

        holder.imgGallery.setImageBitmap(item.getImage());

        String desc = item.getDescription();

        if (desc != null && desc.length() > MAX_TEXT_LEN) {
            desc = desc.substring(0, MAX_TEXT_LEN) + "...>";
        }

        holder.txtGallery.setText(desc);

        // Gravity is set on every bind, not only on inflation, because a recycled row keeps
        // whatever alignment it last had.
        if (Preferences.getInstance().isRTL()) {
            holder.txtGallery.setGravity(Gravity.END);
        } else {
            holder.txtGallery.setGravity(Gravity.START);
        }

        // Both listeners are replaced on each bind so they capture this row's item and position
        // rather than those of the row's previous use.
        holder.txtGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast(item.getDescription());
            }
        });

        holder.imgGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PhotoPagerFrag photoPagerFrag = new PhotoPagerFrag();
                Bundle bundle = new Bundle();
                // The pager fragment reads its starting page from the "pos" argument.
                bundle.putInt("pos", pos);

                photoPagerFrag.setArguments(bundle);

                ((PhotoGalleryActivity) mContext).replaceFragment(photoPagerFrag, true, "");
            }
        });

        return row;
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private static class ViewHolder {
        ImageView imgGallery;
        TextView txtGallery;
    }
}
