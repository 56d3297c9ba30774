package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.LogUtil;
import com.jalrevel.tourpal.viewholders.AdViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * Holds tour rows and NativeAd rows in one list. The row type comes from each element's class. Ads
 * are inserted into the caller's own list, so the caller sees them too.
 */
public class FeaturedToursAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int INFO_VIEW_TYPE = 1;
    private static final int AD_VIEW_TYPE = 2;
    private final NativeAdsManager manager;
    private final HashMap<String, View> viewMap;
    private Context mContext;
    private List<Object> mDataList;
    private OnItemClickListener clickListener;
    /**
     * Highest position animated so far. Rows at or below it are not animated again when they are
     * rebound.
     */
    private int lastPosition = -1;
    /**
     * -1 means not set yet. setAdPositions replaces it with a value of zero or more.
     */
    private int mStartPos = -1;
    private int mInterval = -1;
    private LogUtil logger = new LogUtil(getClass());

    public FeaturedToursAdapter(Context context, List<Object> list, OnItemClickListener newClickListener) {
        this.mContext = context;
        this.mDataList = list;
        this.clickListener = newClickListener;

        viewMap = new HashMap<>();
        // Asks the placement for up to 5 ads. Ads are only placed once onAdsLoaded fires.
        manager = new NativeAdsManager(context, context.getString(R.string.native_placement_id), 5);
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

        //load ads only when internet is available
        if (!AdUtils.getInstance().isUpgraded() && NetworkChangeReceiver.isInternetAvailable()) {
            // Upgraded users and offline devices never request ads, so their list never contains
            // NativeAd rows.
            manager.loadAds(NativeAd.MediaCacheFlag.ALL);
        }
    }

    public void setAdPositions(int start, int interval) {
        setStartPos(start);
        setInterval(interval);
    }

    /***
     * refresh ads positioning to avoid empty spaces
     */
    public void refreshAds() {
        if (!AdUtils.getInstance().isUpgraded() && NetworkChangeReceiver.isInternetAvailable()) {
            // Walks back from the end to find the last ad already placed. The next ad goes one
            // interval after it, e.g. last ad at 10 with interval 5 gives 16. Nothing is added
            // unless that index is below the current size.
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                if (mDataList.get(i) instanceof NativeAd) {
                    int newPos = i + 1 + mInterval; //i=currentAdPos
                    if (newPos < mDataList.size()) {
                        mStartPos = newPos; //start from next ad location
                        initAds();
                    }
                    break;
                }
            }
        }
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

    private void initAds() {
        // Each insert shifts later items by one, so the ad takes up one slot of the step. Start 3
        // with interval 5 puts ads at 3, 8 and 13, with four tours between them. When no ad is
        // available the slot is skipped but the index still advances.
        for (int i = mStartPos; i < mDataList.size(); i += mInterval) {
            NativeAd nativeAd = manager.nextNativeAd();
            if (nativeAd != null) {
                mDataList.add(i, nativeAd);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case AD_VIEW_TYPE:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_ad_container, parent, false);
                viewHolder = new AdViewHolder(v2);
                break;
            case INFO_VIEW_TYPE:
            default:
                View v1;
                if (!Preferences.getInstance().isRTL()) {
                    v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_tours_list_row, parent, false);
                } else {
                    v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_tours_rtl_list_row, parent, false);
                }
                viewHolder = new InfoViewHolder(v1);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binds nothing when there is no context or no data.
        if (mContext == null || mDataList == null || mDataList.isEmpty()) return;

        int viewType = getItemViewType(position);
        switch (viewType) {
            case INFO_VIEW_TYPE:
                InfoViewHolder holder = (InfoViewHolder) viewHolder;
                holder.bindData(mDataList.get(position));

                setAnimation(holder.card_view, position);
                break;
            case AD_VIEW_TYPE:
                NativeAd nativeAd = (NativeAd) mDataList.get(position);
                if (nativeAd != null) {
                    View adView;
                    // Rendered ad views are cached by ad id, so rebinding the same ad reuses its
                    // view instead of rendering it again. Entries are only ever added.
                    if (!viewMap.containsKey(nativeAd.getId())) {
                        adView = NativeAdView.render(mContext, nativeAd, NativeAdView.Type.HEIGHT_100);
                        viewMap.put(nativeAd.getId(), adView);
                    } else {
                        adView = viewMap.get(nativeAd.getId());
                    }
                    nativeAd.registerViewForInteraction(adView);
                    ((AdViewHolder)viewHolder).bindData(adView);
                } else {
                    ((AdViewHolder)viewHolder).bindData(null);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a NativeAd is treated as a tour row and cast to Tour in bindData.
        return (mDataList.get(position) instanceof NativeAd) ? AD_VIEW_TYPE : INFO_VIEW_TYPE;
    }

    public interface OnItemClickListener {
        void onItemClick(Tour tour);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.vertical_slide_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    class InfoViewHolder extends RecyclerView.ViewHolder {
        private CardView card_view;
        private TextView txtTourName;
        private TextView txtTourDetails;
        private ImageView imgCity;

        private CardView museumCard;

        InfoViewHolder(View v) {
            super(v);
            card_view = v.findViewById(R.id.cardViewInfo);
            museumCard = v.findViewById(R.id.museumCard);
            imgCity = v.findViewById(R.id.imgCity);
            txtTourName = v.findViewById(R.id.txtTourName);
            txtTourDetails = v.findViewById(R.id.txtTourDetails);

        }

        void bindData(final Object object) {
            // Only non-ad elements reach here. Any element that is not a Tour makes this cast
            // throw.
            final Tour tour = (Tour) object;

            // Rewrites part of the localized kilometre label before it is shown.
            String km = mContext.getString(R.string.Kilometers).replace("קמ","ק\"מ");
            String duration = "";
            // Duration is left out only when the string is exactly "0.0".
            if (!tour.getDuration().equals("0.0"))
                duration = tour.getDuration() + " " + mContext.getString(R.string.Hours);
            // Applies to the whole text, including the localized hours label.
            duration = duration.replace(",", ".");
            txtTourName.setText(tour.getName());
            // Museum tours show the museum card instead of the length and duration line.
            if (!tour.getTourType().equals("museum")) {
                String kmKm = "";
                if (!tour.getLength().equals("0.0"))
                    kmKm = tour.getLength() + " " + km + ", ";
                txtTourDetails.setText(kmKm + duration);
                txtTourDetails.setVisibility(View.VISIBLE);
                museumCard.setVisibility(View.GONE);
            } else {
                txtTourDetails.setVisibility(View.GONE);
                museumCard.setVisibility(View.VISIBLE);
            }
            ImageManager.displayImageInCircleGlass(imgCity, tour.getSmallImageUrl());
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(tour);
                }
            });
        }
    }
}
