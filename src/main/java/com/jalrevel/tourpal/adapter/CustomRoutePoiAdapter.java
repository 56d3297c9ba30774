/*
 * Shows a reorderable list of route points of interest, each numbered in descending order, with a
 * control icon that either toggles preview playback or deletes the point. Drag and swipe gestures
 * reach the adapter through onItemMove and onItemDismiss, which change the shared list.
 * onItemDragReleased then schedules a full rebind and a map refresh. The hosting fragment must
 * implement all three callback interfaces. It receives removals, swipes, play-position changes and
 * reload requests. Tapping a card opens a dialog that plays the point's audio until the dialog is
 * dismissed.
 */
package com.jalrevel.tourpal.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.audio.AudioPlayerView;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.helper.ItemTouchHelperAdapter;
import com.jalrevel.tourpal.helper.OnItemSwipedListener;
import com.jalrevel.tourpal.interfaces.AdapterCommunication;
import com.jalrevel.tourpal.managers.AudioManager;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.smart.PoiData;

import java.util.Collections;
import java.util.List;

public class CustomRoutePoiAdapter extends RecyclerView.Adapter<CustomRoutePoiAdapter.InfoViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Static, so every adapter instance and the static InfoViewHolder read and replace the same
     * list; setPoiDataList and the constructor both overwrite it.
     */
    private static List<PoiData> mPoiDataList;
    private OnItemSwipedListener mItemSwipedListener;
    private MapCommunication mapCommunication;
    private final Context mContext;
    private AdapterCommunication adapterCommunication;

    public void setPoiDataList(List<PoiData> poiDataList) {
        mPoiDataList = poiDataList;
        notifyDataSetChanged();
    }

    /**
     * The fragment is cast to each callback interface here, so a fragment missing any of them
     * fails with ClassCastException at construction.
     */
    public CustomRoutePoiAdapter(List<PoiData> poiDataList, Fragment parent) {
        mPoiDataList = poiDataList;
        this.mapCommunication = (MapCommunication) parent;
        this.mItemSwipedListener = (OnItemSwipedListener) parent;
        this.adapterCommunication = (AdapterCommunication) parent;
        this.mContext = parent.getContext();
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_poi_row, parent, false);
        InfoViewHolder pvh = new InfoViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int pos) {
        holder.bind(pos, this);
    }

    @Override
    public int getItemCount() {
        return mPoiDataList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps only the two given entries, so a long drag arrives as a series of single-step
        // swaps, each reported through notifyItemMoved.
        Collections.swap(mPoiDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int pos) {

        // The id is read before removal because it is still needed for the map and swipe callbacks
        // after the entry is gone.
        String id = mPoiDataList.get(pos).getId();
        mPoiDataList.remove(pos);
        notifyDataSetChanged();

        mapCommunication.itemRemoved(id);
        mItemSwipedListener.itemSwiped(id);
        // Schedules the same delayed refresh as a finished drag, so the remaining rows are
        // renumbered.
        onItemDragReleased();
    }

    @Override
    public void onItemDragReleased() {

        // The Handler is bound to the looper of the calling thread, normally the UI thread. The
        // runnable fires 150 ms later. It then rebinds every row, so each number is recomputed
        // from its new position, and asks the map to reload markers and then data.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                mapCommunication.reloadMarkers();
                mapCommunication.reloadData();
            }
        }, 150);
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtPoiNumber;
        private TextView txtPoiName;
        private TextView txtCustomLabel;
        private ImageView imgControl;
        private View cardView;

        private CustomRoutePoiAdapter mAdapter;
        /**
         * Position captured at bind time; it can go stale after moves until the next rebind.
         */
        private int mPos;

        public InfoViewHolder(View v) {
            super(v);
            txtPoiNumber = (TextView) v.findViewById(R.id.txtPoiNumber);
            txtCustomLabel = (TextView) v.findViewById(R.id.txtCustomLabel);
            txtPoiName = (TextView) v.findViewById(R.id.txtPoiName);
            imgControl = (ImageView) v.findViewById(R.id.imgControl);
            cardView = v.findViewById(R.id.cardView);

            imgControl.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        public void bind(int pos, CustomRoutePoiAdapter adapter) {
            mPos = pos;
            mAdapter = adapter;

            // Numbers count down from the list size: with three points, position 0 shows "3" and
            // position 2 shows "1".
            String newPos = "" + (mPoiDataList.size() - mPos);
            PoiData poiData = mPoiDataList.get(mPos);
            // The computed number is written back into the PoiData, so other readers of the list
            // see the displayed index.
            poiData.setIndex(newPos);

            txtPoiNumber.setText(poiData.getIndex());
            txtPoiName.setText(poiData.getName());
            txtCustomLabel.setVisibility(poiData.isCustom() ? View.VISIBLE : View.GONE);
            // Offline points hide the control entirely; otherwise a preview point shows play or
            // pause, and any other point shows a delete icon.
            imgControl.setVisibility(!poiData.isOffline() ? View.VISIBLE : View.GONE);
            if (poiData.isPreview())
                setPlayControlResource(poiData);
            else setDeleteImageResource();

        }

        private void setPlayControlResource(PoiData poiData) {
            imgControl.setImageResource(poiData.isPlayClicked() ? R.drawable.pause_shape_blue : R.drawable.play_shape_blue);
        }

        private void setDeleteImageResource() {
            imgControl.setImageResource(R.drawable.delete_shape);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cardView:
                    showPlayerDialog();
                    break;
                case R.id.imgControl:
                    // The same icon means different actions, chosen again from the current preview
                    // flag at click time.
                    if (mPoiDataList.get(mPos).isPreview())
                        playControlClicked();
                    else
                        imgDeleteClicked();
                    break;
            }

        }

        private void showPlayerDialog() {
            AudioPoi poi = mPoiDataList.get(mPos).getAudioPoi();
            if (poi != null) {
                final Dialog dialog = new Dialog(mAdapter.mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View v = LayoutInflater.from(mAdapter.mContext).inflate(R.layout.dialog_route_poi, null);
                TextView txtTitle = (TextView) v.findViewById(R.id.txtUpgradeTitle);
                TextView txtDescription = (TextView) v.findViewById(R.id.txtDescription);
                ImageView imgPoi = (ImageView) v.findViewById(R.id.imgPoi);
                FrameLayout playerContainer = (FrameLayout) v.findViewById(R.id.playerContainer);

                txtTitle.setText(poi.getTitle());
                txtDescription.setText(poi.getDescription());
                ImageManager.displayImage(imgPoi, poi.getImageurl());

                // start audio & show controls
                AudioPlayerView.setShowCloseBtn(false);
                // The close button flag is set before playback starts, so the player view is built
                // without it; audio plays into the dialog's container.
                AudioManager.getInstance(mAdapter.mContext).startAudio(poi, playerContainer);

                dialog.setContentView(v);
                dialog.show();
                // Dismissing the dialog in any way stops the shared AudioManager playback, so
                // audio does not outlive the dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // stop audio
                        AudioManager.getInstance(mAdapter.mContext).stop();
                    }
                });
            }

        }

        private void playControlClicked() {
            // Hands the bind-time position to the host, which decides what playing or pausing
            // means.
            mAdapter.adapterCommunication.updatePosition(mPos);
        }

        private void imgDeleteClicked() {
            // getAdapterPosition returns -1 when the holder no longer maps to a row, so the delete
            // is skipped rather than removing a wrong index.
            if (getAdapterPosition() >= 0)
                mAdapter.onItemDismiss(getAdapterPosition());
        }
    }

    /**
     * Implemented by the hosting fragment to keep the map in step with list changes.
     */
    public interface MapCommunication {

        void reloadData();
        void reloadMarkers();
        void itemRemoved(String poiId);

    }
}
