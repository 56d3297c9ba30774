/*
 * Shows the fragment_empty_gallery layout as a fragment that has no state or logic of its own.
 */
package com.jalrevel.tourpal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrevel.tourpal.R;

public class EmptyGalleryFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_gallery,container,false);
        return view;
    }


}
