/*
 * Shows the chosen AudioPoiInfo items as a list that can be reordered by dragging and emptied by
 * swipe or tap, numbered from the list size down to 1. Drag and swipe events arrive through the
 * ItemTouchHelperAdapter methods, which swap or remove entries of the static list in place. Every
 * removal is reported by id to OnItemSwipedListener. After a drag, onItemDragReleased rebinds
 * every row so the numbers match the new order. Because the list is static, holders read it
 * directly and a new adapter instance replaces it for all of them.
 */
package com.jalrevel.tourpal.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.helper.ItemTouchHelperAdapter;
import com.jalrevel.tourpal.helper.ItemTouchHelperViewHolder;
import com.jalrevel.tourpal.helper.OnItemSwipedListener;
import com.jalrevel.tourpal.models.smart.AudioPoiInfo;

import java.util.Collections;
import java.util.List;

/**
 *
 * PoiSelectRowAdapter
 * Adaptor for selecting pois
 *
 */


    public class PoiSelectRowAdapter extends RecyclerView.Adapter<PoiSelectRowAdapter.InfoViewHolder> implements ItemTouchHelperAdapter {

        private static List<AudioPoiInfo> poiInfoList;
        private final OnItemSwipedListener mItemSwipedListener;

        public PoiSelectRowAdapter(List<AudioPoiInfo> list, OnItemSwipedListener itemSwipedListener) {
            poiInfoList = list;
            mItemSwipedListener = itemSwipedListener;
        }

        public PoiSelectRowAdapter.InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.poi_select_list_item, parent, false);
            return new InfoViewHolder(v, this);
        }

        @Override
        public void onBindViewHolder(InfoViewHolder holder, int pos) {

            holder.bind(pos);
        }

        @Override
        public int getItemCount() {
            return poiInfoList.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Swaps the two entries so the data follows the moved row; number labels are not
            // rebound here, which is what onItemDragReleased is for.
            Collections.swap(poiInfoList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int pos) {

            // The id is read before removal so the listener can be told which poi left.
            String id = poiInfoList.get(pos).getId();
            poiInfoList.remove(pos);
            // With more than one item left only the removed row is animated out; with one or none
            // left the whole list is rebound. For example, removing one of three leaves two and
            // uses notifyItemRemoved.
            if(poiInfoList.size()>1) {
                notifyItemRemoved(pos);
            } else {
                notifyDataSetChanged();
            }

            mItemSwipedListener.itemSwiped(id);
        }

        public void onItemDragReleased() {
            notifyDataSetChanged();
        }

        static class InfoViewHolder extends RecyclerView.ViewHolder implements  ItemTouchHelperViewHolder, View.OnClickListener {

            private int mPos;
            private TextView txtPoiNumber;
            private TextView txtPoiName;
            private ImageView imgDelete;
            private View cardView;
            private PoiSelectRowAdapter mAdapter;

            InfoViewHolder(View v, PoiSelectRowAdapter adapter) {
                super(v);
                mAdapter = adapter;
                cardView = v.findViewById(R.id.cardView);
                txtPoiNumber = (TextView) v.findViewById(R.id.txtPoiNumber);
                txtPoiName = (TextView) v.findViewById(R.id.txtPoiName);
                imgDelete = (ImageView) v.findViewById(R.id.imgControl);
                imgDelete.setOnClickListener(this);
            }

            public void bind(int pos) {
                mPos = pos;
                // Numbers count down from the size: with four items, position 0 shows "4" and
                // position 3 shows "1".
                String newPos = ""+(poiInfoList.size() - mPos);
                txtPoiNumber.setText(newPos);
                txtPoiName.setText(poiInfoList.get(mPos).getPoiTitle());
            }

            /**
             * Highlights the row in light grey while it is dragged; onItemClear sets the
             * background colour to 0, which is transparent.
             */
            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(0);
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.imgControl:
                        // Uses getAdapterPosition rather than mPos, since mPos is only updated on
                        // bind and rows can move without rebinding; a negative value means the row
                        // has no current position, so nothing is removed.
                        int pos = getAdapterPosition();
                        Log.d("pos", ""+pos);
                        if(pos>=0) {
                            mAdapter.onItemDismiss(pos);
                        }
                        break;
                }
            }
        }


}
