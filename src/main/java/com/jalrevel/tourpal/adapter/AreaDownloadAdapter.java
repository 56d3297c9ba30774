/*
 * Shows downloaded cities as cards with a round city image, the city name and its tour count. Each
 * card slides in the first time a position further down the list is bound. The adapter passes bind
 * positions to the holder, which reads the DownloadCity from the static list set by the
 * constructor and keeps it for its click listener. Tapping a card opens CityScreenActivity with
 * that city's id.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.base.DownloadCity;
import com.jalrevel.tourpal.base.ImageManager;

import java.util.ArrayList;

public class AreaDownloadAdapter extends RecyclerView.Adapter<AreaDownloadAdapter.InfoViewHolder> {

    /**
     * Static so the nested static holder can read it. Each constructor call replaces it for every
     * instance.
     */
    private static ArrayList<DownloadCity> mDownloadCities;

    private Context mContext;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;

    public AreaDownloadAdapter(Context context, ArrayList<DownloadCity> downloadCities) {
        mContext = context;
        mDownloadCities = downloadCities;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.area_download_fragment_row, parent, false);
        final InfoViewHolder vh = new InfoViewHolder(mContext, v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final InfoViewHolder holder, final int pos) {
        holder.bind(pos);
        setAnimation(holder.cardView, pos);
    }

    @Override
    public int getItemCount() {
        return mDownloadCities.size();
    }

    /**
     * Positions at or below lastPosition are not animated, so scrolling back up shows cards
     * without sliding. For example, after positions 0 to 7 are bound, rebinding 4 does nothing
     * here.
     */
    private void setAnimation(View viewToAnimate, int pos)
    {
        if (pos > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.vertical_slide_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = pos;
        }
    }

    static class InfoViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private CardView cardView;
        private ImageView imgCity;
        private TextView txtCityName, txtTourNum;

        /**
         * Set on each bind and read when the card is tapped, so a recycled holder opens the city
         * it shows now.
         */
        private DownloadCity downloadCity;

        public InfoViewHolder(Context context,View v) {
            super(v);
            this.context = context;
            cardView = (CardView) v.findViewById(R.id.cardViewInfo);
            imgCity = (ImageView) v.findViewById(R.id.imgCity);
            txtCityName = (TextView) v.findViewById(R.id.txtCityName);
            txtTourNum = (TextView) v.findViewById(R.id.txtTourNum);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCity();
                }
            });
        }

        void bind(int pos) {
            downloadCity = mDownloadCities.get(pos);
            ImageManager.displayImageInCircleGlass(imgCity, downloadCity.getCityImage());
            txtCityName.setText(downloadCity.getCityName());
            // The count is joined to a fixed suffix, so 3 becomes "3 Tours".
            txtTourNum.setText(downloadCity.getToursNum() + " Tours");
        }

        private void showCity(){
            Intent intent = new Intent(context, CityScreenActivity.class);
            intent.putExtra("city_id", downloadCity.getCityId());
            context.startActivity(intent);
        }
    }

}
