/*
 * Shows a ready-made ad view inside a RecyclerView row by placing the View given to bindData into
 * the row's native_ad_container frame, or emptying the frame when given null.
 */
package com.jalrevel.tourpal.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrevel.tourpal.R;

public class AdViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
    private FrameLayout nativeAdContainer;

    public AdViewHolder(View itemView) {
        super(itemView);
        nativeAdContainer = (FrameLayout) itemView.findViewById(R.id.native_ad_container);
    }

    @Override
    public void bindData(Object object) {
        if (object != null){
            View adView = (View) object;
            // A View can have only one parent, so a view still attached elsewhere is detached
            // first; addView would throw otherwise.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(adView);
        }
        else
            nativeAdContainer.removeAllViews();
    }
}
