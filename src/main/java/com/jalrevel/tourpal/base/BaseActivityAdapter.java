package com.jalrevel.tourpal.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters of an activity's screens; gives them the activity's inflater.
 */
public abstract class BaseActivityAdapter extends BaseAdapter {

    protected LayoutInflater inflater;

    public BaseActivityAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
    }
}
