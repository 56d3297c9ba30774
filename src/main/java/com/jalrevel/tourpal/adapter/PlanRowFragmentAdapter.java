/*
 * Lists saved custom tours as cards that show each tour's name. A tap anywhere on a card opens
 * SmartTravelActivity for that tour in edit and preview mode. A long press asks for confirmation,
 * then deletes the tour from the local database and from the list. Tour data lives in a static
 * list that the static nested holder reads directly, so each new adapter replaces the list every
 * holder sees. A holder's context and position are set only in bind, which RecyclerView runs
 * before the row can be clicked.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.SmartTravelActivity;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.models.smart.TourInfo;

import java.util.List;

public class PlanRowFragmentAdapter extends RecyclerView.Adapter<PlanRowFragmentAdapter.ViewHolder> {
    /**
     * Static so the static ViewHolder can index it. It is shared by every adapter instance and
     * holds the caller's list reference, so deletions change that list in place.
     */
    private static List<TourInfo> toursRowInfo;
    private Context mContext;

    public PlanRowFragmentAdapter(Context context, List<TourInfo> itemsList) {
        toursRowInfo = itemsList;
        this.mContext = context;
    }

    @Override
    public PlanRowFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_fragment_row, parent, false);
        // The holder keeps the adapter so that a deletion can call notifyDataSetChanged.
        return new PlanRowFragmentAdapter.ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(PlanRowFragmentAdapter.ViewHolder holder, int pos) {
        holder.bind(pos, mContext);
    }

    @Override
    public int getItemCount() {
        return toursRowInfo.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private PlanRowFragmentAdapter mAdapter;
        private View cardView;
        private Context context;
        private ImageView imgArrow;
        private int mPos;
        private TextView txtTourName;

        public ViewHolder(View v, PlanRowFragmentAdapter adapter) {
            super(v);

            mAdapter = adapter;
            cardView = v.findViewById(R.id.cardView);
            txtTourName = (TextView) v.findViewById(R.id.txtTourName);
            imgArrow = (ImageView) v.findViewById(R.id.imgArrow);

            // The card, the name and the arrow all route to the same click and long-click
            // handlers, so any of them opens or deletes the tour.
            cardView.setOnClickListener(this);
            txtTourName.setOnClickListener(this);
            imgArrow.setOnClickListener(this);

            cardView.setOnLongClickListener(this);
            txtTourName.setOnLongClickListener(this);
            imgArrow.setOnLongClickListener(this);
        }

        /**
         * Records the position and context used by later clicks. Both come from the latest bind,
         * since holders are recycled between rows.
         */
        public void bind(int pos, Context context) {
            this.context = context;
            mPos = pos;

            TourInfo tourInfo = toursRowInfo.get(pos);

            txtTourName.setText(tourInfo.getTourName());
        }

        @Override
        public void onClick(View v) {
            createTour();
        }

        private void createTour() {
            Intent intent = new Intent(context.getApplicationContext(), SmartTravelActivity.class);

            TourInfo tourInfo = toursRowInfo.get(mPos);

            Bundle bundle = new Bundle();
            bundle.putString("cityId", tourInfo.getCityId());
            // The city name extra is filled from the displayed text, which bind set to the tour
            // name.
            bundle.putString("cityName", txtTourName.getText().toString());
            // These extras ask SmartTravelActivity to open an existing tour, identified by its id,
            // for editing in preview mode.
            bundle.putString("mode", "edit");
            bundle.putString("uuid", tourInfo.getTourId());
            bundle.putBoolean("preview", true);

            intent.putExtras(bundle);

            context.startActivity(intent);
        }

        @Override
        public boolean onLongClick(View v) {
            TourInfo tourInfo = toursRowInfo.get(mPos);
            String id = tourInfo.getTourId();

            showDeleteTourDialog(id);

            // Returning true consumes the long press, so the same gesture does not also fire
            // onClick.
            return true;
        }

        private void showDeleteTourDialog(final String tourId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Delete tour?");

            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteTour(tourId);
                }
            });

            // The Cancel listener is empty; the dialog closes on its own when a button is pressed.
            builder.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Removes the database row first, then the list entry at this holder's position, then
         * rebinds every row so the remaining holders pick up their shifted positions.
         */
        private void deleteTour(String tourId) {
            // delete tourId from local DB
            CustomTourDbManager.getInstance().deleteTour(tourId);

            // remove tour vo from adapter
            toursRowInfo.remove(mPos);
            mAdapter.notifyDataSetChanged();
        }
    }
}
