/*
 * Shows a list of AudioPoi rows, each with a name, an image, a play/pause button and an add/remove
 * toggle, and reports taps to an AdapterListener. The list and the listener sit in static fields,
 * so the static InfoViewHolder reads them directly, and the last constructed adapter's list and
 * listener serve every holder. The selected state is stored on each AudioPoi through setClicked
 * and isClicked, so bind can redraw it from the model whenever a holder is recycled. How images
 * load depends on setCityPurchased, so it should be set before rows are bound.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.models.AudioPoi;

import java.util.List;

/**
 *
 * PoiSelectAdapter
 * Adapter for select screen
 *
 */

public class PoiSelectAdapter extends RecyclerView.Adapter<PoiSelectAdapter.InfoViewHolder> {

    /**
     * Static so the nested static holder can index into it; constructing another adapter replaces
     * it for every existing holder too.
     */
    private static List<AudioPoi> mPoiList;
    private static AdapterListener adapterListener;
    private Context mContext;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;


    public interface AdapterListener {
        void onPlayButtonClick(View view, int pos);
        void onItemClick(int pos, boolean isClicked);
    }

    public PoiSelectAdapter(Context context, AdapterListener listener, List<AudioPoi> poiList) {
        mPoiList = poiList;
        mContext = context;
        try {
            adapterListener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read by each holder in bind to choose how the POI image is loaded.
     */
    public boolean isCityPurchased() {
        return cityPurchased;
    }

    public void setCityPurchased(boolean cityPurchased) {
        this.cityPurchased = cityPurchased;
    }

    /**
     * Defaults to false, so until setCityPurchased(true) is called, images go through
     * displayBasicImage.
     */
    private boolean cityPurchased;

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.poi_select_row, parent, false);
        // The holder keeps the adapter so bind can ask isCityPurchased.
        return new InfoViewHolder(v, mContext, this);

    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int pos) {

        holder.bind(pos);
        // Animation runs after bind so the card already shows the new row's content while it
        // scales in.
        setAnimation(holder.cardView, pos);

    }

    @Override
    public int getItemCount() {
        return mPoiList.size();
    }

    /**
     * Scales a card up from its centre over 500 ms only the first time a position beyond
     * lastPosition is bound; binding 0, 1, 2 animates each, but rebinding 1 after scrolling back
     * does nothing.
     */
    private void setAnimation(View viewToAnimate, int pos)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (pos > lastPosition)
        {
            ScaleAnimation scale;
            scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(500);
            viewToAnimate.startAnimation(scale);
            lastPosition = pos;
        }
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Mirrors the model's clicked flag after bind or a tap, and is the value passed to
         * onItemClick.
         */
        private boolean clicked;
        private boolean loaded;
        /**
         * Position from the latest bind; the click handlers use it to reach the row's AudioPoi in
         * the shared list.
         */
        private int mPos;
        private ImageView imgPlay;
        private ImageView imgAdd;
        private ImageView imgPoi;
        private TextView txtPoiName;
        private View cardView;
        private View imgWrapper;
        private PoiSelectAdapter adapter;
        private Context context;


        InfoViewHolder(View v, Context context, PoiSelectAdapter adapter) {
            super(v);

            this.context = context;
            cardView = v.findViewById(R.id.cardView);
            imgWrapper = v.findViewById(R.id.imgWrapper);
            imgPlay = (ImageView) v.findViewById(R.id.imgPlay);
            imgAdd = (ImageView) v.findViewById(R.id.imgAdd);
            imgPoi = (ImageView) v.findViewById(R.id.imgPoi);
            txtPoiName = (TextView) v.findViewById(R.id.txtPoiName);
            imgPlay.setOnClickListener(this);
            imgAdd.setOnClickListener(this);
            imgPoi.setOnClickListener(this);
            this.adapter = adapter;

        }

        void bind(int pos) {

            mPos = pos;
            AudioPoi poi  = mPoiList.get(mPos);

            txtPoiName.setText(poi.getTitle());

            // The image is only set while loaded is false.
            if(!loaded) {
                if (adapter.isCityPurchased()) {
                    // Purchased cities get a Bitmap from ImageManager.getImageFromUri; others go
                    // through displayBasicImage.
                    Bitmap bitmap = ImageManager.getImageFromUri(poi.imageUrl1);
                    imgPoi.setImageBitmap(bitmap);
                }  else {
                    ImageManager.displayBasicImage(imgPoi, poi.imageUrl1);
                }
            }

            Drawable drawable;
            // The play icon switches to pause while the poi reports isPlayActive.
            if (!poi.isPlayActive()) {
                drawable = ContextCompat.getDrawable(context, R.drawable.play_shape);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.pause_shape);
            }

            // Selection visuals are restored from the model because a recycled holder may still
            // show another row's state.
            if(poi.isClicked()) {
                showClicked();
                clicked = true;
            } else {
                showNotClicked();
                clicked = false;
            }

            imgPlay.setImageDrawable(drawable);

        }

        /**
         * Tapping imgPoi or imgAdd toggles selection; imgPlay forwards the view and the bound
         * position to the listener.
         */
        @Override
        public void onClick (View view) {
            int id = view.getId();
            switch (id) {
                case R.id.imgPoi:
                    itemClickHandler();
                    break;
                case R.id.imgPlay:
                    adapterListener.onPlayButtonClick(view, mPos);
                    break;
                case R.id.imgAdd:
                    itemClickHandler();
                    break;
            }
        }

        /**
         * Toggles from the model's flag rather than the holder field, then reports the new state:
         * a poi with isClicked true becomes false and onItemClick(pos, false) is sent.
         */
        private void itemClickHandler() {
            if(mPoiList.get(mPos).isClicked()) {
                hideItemClicked();
            } else {
                showItemClicked();
            }
            adapterListener.onItemClick(mPos,clicked);
        }

        /**
         * showItemClicked and hideItemClicked keep the view, the holder field and the model's flag
         * in step.
         */
        void showItemClicked() {
            showClicked();
            clicked = true;
            mPoiList.get(mPos).setClicked(clicked);
        }

        void hideItemClicked() {
            showNotClicked();
            clicked = false;
            mPoiList.get(mPos).setClicked(clicked);
        }

        private void showClicked() {
            imgWrapper.setBackgroundColor(ContextCompat.getColor(context,R.color.grey700));
            imgAdd.setImageResource(R.drawable.ic_remove_circle_blue);
        }

        private void showNotClicked() {
            imgAdd.setImageResource(R.drawable.ic_add_circle_blue);
            imgWrapper.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }

    }

}
