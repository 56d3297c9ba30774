/*
 * Gson model for the paging metadata of a list response, read from the JSON keys previous, next,
 * current, per_page, count and pages. A key missing from the JSON leaves its int at 0, and
 * toString prints all six values on one line.
 */
package com.jalrevel.tourpal.model;

import com.google.gson.annotations.SerializedName;

public class Pagination {
    @SerializedName("previous")
    public int previous;

    @SerializedName("next")
    public int next;

    @SerializedName("current")
    public int current;

    @SerializedName("per_page")
    public int per_page;

    @SerializedName("count")
    public int count;

    @SerializedName("pages")
    public int pages;

    @Override
    public String toString() {
        return "previous:" + previous + " next:" + next + " current:" + current
                + " per_page:" + per_page + " count:" + count + " pages:" + pages;
    }
}
