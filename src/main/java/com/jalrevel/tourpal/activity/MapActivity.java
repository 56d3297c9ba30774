package com.jalrevel.tourpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.fragments.GalleryMapFrag;

/**
 * A city's photos on a map (the album's map view). The "bundle" extra (cityId, cityName, type)
 * becomes GalleryMapFrag's arguments; a marker tap opens the photo in PhotoActivity.
 */
public class MapActivity extends BaseActivity {

    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        cityName = bundle.getString("cityName");

        if (savedInstanceState == null) {
            GalleryMapFrag fragment = GalleryMapFrag.getInstance();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * The map's layout brings its own toolbar, which serves as this screen's bar. It exists only
     * once the fragment's view is made, which happens in onStart.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(cityName);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoActivity answers 19313 when the user chose to view the album: the album is the
        // screen under this one.
        if (resultCode == 19313) {
            finish();
        }
    }
}
