package com.jalrevel.tourpal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.fragments.TourPlanRowFragment;

/**
 * All the tours the user planned in one city. The extras "cityId", "cityName" and "imageUri" (the
 * city image url) give the header, and are handed on to TourPlanRowFragment, which lists the tours.
 */
public class TourPlanRowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_plan_row);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The header's own views show the city instead of the bar's title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Bundle extras = getIntent().getExtras();
        ImageView toolbarIcon = (ImageView) findViewById(R.id.toolbarIcon);
        TextView actionBarTitle1 = (TextView) findViewById(R.id.actionBarTitle1);
        ImageManager.displayImageInCircleFlat(toolbarIcon, extras.getString("imageUri"));
        actionBarTitle1.setText(extras.getString("cityName"));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TourPlanRowFragment.newInstance(extras)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
