/*
 * Lists the saved custom tours for the "cityId" argument in a vertical RecyclerView. It reads the
 * tour detail rows for that city from CustomTourDbManager, parses each row's tour info JSON into a
 * TourInfo with Gson, and hands the list to PlanRowFragmentAdapter.
 */
package com.jalrevel.tourpal.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.PlanRowFragmentAdapter;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.models.smart.TourDetailsTable;
import com.jalrevel.tourpal.models.smart.TourInfo;

import java.util.ArrayList;
import java.util.List;

public class TourPlanRowFragment extends Fragment {
    private View rootView;
    private RecyclerView recycler;

    /**
     * Callers must supply arguments, because initToursData reads "cityId" from them without a null
     * check on the bundle.
     */
    public static TourPlanRowFragment newInstance(Bundle args) {
        TourPlanRowFragment fragment = new TourPlanRowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tour_plan, container, false);
        init();
        return rootView;
    }

    private void init() {
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Fixed size lets RecyclerView skip relayout of itself when the adapter's items change.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        initToursData();
    }

    private void initToursData() {
        Gson gson = new Gson();
        List<TourInfo> tourInfoList;
        String cityId = getArguments().getString("cityId");
        // With no city id or no stored rows, no adapter is set and the list stays empty.
        if (cityId != null) {
            tourInfoList = new ArrayList<>();
            List<TourDetailsTable> tourDetails = CustomTourDbManager.getInstance()
                    .getTourDetails("cityId", cityId);
            if (tourDetails != null && !tourDetails.isEmpty()) {
                for (TourDetailsTable tourDetail : tourDetails) {
                    // Every row must hold valid TourInfo JSON; a malformed row throws and is not
                    // caught here.
                    TourInfo tourInfo = gson.fromJson(tourDetail.getTourInfo(), TourInfo.class);
                    tourInfoList.add(tourInfo);
                }
                PlanRowFragmentAdapter adapter = new PlanRowFragmentAdapter(getContext(), tourInfoList);
                recycler.setAdapter(adapter);
            }
        }
    }
}
