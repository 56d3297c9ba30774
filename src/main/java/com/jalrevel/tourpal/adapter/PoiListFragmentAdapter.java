/*
 * Shows points of interest in a RecyclerView with native ads mixed into the same list. When the
 * user has not upgraded and the network is up, the constructor asks an ads manager for up to five
 * ads. Once they load, initAds inserts them into the item list at the start position and interval
 * set by setAdPositions. Each row's type follows the runtime class of its entry: POIs use an info
 * card, and ads use a container holding a rendered ad view cached by ad id. refreshAds continues
 * insertion past the last placed ad, and taps on a POI card go to the supplied listener.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.models.VenuePoi;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.LogUtil;
import com.jalrevel.tourpal.viewholders.AdViewHolder;

import java.util.HashMap;
import java.util.List;

public class PoiListFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD_VIEW_TYPE   = 2;
    private static final int INFO_VIEW_TYPE = 1;
    private Context                       mContext;
    private List<Object>                  mItemList;
    /**
     * Both stay -1 until setAdPositions sets them. initAds uses them as its index and step, so
     * setAdPositions is expected to have run by the time ads load.
     */
    private int                           mStartPos     = -1;
    private int                           mInterval     = -1;
    private LogUtil                       logger        = new LogUtil(this.getClass());
    private OnItemClickListener           itemClickListener;
    /**
     * Maps an ad id to its rendered view, so rebinding an ad row reuses that view instead of
     * rendering it again.
     */
    private final HashMap<String, View>   viewMap;
    private final NativeAdsManager        manager;

    public PoiListFragmentAdapter(Context context, List<Object> itemList, OnItemClickListener itemClickListener) {
        mContext = context;
        mItemList = itemList;
        this.itemClickListener = itemClickListener;

        viewMap = new HashMap<>();

        // The third argument is the number of ads requested from the placement.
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

        // Ads are requested only for users who have not upgraded and only while the network is
        // reachable; otherwise the list stays free of ads.
        if (!AdUtils.getInstance().isUpgraded() && NetworkChangeReceiver.isInternetAvailable()) {
            manager.loadAds(NativeAd.MediaCacheFlag.ALL);
        }
    }

    /**
     * Inserts one ad at each slot from mStartPos, stepping by mInterval over the growing list.
     * Each insert shifts later items: with start 3, interval 4 and ten items, ads land at 3, 7 and
     * 11, leaving three original items between ads. The loop then stops at 15 because the list now
     * has 13 entries. A null ad leaves its slot empty, but the loop still advances.
     */
    private void initAds() {
        for (int i = mStartPos; i < mItemList.size(); i += mInterval) {
            NativeAd nativeAd = manager.nextNativeAd();

            // Put nativeAd object before the object at index i
            if (nativeAd != null) {
                mItemList.add(i, nativeAd);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Each value is checked before it is stored. A negative start throws IllegalArgumentException
     * before the interval is touched, while a negative interval throws after the start has already
     * been updated.
     */
    public void setAdPositions(int startPoss, int interval) {
        setStartPos(startPoss);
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
    public int getItemViewType(int pos) {
        // The type follows the entry's class, so inserting ads into mItemList is enough to change
        // how those rows render.
        return (mItemList.get(pos) instanceof NativeAd ? AD_VIEW_TYPE : INFO_VIEW_TYPE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        switch (viewType) {
            case AD_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.fb_ad_container, parent, false);
                holder = new AdViewHolder(v);
                break;

            case INFO_VIEW_TYPE:
            default:
                if (Preferences.getInstance().isRTL()) {
                    v = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.hangout_poi_item_rtl, parent, false);
                } else {
                    v = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.hangout_poi_item, parent, false);
                }

                holder = new InfoViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        // Binding is skipped when there is no context or data, leaving the holder showing whatever
        // it last displayed.
        if (mContext == null || mItemList == null || mItemList.isEmpty()) {
            return;
        }

        int viewType = getItemViewType(pos);
        switch (viewType) {
            case INFO_VIEW_TYPE:
                InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                infoViewHolder.bindData(mItemList.get(pos));
                break;

            case AD_VIEW_TYPE:
                NativeAd nativeAd = (NativeAd) mItemList.get(pos);

                if (nativeAd != null) {
                    View view;
                    // Each ad's view is rendered once per ad id and kept in viewMap. Later binds
                    // reuse it and register it with the ad again.
                    if (!viewMap.containsKey(nativeAd.getId())) {
                        view = NativeAdView.render(mContext, nativeAd, NativeAdView.Type.HEIGHT_100);
                        viewMap.put(nativeAd.getId(), view);
                    } else {
                        view = viewMap.get(nativeAd.getId());
                    }

                    nativeAd.registerViewForInteraction(view);
                    ((AdViewHolder) holder).bindData(view);
                } else {
                    ((AdViewHolder) holder).bindData(null);
                }

                break;

            default:
                break;
        }
    }

    public void refreshAds() {
        if (AdUtils.getInstance().isUpgraded()) {
            return;
        }

        if (!NetworkChangeReceiver.isInternetAvailable()) {
            return;
        }

        // Walks backward, so only the last ad is used. If its next slot (position + 1 +
        // interval) falls past the end, nothing is inserted.
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            if (mItemList.get(i) instanceof NativeAd) {
                // For example, with the last ad at index 7 and an interval of 4, insertion resumes
                // at 12, but only if the list has more than 12 entries.
                int newPos = i + 1 + mInterval;

                if (newPos < mItemList.size()) {
                    this.mStartPos = newPos;
                    initAds();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Non-static, so it reads the adapter's logger and click listener.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        private Poi      poi;
        private ImageView imgPoi;
        private TextView  txtName;
        private TextView  txtDesc;
        private TextView txtSponsored;
        private CardView container;

        public InfoViewHolder(View v) {
            super(v);

            imgPoi = (ImageView) v.findViewById(R.id.imgPoi);
            txtName = (TextView)  v.findViewById(R.id.txtName);
            txtDesc = (TextView) v.findViewById(R.id.txtDesc);
            txtSponsored = (TextView) v.findViewById(R.id.txtSponsored);

            container = (CardView) v.findViewById(R.id.container);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the Poi from the most recent bindData, not one captured when the
                    // holder was built.
                    itemClickListener.onItemClick(view, poi);
                }
            });
        }

        public void bindData(Object object) {
            poi = (Poi) object;

            if (poi instanceof VenuePoi) {
                txtSponsored.setVisibility(View.GONE);
                txtDesc.setVisibility(View.GONE);
            } else if (poi instanceof AdPoi) {
                txtSponsored.setVisibility(View.VISIBLE);
                txtDesc.setVisibility(View.VISIBLE);
                txtDesc.setText(((AdPoi) poi).getDiscountString());
            }

            // A missing URL clears the image, so a recycled card does not keep the previous
            // picture.
            if (poi.getImageurl() != null) {
                logger.log("img url: " + poi.getImageurl());
                ImageManager.displayImageInCircleFlat(imgPoi, poi.getImageurl());
            } else {
                imgPoi.setImageDrawable(null);
            }

            txtName.setText(poi.getTitle());
        }
    }

    /**
     * Receives the tapped card view and the Poi bound to it.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Object object);
    }
}
