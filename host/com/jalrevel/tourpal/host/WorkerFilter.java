package com.jalrevel.tourpal.host;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The phone's filtering: as on a phone, a Filter (e.g. an AutoCompleteTextView's suggestions) works on
 * its own worker thread and publishes on the main one. Robolectric's own shadow filters at once on the
 * calling thread, where a filter that waits for the network may not wait.
 */
@Implements(Filter.class)
public class WorkerFilter {

    @RealObject
    private Filter realObject;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(FilterReflector.class, realObject).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
