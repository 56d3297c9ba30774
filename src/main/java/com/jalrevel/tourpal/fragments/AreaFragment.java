package com.jalrevel.tourpal.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrevel.tourpal.R;

/**
 * The "my area" page: the user's downloaded cities (AreaDownloadFragment) above the planned tours
 * of the purchased ones (AreaCustomToursFragment), each half of the page. Both parts work
 * offline, so the offline screen shows this page too.
 */
public class AreaFragment extends Fragment {

    /**
     * Fixed ids for the two parts, so that after a state restore the child fragments find their
     * containers again.
     */
    private static final int DOWNLOADS_CONTAINER_ID = R.id.wrapper;
    private static final int CUSTOM_TOURS_CONTAINER_ID = R.id.panelContainer;

    public static AreaFragment getInstance() {
        return new AreaFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parts are added once per fragment instance. After a restore, or when only the view is
        // rebuilt, the child fragment manager still holds them and puts them back into the new
        // containers.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(DOWNLOADS_CONTAINER_ID, AreaDownloadFragment.getInstance(new Bundle()))
                    .add(CUSTOM_TOURS_CONTAINER_ID, new AreaCustomToursFragment())
                    .commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(createContainer(DOWNLOADS_CONTAINER_ID));
        rootView.addView(createContainer(CUSTOM_TOURS_CONTAINER_ID));
        return rootView;
    }

    private FrameLayout createContainer(int id) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setId(id);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return frameLayout;
    }
}
