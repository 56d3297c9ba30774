package com.jalrevel.tourpal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows itemCount empty copies of one row layout, with no data and no clicks. A list holding it
 * takes the height of that many real rows.
 */
public class AnchorRecyclerAdapter extends RecyclerView.Adapter<AnchorRecyclerAdapter.AnchorViewHolder> {

    private final int layoutRes;
    private int itemCount;

    public AnchorRecyclerAdapter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    @Override
    public AnchorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new AnchorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnchorViewHolder holder, int pos) {
        // The rows are placeholders: the layout is shown as inflated.
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    static class AnchorViewHolder extends RecyclerView.ViewHolder {

        AnchorViewHolder(View v) {
            super(v);
        }
    }
}
