/*
 * Callback that starts a drag for the given RecyclerView view holder.
 */
package com.jalrevel.tourpal.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
