/*
 * Lists tours with native ads placed between them. The data list holds Tour and NativeAd objects
 * together, and getItemViewType tells them apart by class, so ads take real positions in the list.
 * setAdPositions sets where the first ad goes and the gap between ads, and initAdManager starts
 * loading. The load callback inserts ads into the list in place, and refreshAds inserts a further
 * series after the last ad already present. Clicks on tour rows reach the ItemHandler with the
 * row's position, which counts ads.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.LogUtil;
import com.jalrevel.tourpal.viewholders.AdViewHolder;

import java.util.HashMap;
import java.util.List;

public class CityToursListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static int INFO_VIEW_TYPE = 1;
    private final static int AD_VIEW_TYPE = 2;
    private List<Object> mDataList;
    private final Context mContext;
    private ItemHandler itemHandler;
    /**
     * Highest position animated so far; starting at -1 lets the row at position 0 animate.
     */
    private int lastPosition = -1;
    /**
     * Rendered ad views keyed by ad id, so rebinding an ad reuses its view instead of rendering it
     * again.
     */
    private final HashMap<String, View> viewMap;
    private final NativeAdsManager manager;
    /**
     * Both stay -1 until setAdPositions is called.
     */
    private int mStartPos = -1;
    private int mInterval = -1;
    private LogUtil logger = new LogUtil(getClass());

    public CityToursListAdapter(Context mContext, List<Object> data, ItemHandler handler) {
        this.mContext = mContext;
        this.mDataList = data;
        this.itemHandler = handler;
        viewMap = new HashMap<>();
        // Requests up to 5 native ads for the placement id taken from resources.
        manager = new NativeAdsManager(mContext, mContext.getString(R.string.native_placement_id), 5);
    }

    public void refreshAds() {
        // Skipped for upgraded users or without a network. The scan runs from the end, so only the
        // last ad counts; the next series starts one interval after it, and only if that position
        // exists. Example: with the last ad at 8 and interval 4, a 15-item list gets ads from 12,
        // while a 12-item list is unchanged.
        if (!AdUtils.getInstance().isUpgraded() && NetworkChangeReceiver.isInternetAvailable()) {
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                if (mDataList.get(i) instanceof NativeAd) {
                    int newPos = i + mInterval;
                    if (newPos < mDataList.size()) {
                        mStartPos = newPos;
                        initAds();
                    }
                    return;
                }
            }
        }
    }

    public void initAdManager() {
        // The listener is set before loadAds so ads are inserted as soon as they arrive; load
        // errors are only logged.
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                initAds();
            }

            @Override
            public void onAdError(AdError adError) {
                logger.log("onAdError|" + adError.getErrorMessage());
            }
        });

        if (!AdUtils.getInstance().isUpgraded() && NetworkChangeReceiver.isInternetAvailable()) {
            manager.loadAds(NativeAd.MediaCacheFlag.ALL);
        }
    }

    private void initAds() {
        // Each insert shifts later items right, and the bound is checked against the growing size.
        // Example: with 10 tours, start 2 and interval 4, ads go to 2, 6 and 10 (size 11, 12, 13),
        // then i = 14 ends the loop. A null from nextNativeAd leaves that slot unchanged.
        for (int i = mStartPos; i < mDataList.size(); i += mInterval) {
            NativeAd ad = manager.nextNativeAd();
            if (ad != null) {
                mDataList.add(i, ad);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Must run before ads load, because initAds reads both values; a negative value throws
     * IllegalArgumentException.
     */
    public void setAdPositions(int startPos, int interval) {
        setStartPos(startPos);
        setInterval(interval);
    }

    private void setStartPos(int startPos) {
        if (startPos < 0) {
            throw new IllegalArgumentException("Start value must be greater or equal to zero");
        }
        this.mStartPos = startPos;
    }

    private void setInterval(int interval) {
        if (interval < 0) {
            throw new IllegalArgumentException("Interval value must be greater or equal to zero");
        }
        this.mInterval = interval;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position) instanceof NativeAd ? AD_VIEW_TYPE : INFO_VIEW_TYPE;
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View museumCard;
        private View customCard;
        private ImageView imgTour;
        private ImageView imgPurchased;
        private TextView txtTitle;
        private TextView txtDetails;
        private int mPos;

        public InfoViewHolder(View v) {
            super(v);
            museumCard = v.findViewById(R.id.museumCard);
            customCard = v.findViewById(R.id.customCard);
            imgTour = (ImageView) v.findViewById(R.id.imgTour);
            imgPurchased = (ImageView) v.findViewById(R.id.imgPurchased);
            txtTitle = (TextView) v.findViewById(R.id.txtUpgradeTitle);
            txtDetails = (TextView) v.findViewById(R.id.txtDetails);

            // The whole row is the click target.
            v.setOnClickListener(this);
        }

        public void bind(int pos) {
            mPos = pos;
            // The cast holds because onBindViewHolder calls bind only for positions whose item is
            // not a NativeAd.
            Tour tour = (Tour) mDataList.get(pos);

            if (tour != null && mContext != null) {
                ImageManager.displayImageInCircleGlass(getImgTour(), tour.getSmallImageUrl());
                txtTitle.setText(tour.name);

                // Branch order: a typed tour that is neither museum nor custom shows distance
                // details, and the museum type shows the museum card. A custom tour of any type
                // reaches the custom card, and an untyped non-custom tour shows just the title.
                if (tour.tourType != null && !tour.tourType.equals("museum") && !tour.isCustom()) {
                    // A missing, empty or non-positive length leaves only the title; otherwise the
                    // length, the localized kilometre unit and the duration, if present, are
                    // joined.
                    if (tour.getLength() == null || tour.getLength().equals("") || !(Float.parseFloat(tour.getLength()) > 0)) {
                        showOnlyTitle();
                    } else {
                        String kmText = mContext.getString(R.string.Kilometers);
                        // Inserts a double quote between the two characters of the unit
                        // abbreviation when the resource string contains them.
                        kmText = kmText.replace("קמ", "ק\"מ");

                        if (tour.getDuration() != null && !tour.getDuration().equals("")) {
                            // Shows the duration with one decimal and turns a locale comma into a
                            // dot. Example: length "3.5" and duration "2" give "3.5", the unit,
                            // then ", 2.0" and the hours text.
                            String timeText = String.format("%.1f", Float.parseFloat(tour.getDuration()));
                            timeText = timeText.concat(" " + mContext.getString(R.string.Hours));
                            timeText = timeText.replace(",", ".");
                            kmText = kmText.concat(", " + timeText);
                        }

                        txtDetails.setText(tour.getLength() + " " + kmText);
                        showNoCards();
                    }
                } else if (tour.tourType != null && tour.tourType.equals("museum")) {
                    showMuseumCard();
                } else if (tour.isCustom()) {
                    showCustomTourCard();
                } else {
                    showOnlyTitle();
                }

                // The purchased badge shows if any of the three checks marks the tour as owned,
                // and is otherwise hidden so a recycled row does not keep it.
                if (tour.isPurchased || tour.isOfflineDownloaded() || DownloadsManager.getInstance().isTourPurchased(tour.getId())) {
                    imgPurchased.setVisibility(View.VISIBLE);
                } else {
                    imgPurchased.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // mPos is the adapter position, which counts any ads above this row.
            itemHandler.onItemClick(this, v, mPos);
        }

        private void showOnlyTitle() {
            txtDetails.setVisibility(View.GONE);
            customCard.setVisibility(View.GONE);
            museumCard.setVisibility(View.GONE);
        }

        private void showNoCards() {
            txtDetails.setVisibility(View.VISIBLE);
            customCard.setVisibility(View.GONE);
            museumCard.setVisibility(View.GONE);
        }

        private void showMuseumCard() {
            txtDetails.setVisibility(View.GONE);
            customCard.setVisibility(View.GONE);
            museumCard.setVisibility(View.VISIBLE);
        }

        private void showCustomTourCard() {
            txtDetails.setVisibility(View.GONE);
            customCard.setVisibility(View.VISIBLE);
            museumCard.setVisibility(View.GONE);
        }

        public ImageView getImgTour() {
            return imgTour;
        }
    }

    public interface ItemHandler {
        void onItemClick(InfoViewHolder viewHolder, View v, int pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        switch (viewType) {
            case INFO_VIEW_TYPE:
            // Unknown view types fall back to a tour row.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_tours_list_item, parent, false);
                holder = new InfoViewHolder(v);
                break;
            case AD_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_ad_container, parent, false);
                holder = new AdViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        int viewType = getItemViewType(pos);
        switch (viewType) {
            case INFO_VIEW_TYPE:
                InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                infoViewHolder.bind(pos);
                setAnimation(infoViewHolder.itemView, pos);
                break;
            case AD_VIEW_TYPE:
                NativeAd ad = (NativeAd) mDataList.get(pos);
                if (ad != null) {
                    View view;
                    if (!viewMap.containsKey(ad.getId())) {
                        view = NativeAdView.render(mContext, ad, NativeAdView.Type.HEIGHT_100);
                        viewMap.put(ad.getId(), view);
                    } else {
                        view = viewMap.get(ad.getId());
                    }
                    // Registers the shown view on every bind, so the view now on screen is the one
                    // tied to this ad.
                    ad.registerViewForInteraction(view);
                    ((AdViewHolder) holder).bindData(view);
                } else {
                    ((AdViewHolder) holder).bindData(null);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    // Scales a row in the first time its position is shown
    private void setAnimation(View viewToAnimate, int pos) {
        // lastPosition only grows, so rows scrolled back into view do not animate again. Example:
        // once rows 0 to 5 have appeared, lastPosition is 5 and rebinding row 3 skips the
        // animation. The scale runs from zero to full size around the row's center.
        if (pos > lastPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            viewToAnimate.startAnimation(anim);
            lastPosition = pos;
        }
    }
}
