/*
 * Shows popular cities as rows with a circular image, a shortened name and a tour count, and sends
 * a tap on a city image to OnItemClickListener. The count adds the tours IziTravelDbManager holds
 * for the city's API id to the city's own tours list. Cities whose combined count is zero are
 * drawn as blank, untappable rows.
 */
package com.jalrevel.tourpal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.managers.db.IziTravelDbManager;
import com.jalrevel.tourpal.models.City;

import java.util.List;

/**
 * PopularCitiesAdapter
 * Adapter for the popular cities list
 */

public class PopularCitiesAdapter extends RecyclerView.Adapter<PopularCitiesAdapter.InfoViewHolder> {

    /**
     * Read by position in onBindViewHolder; the adapter keeps the caller's list rather than a
     * copy.
     */
    private List< City > mCityList;
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        public void onItemClick(City city);
    }

    public PopularCitiesAdapter( List< City > cityList,  OnItemClickListener listener) {
        mCityList = cityList;
        this.clickListener = listener;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.popular_cities_row, parent, false);
        return new InfoViewHolder(v);

    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int pos) {

        // The city is looked up here and handed to the holder, which keeps no position-based
        // state.
        City city = mCityList.get(pos);
        holder.bindData(city, pos);

    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }

    /**
     * InfoViewHolder
     * ViewHolder for recyclerView
     */

    public class InfoViewHolder extends RecyclerView.ViewHolder {

        private ImageView cityImage;
        private TextView txtCityName;
        private TextView txtTourCount;

        public InfoViewHolder(View v) {
            super(v);

            cityImage = (ImageView) v.findViewById(R.id.imgCity);
            txtCityName = (TextView) v.findViewById(R.id.txtCityName);
            txtTourCount = (TextView) v.findViewById(R.id.txtTourCount);

        }

        /**
         * A city whose combined tour count is 0 has its text, image and click listener cleared here.
         * city.tours must be non-null.
         */
        void bindData(final City city, int pos) {

            // Adds the izi-travel tour count to the city's own tour count

            String url = city.img_small_url;
            String cityName = city.name_localized;
            // Starts from the count stored for city_id_api and adds city.tours.size(); two stored
            // plus three own tours shows "5 tours".
            int iziTourSize = IziTravelDbManager.getInstance().getTourListSize(city.city_id_api);
            if(!city.tours.isEmpty()){
                iziTourSize += city.tours.size();
            }
            if(iziTourSize > 0) {
                // Names longer than 13 characters become their first 10 plus "...", so a
                // 14-character name shows as 13 characters, while names of 11 to 13 stay whole.
                if (cityName.length() > 13) cityName = cityName.substring(0, 10) + "...";
                String tourCount = iziTourSize + " tours";

                ImageManager.displayImageInCircleFlat(cityImage, url);
                txtCityName.setText(cityName);
                txtTourCount.setText(tourCount);

                // A new listener is set on each bind so a recycled holder reports the city it now
                // shows.
                cityImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(city);
                    }
                });
            } else {
                // Clearing everything matters because a recycled holder would otherwise keep the
                // previous city's text, image and click target.
                txtCityName.setText("");
                txtTourCount.setText("");
                cityImage.setImageDrawable(null);
                cityImage.setOnClickListener(null);
            }
        }
    }
}
