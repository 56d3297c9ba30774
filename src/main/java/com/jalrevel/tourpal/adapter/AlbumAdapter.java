/*
 * Shows city photo albums as RecyclerView cards, each with the city name and a bitmap from
 * PhotoDbManager, or a placeholder drawable when that lookup returns null. The adapter passes each
 * bind position to the holder, which reads the item from the static list set by the constructor.
 * The adapter then slides the card in if that position is further down than any bound before.
 * Tapping a card opens PhotoGalleryActivity for the album the holder last bound.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.jalrevel.tourpal.activity.PhotoGalleryActivity;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.CityPhotos;

import java.util.List;

public class AlbumAdapter  extends RecyclerView.Adapter<AlbumAdapter.InfoViewHolder> {

    /**
     * Static so the nested static holder can read it. Each constructor call replaces it for every
     * instance, so bind and getItemCount use whichever list was passed last.
     */
    private static List<CityPhotos> cityPhotosList;
    private final Context mContext;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public AlbumAdapter(Context context, List<CityPhotos> photos) {
        mContext = context;
        cityPhotosList = photos;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.city_album_item, parent, false);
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
        return cityPhotosList.size();
    }

    /**
     * Only positions past the highest one seen animate. For example, after positions 0 to 5 are
     * bound lastPosition is 5, so rebinding position 3 while scrolling back shows no slide.
     */
    private void setAnimation(View viewToAnimate, int pos) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (pos > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.vertical_slide_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = pos;
        }
    }

    static class InfoViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private ImageView imgCity;
        private TextView txtCityName;
        private CardView cardView;

        /**
         * Item from the most recent bind. The click listener reads it at tap time, so a recycled
         * holder opens the album it currently shows, not the first one it was bound to.
         */
        private CityPhotos photos;

        public InfoViewHolder(Context context,View v) {
            super(v);
            this.context = context;
            imgCity = (ImageView) v.findViewById(R.id.imgCity);
            txtCityName = (TextView) v.findViewById(R.id.txtCityName);
            cardView = (CardView) v.findViewById(R.id.cardViewInfo);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(photos);
                }
            });
        }

        public void bind(int pos) {
            photos = cityPhotosList.get(pos);

            Bitmap image = PhotoDbManager.getInstance().getBitmap(photos);
            txtCityName.setText(photos.getCityName());
            if (image != null) {

                imgCity.setImageBitmap(image);
            } else {
                imgCity.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder_flat));
            }
        }

        /**
         * The city id, a fixed type value and the city name go inside a Bundle stored under the
         * key "bundle", not as top-level intent extras. The receiving activity has to read them
         * from that nested bundle.
         */
        private void startActivity(CityPhotos cityPhoto){
            String cityId = cityPhoto.getCityId();
            Intent intent =  new Intent(context, PhotoGalleryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cityId",cityId);
            bundle.putString("type","table");
            bundle.putString("cityName",cityPhoto.getCityName());
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);

        }
    }
}
