/*
 * Keeps an ordered list of Poi objects behind add, remove and lookup calls that report their
 * outcome through ReturnState rather than exceptions. The field is only ever given a fresh
 * ArrayList, and getList hands out that same live list, so a caller's edits to it change this
 * collection. getAudioPoiList and getPoiByTitle scan it in insertion order.
 */
package com.jalrevel.tourpal.utils;

import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.Poi;

import java.util.ArrayList;
import java.util.List;

public class PoiList {
    private List<Poi> mPoiList;

    public PoiList() {
        mPoiList = new ArrayList<>();
    }

    /**
     * Rejects duplicates by Poi.equals through contains, which is a linear scan. A duplicate
     * returns ALREADY_IN and leaves the list unchanged.
     */
    public ReturnState add(Poi poi) {
        if(mPoiList == null) {
            mPoiList = new ArrayList<>();
        }
        ReturnState toRet;
        if(!mPoiList.contains(poi)) {
            mPoiList.add(poi);
            toRet = ReturnState.ADDED;
        } else {
            toRet = ReturnState.ALREADY_IN;
        }
        return toRet;
    }
    public Poi get(int location) {
        return mPoiList == null ? null : mPoiList.get(location);
    }
    public Poi remove(int location) {
        return mPoiList == null ? null : mPoiList.remove(location);
    }
    /**
     * Unlike add, appends every element with no duplicate check and reports ADDED even for an
     * empty list.
     */
    public ReturnState addAll(List<? extends Poi> list) {
        if(mPoiList == null) {
            mPoiList = new ArrayList<>();
        }
        mPoiList.addAll(list);
        return ReturnState.ADDED;
    }
    /**
     * Checks in order for no list, then an empty list, then removes the first equal element. A Poi
     * that is not present gives UNSUCCESSFULL.
     */
    public ReturnState remove(Poi poi) {
        return mPoiList == null ? ReturnState.LIST_IS_NULL : mPoiList.isEmpty() ? ReturnState.LIST_IS_EMPTY : mPoiList.remove(poi) ? ReturnState.REMOVED : ReturnState.UNSUCCESSFULL;
    }
    public List<Poi> getList() {
        return mPoiList;
    }
    public boolean isEmpty() {
        return mPoiList == null ? true : mPoiList.isEmpty();
    }
    public int size() {
        return mPoiList.size();
    }
    public List<AudioPoi> getAudioPoiList() {
        List<AudioPoi> items = new ArrayList<>();
        for(Poi poi : getList()){
            if(poi instanceof AudioPoi) {
                items.add((AudioPoi) poi);
            }
        }
        return items;
    }

    /**
     * Returns the first Poi whose title equals the argument, or null when none matches.
     */
    public Poi getPoiByTitle(String title) {
        Poi p = null;
        for(Poi poi : mPoiList) {
            if(poi.title.equals(title)) {
                p = poi;
                break;
            }
        }
        return p;
    }

    public void clear() {
        mPoiList.clear();
    }

    public enum ReturnState {
        ADDED, ALREADY_IN, LIST_IS_NULL, LIST_IS_EMPTY, REMOVED, UNSUCCESSFULL
    }
}
