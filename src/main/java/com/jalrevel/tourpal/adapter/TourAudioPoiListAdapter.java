/*
 * Renders a tour's ordered audio stops as a timeline list, with Facebook Audience Network native
 * ads mixed in for users who have not upgraded. The Object list passed in is the adapter's backing
 * data, and it is also the list that ads are spliced into once the ads manager reports them
 * loaded. A separate audio-only list, captured at construction, supplies each row's stop number.
 * Each getView inflates a fresh row: ad rows host a cached rendered ad view, and audio rows show
 * number, title, a status-coloured circle and a play or pause label whose clicks report the
 * audio-only index.
 */
package com.jalrevel.tourpal.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.enums.AudioPoiStatus;
import com.jalrevel.tourpal.interfaces.OnAudioItemClickListener;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.SpecLogger;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class TourAudioPoiListAdapter extends ArrayAdapter<Object> {

    /**
     * Rendered ad views keyed by ad id, so showing an ad again reuses its view instead of
     * rendering it anew.
     */
    private final HashMap<String, View> viewMap;
    private final NativeAdsManager manager;

    private OnAudioItemClickListener listener;
    private SpecLogger logger = new SpecLogger(getClass().getSimpleName());
    private Context mContext;
    /**
     * Audio stops only, in list order and without ads. It is built once, so it doesn't follow
     * later inserts into the backing list.
     */
    private List<AudioPoi> audioPoiList;


    public TourAudioPoiListAdapter(Context context, List<Object> items, OnAudioItemClickListener listener) {
        super(context, R.layout.listitem_audio_items, items);
        this.listener = listener;
        mContext = context;
        viewMap = new HashMap<>();
        // Asks for up to five ads for the placement id stored in resources.
        manager = new NativeAdsManager(context, context.getString(R.string.native_placement_id), 5);

        //divide the object list into audiopoi only
        initAudioPoiList(items);

        //init the ad manager
        initAdManager(items);
    }

    private void initAudioPoiList(List<Object> items) {
        audioPoiList = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof AudioPoi) {
                audioPoiList.add(((AudioPoi) item));
            }
        }
    }

    private void initAdManager(final List<Object> items) {
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Inserting is posted to the UI thread only when the context is an Activity. With
                // any other context, loaded ads are never inserted.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAds(items);
                        }
                    });
                }
            }

            @Override
            public void onAdError(AdError adError) {
                logger.showLog("onAdError|" + adError.getErrorMessage());
            }
        });

        // Ads are requested only for non-upgraded users with a connection; otherwise the list
        // stays audio-only.
        if (!AdUtils.getInstance().isUpgraded() && NetworkChangeReceiver.isInternetAvailable())
            manager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Each insertion grows the list before the next index is checked, so ads land at 2, 6, 10 with
     * three audio rows between them. With six stops: inserting at 2 gives size 7, inserting at 6
     * gives size 8, then 10 ends the loop. An index must be below the current size, so an ad
     * always has a row after it and is never last. A null ad leaves its slot unfilled, but the
     * index still advances.
     */
    private void initAds(List<Object> items) {
        int mStartPos = 2;
        int mInterval = 4;
        for (int i = mStartPos; i < items.size(); i += mInterval) {
            NativeAd nativeAd = manager.nextNativeAd();
            if (nativeAd != null) items.add(i, nativeAd);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the stop's zero-based index among audio stops only, matched by id. A stop missing
     * from that list yields the list's size.
     */
    private int getItemPosition(AudioPoi poi) {
        int i = 0;
        for (AudioPoi audioPoi : audioPoiList) {
            if (audioPoi.id.equals(poi.id)) {
                break;
            }
            i++;
        }

        return i;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Both holders are created fresh each call and never stored in a tag, since every row is
        // inflated anew rather than recycled from convertView.
        final ViewHolder vh = new ViewHolder();
        AdViewHolder avh = new AdViewHolder();

        Object o = getItem(position);

        // Non-audio items are the inserted ads. Upgraded users take the audio path for every row.
        if (!AdUtils.getInstance().isUpgraded() && !(o instanceof AudioPoi)) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ad_list_row, parent, false);
            avh.bannerHolder = (FrameLayout) convertView.findViewById(R.id.bannerHolder);

            NativeAd nativeAd = (NativeAd) getItem(position);

            if (nativeAd != null) {
                View adView;
                if (!viewMap.containsKey(nativeAd.getId())) {
                    adView = NativeAdView.render(mContext, nativeAd, NativeAdView.Type.HEIGHT_100);
                    viewMap.put(nativeAd.getId(), adView);
                } else {
                    adView = viewMap.get(nativeAd.getId());
                }

                // Register the ad view to listen for clicks.
                nativeAd.registerViewForInteraction(adView);

                // A view can have only one parent, so the cached ad view is detached from the row
                // it last appeared in before being added here.
                if(adView.getParent() != null){
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }
                avh.bannerHolder.addView(adView);

            }
        } else {
            if (Preferences.getInstance().isRTL())
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_audio_items_rtl, parent, false);
            else
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_audio_items, parent, false);

            initViewHolder(convertView, vh);
        }

        // Position treated as the first audio row: always 0, since ads start at row 2.
        int index = 0;
        // Rows are joined by start and end line segments: the first row hides its start segment,
        // and the last hides its end segment and bottom line. Ads never sit at index 0 or at the
        // last index, so ad rows only reach the final condition, which skips them and leaves their
        // null holder fields untouched.
        if (position == index && getCount() == index) {
            vh.lineStart.setVisibility(View.INVISIBLE);
            vh.lineEnd.setVisibility(View.INVISIBLE);
            vh.bottomLine.setVisibility(View.VISIBLE);
        } else if (position == index) {
            // First element
            vh.lineStart.setVisibility(View.INVISIBLE);
            vh.lineEnd.setVisibility(View.VISIBLE);

            vh.bottomLine.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            // Last Element
            vh.lineStart.setVisibility(View.VISIBLE);
            vh.lineEnd.setVisibility(View.INVISIBLE);

            vh.bottomLine.setVisibility(View.INVISIBLE);
        } else if (AdUtils.getInstance().isUpgraded() || o instanceof AudioPoi) {
            vh.lineStart.setVisibility(View.VISIBLE);
            vh.lineEnd.setVisibility(View.VISIBLE);

            vh.bottomLine.setVisibility(View.VISIBLE);
        }

        AudioPoi item = null;
        // For upgraded users every item is cast to AudioPoi, relying on no ads having been loaded
        // for them.
        if(AdUtils.getInstance().isUpgraded() || o instanceof AudioPoi)
            item = (AudioPoi) getItem(position);

        if (item != null) {
            //Assign Status to viewHolder
            vh.status = item.getStatus();

            logger.showLog("Adapter, status of poi " + item.title + " : " + vh.status.name());

            //set number
            final int itemPos = getItemPosition(item);
            // Numbers count audio stops only. With an ad at row 2, the stop at row 3 has
            // audio-only index 2 and is shown as 3.
            vh.number.setText(String.valueOf(itemPos + 1));


            // Set appropriate resourses
            if (item.getStatus() == AudioPoiStatus.NOTPLAYED) { // Not played
                // Only PLAYING shows the ring background and the pause label. PLAYED and PAUSED
                // share the blue circle with a play label, and NOTPLAYED or any other status stays
                // grey.
                vh.circle.setBackgroundResource(R.drawable.circle_grey);
                vh.circleBg.setVisibility(View.INVISIBLE);
                vh.play.setText(getContext().getResources().getString(R.string.playString));
            } else if (item.getStatus() == AudioPoiStatus.PLAYING) { // Play
                vh.circle.setBackgroundResource(R.drawable.circle_blue);
                vh.circleBg.setVisibility(View.VISIBLE);
                vh.play.setText(getContext().getResources().getString(R.string.pauseString));
            } else if (item.getStatus() == AudioPoiStatus.PLAYED) { // Played
                vh.circle.setBackgroundResource(R.drawable.circle_blue);
                vh.circleBg.setVisibility(View.INVISIBLE);
                vh.play.setText(getContext().getResources().getString(R.string.playString));
            } else if (item.getStatus() == AudioPoiStatus.PAUSED) { // Paused
                vh.circle.setBackgroundResource(R.drawable.circle_blue);
                vh.circleBg.setVisibility(View.INVISIBLE);
                vh.play.setText(getContext().getResources().getString(R.string.playString));
            } else { // Default
                vh.circle.setBackgroundResource(R.drawable.circle_grey);
                vh.circleBg.setVisibility(View.INVISIBLE);
                vh.play.setText(getContext().getResources().getString(R.string.playString));
            }

            //Setting name
            String title = item.getTitle();
            vh.name.setText(title);


            // The label and the icon both report the audio-only index, not the adapter position.
            vh.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickedAudioItem(itemPos);
                }
            });

            //Setting Play/Pause/Stop Button
            vh.imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickedAudioItem(itemPos);
                }
            });

        } else {
            // Reached only for ads when not upgraded, the same case as the ad branch above. The
            // attach is repeated, but the cached view is first removed from its parent, so it ends
            // up in the banner holder once.
            NativeAd nativeAd = (NativeAd) getItem(position);

            if (nativeAd != null) {

                View adView;
                if (!viewMap.containsKey(nativeAd.getId())) {
                    adView = NativeAdView.render(mContext, nativeAd, NativeAdView.Type.HEIGHT_100);
                    viewMap.put(nativeAd.getId(), adView);
                } else {
                    adView = viewMap.get(nativeAd.getId());
                }

                // Register the ad view to listen for clicks.
                nativeAd.registerViewForInteraction(adView);

                if(adView.getParent() != null){
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }
                avh.bannerHolder.addView(adView);

            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Any exception from the underlying count is swallowed and reported as an empty list.
        int count = 0;
        try{
            count = super.getCount();
        } catch (Exception e){
            // count stays 0 if the underlying list can't be read
        }
        return count;
    }

    /**
     * Only the audio row layouts carry these ids; ad rows never call this.
     */
    private void initViewHolder(View v, ViewHolder vh) {

        vh.lineStart = v.findViewById(R.id.li_ai_line_start);
        vh.lineEnd = v.findViewById(R.id.li_ai_line_end);
        vh.bottomLine = v.findViewById(R.id.li_ai_bottomline);
        vh.circle = v.findViewById(R.id.li_ai_circle);
        vh.circleBg = v.findViewById(R.id.li_ai_circle_bg);
        vh.name = (TypefaceTextView) v.findViewById(R.id.li_ai_name);
        vh.play = (TypefaceTextView) v.findViewById(R.id.li_ai_play_demo);
        vh.number = (TypefaceTextView) v.findViewById(R.id.li_ai_number);
        vh.imgPlay = (ImageView) v.findViewById(R.id.imgPlay);

    }

    private static class ViewHolder {

        View lineStart;
        View lineEnd;
        View bottomLine;
        View circle;
        View circleBg;
        public AudioPoiStatus status;
        public TypefaceTextView name;
        public TypefaceTextView play;
        public TypefaceTextView number;
        ImageView imgPlay;

    }

    private static class AdViewHolder {

        FrameLayout bannerHolder;

    }

}
