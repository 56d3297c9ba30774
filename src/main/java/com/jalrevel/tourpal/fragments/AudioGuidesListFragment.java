/*
 * Lists the audio guides of the host screen, which is either a city screen or a tour screen, and
 * filters them by a search term that the host passes in. The full list lives in audioItems and the
 * current matches in displayableAudioItems. A non-empty match list means a search is in force, and
 * row positions are then mapped back to places in the full list before the host is told which
 * guide to play. A row tap opens the guide's dialog, possibly after an interstitial ad. The
 * fragment subscribes to AudioManager's UI actions and redraws its rows on every playback event.
 */
package com.jalrevel.tourpal.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.apsalar.sdk.Apsalar;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.TourScreenActivity;
import com.jalrevel.tourpal.adapter.TourAudioPoiListAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.enums.AudioPoiStatus;
import com.jalrevel.tourpal.interfaces.AudioPlayerViewListener;
import com.jalrevel.tourpal.interfaces.OnAudioItemClickListener;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.managers.AudioManager;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.PoiList;
import com.jalrevel.tourpal.views.TypefaceTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

public class AudioGuidesListFragment extends BaseFragment implements OnAudioItemClickListener, SearchListener, AudioPlayerViewListener {
    private TypefaceTextView nodata;
    private ListView list;
    /**
     * audioItems holds every guide of the host; displayableAudioItems holds the search matches and
     * becomes null after a search is cleared.
     */
    private PoiList audioItems, displayableAudioItems;
    private TourAudioPoiListAdapter adapter;
    /**
     * POI waiting for its dialog until the interstitial ad closes; onResume shows the dialog and
     * clears this field.
     */
    private Poi clickedPoi;

    public static AudioGuidesListFragment newInstance() {
        return new AudioGuidesListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.basic_list, container, false);
        list = (ListView) mainView.findViewById(R.id.basic_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The row's number text, not pos, maps back into the guides shown: the ones
                // searched for while a search is in force, else the full audioItems. It is
                // 1-based, so "3" selects the third. parseInt throws if the text is not numeric.
                TypefaceTextView number = (TypefaceTextView) view.findViewById(R.id.li_ai_number);
                if (number != null) {
                    String realPos = number.getText().toString();
                    Poi poi = (searching() ? displayableAudioItems : audioItems).get(Integer.parseInt(realPos) - 1);
                    if (poi != null) {
                        AnalyticsManager.getInstance().trace("Tour_Info_Page", "CLICKED_ON_SITE", "TourPal_Android");
                        // Unless upgraded, when the ad timer is off, the POI is stored and an
                        // interstitial is started. The POI dialog then opens in onResume, after the ad closes.
                        if (!AdUtils.getInstance().isUpgraded() && !AdUtils.getInstance().isAdTimerOn()) {
                            clickedPoi = poi;
                            AdUtils.getInstance().startInterstitialAd(getContext());
                        } else
                            DialogManager.getInstance().createAndShowPoiDialog(parentActivity, poi);
                    }
                }
            }
        });

        nodata = (TypefaceTextView) mainView.findViewById(R.id.basic_list_nodata);
        nodata.setText(getString(R.string.no_search_result));

        ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.basic_list_progressBar);
        pb.setVisibility(View.VISIBLE);

        // Starts empty, so the city-screen branch below always reruns the stored search when a new
        // view is built.
        displayableAudioItems = new PoiList();

        // parentActivity comes from BaseFragment.onAttach. Any exception while filling the list is
        // only printed, which leaves the list without an adapter.
        if (parentActivity != null) {
            try {
                if (parentActivity instanceof CityScreenActivity) {
                    // type records the host kind for onClickedAudioItem: 0 for a city screen, and
                    // 1 for any other host, which is cast to a tour screen.
                    type = 0;
                    // An empty search term on the city screen shows every guide; any other term is
                    // applied again and only its matches are shown.
                    if (((CityScreenActivity) parentActivity).searchedFor().equals("")) {
                        audioItems = ((CityScreenActivity) parentActivity).getPoiList();
                        adapter = new TourAudioPoiListAdapter(parentActivity, getItems(audioItems.getAudioPoiList()), this);
                        list.setAdapter(adapter);
                    } else {
                        if (displayableAudioItems.isEmpty()) {
                            audioItems = ((CityScreenActivity) parentActivity).getPoiList();
                            String s = ((CityScreenActivity) parentActivity).searchedFor();
                            search(s);
                        }
                        showDisplayableResultsOnly();
                    }
                } else {
                    type = 1;
                    audioItems = ((TourScreenActivity) parentActivity).getAudioPois();
                    adapter = new TourAudioPoiListAdapter(parentActivity, getItems(audioItems.getAudioPoiList()), this);
                    list.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The progress bar is shown and hidden within this one call, since the list above is
        // filled synchronously.
        pb.setVisibility(View.GONE);
        // Registers this fragment for the playback callbacks below.
        AudioManager.getInstance(parentActivity).subscribeUIActions(this);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by a row tap that started an interstitial ad; the dialog opens here once the
        // fragment resumes.
        if (clickedPoi != null) {
            DialogManager.getInstance().createAndShowPoiDialog(parentActivity, clickedPoi);
            clickedPoi = null;
        }
    }

    /**
     * Copies the guides into a List<Object>, the element type the adapter takes.
     */
    private List<Object> getItems(List<AudioPoi> listItems) {
        List<Object> items = new ArrayList<>();
        items.addAll(listItems);
        return items;
    }

    /**
     * With no matches the list is hidden and the "no search result" text is shown in the city
     * screen's blue; otherwise a new adapter shows only the matches.
     */
    private void showDisplayableResultsOnly() {
        if (displayableAudioItems.isEmpty()) {
            list.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            int color = ContextCompat.getColor(getContext(), R.color.city_scr_blue);
            nodata.setTextColor(color);
        } else {
            adapter = new TourAudioPoiListAdapter(parentActivity, getItems(displayableAudioItems.getAudioPoiList()), this);
            list.setAdapter(adapter);
            nodata.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    private int type = 0;

    @Override
    public void onClickedAudioItem(int positionInList) {
        // The position is the row's place among the guides shown; while a search shows only some
        // of them, it is turned into the guide's place among all of them.
        if (searching())
            positionInList = audioItems.getAudioPoiList().indexOf(displayableAudioItems.getAudioPoiList().get(positionInList));
        // type decides which host class the position is passed to.
        if (type == 1)
            ((TourScreenActivity) parentActivity).onAudioItemClicked(positionInList);
        else
            ((CityScreenActivity) parentActivity).onAudioItemClicked(positionInList);
        // The mapped position indexes the full list, and the tapped guide is read from there for
        // the analytics calls.
        AudioPoi clickedItem = (AudioPoi) audioItems.get(positionInList);
        AnalyticsManager.getInstance().trace("Tour_Info_Page", "Play Clicked", clickedItem.getCityName());
        Apsalar.event("Clicked audio");
        Branch.getInstance().userCompletedAction("Clicked Play");
        logger.showLog("On clicked : " + clickedItem.getTitle() + " STATUS: " + clickedItem.getStatus());
    }

    @Override
    public void searchedFor(String s) {
        if (isAdded()) {
            search(s);
            showDisplayableResultsOnly();
        }
    }

    /**
     * A search is in force: the list shows only the guides it found.
     */
    private boolean searching() {
        return displayableAudioItems != null && !displayableAudioItems.isEmpty();
    }

    /**
     * Matching is a case-insensitive substring test on the title. Each search starts a new list
     * of matches.
     */
    private void search(String s) {
        logger.showLog("Searched for: " + s);
        displayableAudioItems = new PoiList();
        for (AudioPoi item : audioItems.getAudioPoiList())
            if (item.getTitle().toLowerCase().contains(s.toLowerCase()))
                displayableAudioItems.add(item);

    }

    @Override
    public void searchDeleted(boolean deleted) {
        // Restores the full list and drops the matches. If audioItems is still null here, it is
        // read from the host cast as a city screen.
        if (deleted && isAdded()) {
            logger.showLog("Searched deleted from " + parentActivity.getClass().getSimpleName());
            if (audioItems == null)
                audioItems = ((CityScreenActivity) parentActivity).getPoiList();
            adapter = new TourAudioPoiListAdapter(parentActivity, getItems(audioItems.getAudioPoiList()), this);
            list.setAdapter(adapter);
            nodata.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            // null rather than empty marks that no search is in force; searching and interrupted
            // both accept null.
            displayableAudioItems = null;
        }
    }

    /**
     * Each playback callback only redraws the rows so they show the new playback state; nothing
     * happens before an adapter exists.
     */
    @Override
    public void onExited() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPaused() {
        logger.showLog("onPaused");
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void reStarted() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Marks the interrupted guide as PLAYED, looked up by title in the match list while a search
     * is in force and in the full list otherwise, then redraws the rows.
     */
    @Override
    public void interrupted(AudioPoi interruptedPoi) {
        if (displayableAudioItems == null || displayableAudioItems.isEmpty()) {
            AudioPoi poiByTitle = (AudioPoi) audioItems.getPoiByTitle(interruptedPoi.title);
            if (poiByTitle != null)
                poiByTitle.setStatus(AudioPoiStatus.PLAYED);
            else
                logger.showLog("poi by title null: " + interruptedPoi.title);
        } else {
            AudioPoi poiByTitle = (AudioPoi) displayableAudioItems.getPoiByTitle(interruptedPoi.title);
            if (poiByTitle != null)
                poiByTitle.setStatus(AudioPoiStatus.PLAYED);
            else
                logger.showLog("poi by title null: " + interruptedPoi.title);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onStarted() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Lets the sliding panel scroll this list; call it only after onCreateView, because list is
     * set there.
     */
    public void setSlidingContent(SlidingUpPanelLayout slidingContent) {
        slidingContent.setScrollableView(list);
    }
}
