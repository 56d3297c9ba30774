/*
 * Lists areas with their saved custom tours. Each row shows a city image and name, up to two tour
 * entries, a "see all" link when there are more than two tours, and a create button that is hidden
 * if no internet is available when the holder is made. Bind stores tour ids as tags on cardOne and
 * cardTwo, and clicks read those tags to open SmartTravelActivity in edit mode; the create button
 * opens it in normal mode with a null id. A long press asks for confirmation, then removes the
 * tour from the row's list and from CustomTourDbManager and asks the static DataHandler to reload.
 * The row data and the handler are static, so every holder uses the ones from the latest
 * constructor call.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.SmartTravelActivity;
import com.jalrevel.tourpal.activity.TourPlanRowActivity;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.models.smart.TourAreaRowInfo;
import com.jalrevel.tourpal.models.smart.TourInfo;

import java.util.ArrayList;
import java.util.List;

public class AreaCustomToursAdapter extends RecyclerView.Adapter<AreaCustomToursAdapter.InfoViewHolder> {

    /**
     * Static so the static holder class can reach it. Each constructor call replaces it for all
     * instances.
     */
    private static List<TourAreaRowInfo> toursAreaRowInfo;
    private static DataHandler mDataHandler;

    private Context mContext;

    /**
     * Called after a tour is deleted so the owner can refresh. The adapter itself never calls
     * notifyDataSetChanged after a delete.
     */
    public interface DataHandler {
        void reloadData();
    }

    public AreaCustomToursAdapter(Context mContext, List<TourAreaRowInfo> toursRowInfo, DataHandler dataHandler) {
        toursAreaRowInfo = toursRowInfo ;
        this.mContext = mContext;
        mDataHandler = dataHandler;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_custom_tours_row, parent, false);
        final InfoViewHolder vh = new InfoViewHolder(mContext, v, this);
        return vh;
    }

    /**
     * Compares the stored language name case-insensitively. Any other value leaves the texts as
     * inflated.
     */
    private static boolean isHebrew(){
        return Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew");
    }

    @Override
    public void onBindViewHolder(final InfoViewHolder holder, final int pos) {
        holder.bind(pos);
    }

    @Override
    public int getItemCount() {
        return toursAreaRowInfo.size();
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private Context context;
        private ImageView imgCity, imgArrowOne, imgArrowTwo;
        private TextView txtTourOne, txtTourTwo, txtCityName, txtSeeAll;
        private Button btnCreateTour;
        private View cardOne,cardTwo;
        private View cardViewInfo;

        private AreaCustomToursAdapter adapter;

        /**
         * Position of the last bind. showAllTours, createTour and deleteTour all use it to find
         * this row's data.
         */
        private int mPos;

        public InfoViewHolder(Context newContext, View v, AreaCustomToursAdapter adapter) {
            super(v);
            this.context = newContext;
            this.adapter = adapter;

            imgCity = (ImageView) v.findViewById(R.id.imgCity);

            cardOne = v.findViewById(R.id.cardOne);
            cardTwo = v.findViewById(R.id.cardTwo);
            cardViewInfo = v.findViewById(R.id.cardViewInfo);

            imgArrowOne = (ImageView) v.findViewById(R.id.imgArrowOne);
            imgArrowTwo = (ImageView) v.findViewById(R.id.imgArrowTwo);
            txtTourOne = (TextView) v.findViewById(R.id.txtTourOne);
            txtTourTwo = (TextView) v.findViewById(R.id.txtTourTwo);
            txtCityName = (TextView) v.findViewById(R.id.txtCityName);
            txtSeeAll = (TextView) v.findViewById(R.id.txtSeeAll);
            btnCreateTour = (Button) v.findViewById(R.id.btnCreateTour);

            txtTourOne.setOnClickListener(this);
            txtTourTwo.setOnClickListener(this);
            imgArrowOne.setOnClickListener(this);
            imgArrowTwo.setOnClickListener(this);
            txtSeeAll.setOnClickListener(this);
            btnCreateTour.setOnClickListener(this);

            txtTourOne.setOnLongClickListener(this);
            txtTourTwo.setOnLongClickListener(this);
            imgArrowOne.setOnLongClickListener(this);
            imgArrowTwo.setOnLongClickListener(this);
            cardViewInfo.setOnLongClickListener(this);

            // Language and connectivity are checked only here, when the holder is created. A
            // recycled holder therefore keeps these texts and the button's visibility even if
            // either setting changes later, because bind never resets them.
            if(isHebrew()){
                txtSeeAll.setText(context.getString(R.string.see_all_he));
                btnCreateTour.setText(context.getString(R.string.create_tour_planner_he));
            }

            if (!NetworkChangeReceiver.isInternetAvailable()) {
                btnCreateTour.setVisibility(View.GONE);
            }
        }

        public void bind(int pos) {
            mPos = pos;

            ImageManager.displayImage(imgCity, toursAreaRowInfo.get(pos).getCityImageUri());
            txtCityName.setText(toursAreaRowInfo.get(pos).getCityName());

            List<TourInfo> toursInfoList = toursAreaRowInfo.get(pos).getToursInfo();
            // Both cards, their tags and the link are reset because holders are recycled. Without
            // this, a row with one tour could still show a second tour from an earlier row, and
            // clicks would use its stale tag.
            cardOne.setVisibility(View.GONE);
            cardOne.setTag(null);
            cardTwo.setVisibility(View.GONE);
            cardTwo.setTag(null);
            txtSeeAll.setVisibility(View.GONE);
            if (!toursInfoList.isEmpty()) {
                // Both branches pass indexes 0, 1, 2 and so on, and initTourData ignores any index
                // above 1. With five tours, only the first two are shown and the link is made
                // visible.
                if (toursInfoList.size() <= 2) {
                    for (int i= 0; i < toursInfoList.size(); i++) {
                        TourInfo tourInfo = toursInfoList.get(i);
                        initTourData(i, tourInfo);
                    }
                } else {
                    int i = 0;
                    for (TourInfo tourInfo : toursInfoList) {
                        initTourData(i++, tourInfo);
                    }

                    txtSeeAll.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Index 0 fills cardOne and index 1 fills cardTwo. The tour id is stored as the card's tag
         * for the click and long-click handlers to read.
         */
        private void initTourData(int i, TourInfo tourInfo) {
            switch (i) {
                case 0:
                    cardOne.setVisibility(View.VISIBLE);
                    cardOne.setTag(tourInfo.getTourId());
                    txtTourOne.setText(tourInfo.getTourName());
                    break;
                case 1:
                    cardTwo.setVisibility(View.VISIBLE);
                    cardTwo.setTag(tourInfo.getTourId());
                    txtTourTwo.setText(tourInfo.getTourName());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            Bundle b;
            switch (view.getId()) {
                case R.id.txtSeeAll:
                    showAllTours();
                    break;
                // A new tour has no id. With mode "normal", createTour sets preview to false.
                case R.id.btnCreateTour:
                    b = new Bundle();
                    b.putString("mode", "normal");
                    b.putString("tourId", null);
                    createTour(b);
                    break;
                // The text and the arrow of a card both open the edit screen for the id tagged on
                // that card at bind time.
                case R.id.txtTourOne:
                    b = new Bundle();
                    b.putString("mode", "edit");
                    b.putString("tourId", cardOne.getTag().toString());
                    createTour(b);
                    break;
                case R.id.imgArrowOne:
                    b = new Bundle();
                    b.putString("mode", "edit");
                    b.putString("tourId", cardOne.getTag().toString());
                    createTour(b);
                    break;
                case R.id.txtTourTwo:
                    b = new Bundle();
                    b.putString("mode", "edit");
                    b.putString("tourId", cardTwo.getTag().toString());
                    createTour(b);
                    break;
                case R.id.imgArrowTwo:
                    b = new Bundle();
                    b.putString("mode", "edit");
                    b.putString("tourId", cardTwo.getTag().toString());
                    createTour(b);
                    break;
                default:
                    break;
            }
        }

        private void showAllTours(){
            Intent intent =  new Intent(context.getApplicationContext(), TourPlanRowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cityId",toursAreaRowInfo.get(mPos).getCityId());
            bundle.putString("cityName", toursAreaRowInfo.get(mPos).getCityName());
            bundle.putString("imageUri", toursAreaRowInfo.get(mPos).getCityImageUri());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        /**
         * The incoming bundle carries only mode and tourId. A new bundle is built from the bound
         * row's city id, the displayed city name, the mode, the tour id under the key "uuid", and
         * preview set true only for mode "edit".
         */
        private void createTour(Bundle b) {
            Intent intent =  new Intent(context.getApplicationContext(), SmartTravelActivity.class);
            if (b.getString("mode").equals("edit")) {
                b.putBoolean("preview", true);
            } else {
                b.putBoolean("preview", false);
            }
            Bundle bundle = new Bundle();
            bundle.putString("cityId",toursAreaRowInfo.get(mPos).getCityId());
            bundle.putString("cityName", txtCityName.getText().toString());
            bundle.putString("mode", b.getString("mode"));
            bundle.putString("uuid", b.getString("tourId"));
            bundle.putBoolean("preview", b.getBoolean("preview"));

            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        @Override
        public boolean onLongClick(View v) {
            // The second tour's views delete the tour tagged on cardTwo, the others the one on
            // cardOne; a city card without tours has none to delete. Returning true consumes the
            // event, so no click follows.
            Object tourId = (v == txtTourTwo || v == imgArrowTwo ? cardTwo : cardOne).getTag();
            if (tourId == null) return false;
            showDeleteTourDialog(tourId.toString());
            return true;
        }

        /**
         * Only the positive button deletes. The negative button's listener is empty, so choosing
         * it just closes the dialog.
         */
        private void showDeleteTourDialog(final String tourId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Delete tour?");

            builder.setPositiveButton(context.getResources().getString(R.string.ok),(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteTour(tourId);
                }
            }));

            builder.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Matches are collected first and removed in a second loop, because removing from a list
         * during a for-each over it can throw ConcurrentModificationException. Every entry with
         * this id is removed, then the database entry is deleted, then the owner is asked to
         * reload.
         */
        private void deleteTour(String tourId) {
            List<TourInfo> list = new ArrayList<>();
            for (TourInfo tourInfo : toursAreaRowInfo.get(mPos).getToursInfo()) {
                if (tourInfo.getTourId().equals(tourId)) {
                    list.add(tourInfo);
                }
            }

            for (TourInfo tourInfo : list) {
                toursAreaRowInfo.get(mPos).getToursInfo().remove(tourInfo);
            }

            CustomTourDbManager.getInstance().deleteTour(tourId);
            mDataHandler.reloadData();
        }
    }
}
