package com.jalrevel.tourpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.enums.StyleFilter;
import com.jalrevel.tourpal.enums.TourType;
import com.jalrevel.tourpal.views.FilterStyleElement;

/**
 * The home screen's tour filter: tour styles, ways of touring, maximum length, difficulty, sorting
 * and tour languages. Every change is saved in Preferences at once, where the tour list query
 * reads it. Leaving the screen returns RESULT_FILTERS_CHANGED, so home reloads its tours.
 */
public class FilterToursActivity extends BaseActivity implements View.OnClickListener {

    /**
     * NavigationActivity reloads home and restarts on this result code.
     */
    public static final int RESULT_FILTERS_CHANGED = 14;

    /**
     * Kilometres; the stored length defaults to this maximum.
     */
    private static final int MAX_TOUR_LENGTH = 100;

    /**
     * Three equal thirds, as Preferences.getTourDifficultyParams reads the stored value: below 50
     * "Easy", below 100 "Moderate", otherwise "Difficult".
     */
    private static final int MAX_TOUR_DIFFICULTY = 150;

    private TextView txtLength;
    private TextView txtDifficulty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_tours);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.filter_title));

        // Each style tile shows and saves its own state.
        for (StyleFilter style : StyleFilter.values()) {
            FilterStyleElement element = (FilterStyleElement) findViewById(style.getPlaceID());
            element.setup(style);
        }

        for (TourType type : TourType.values()) {
            ImageView toggle = (ImageView) findViewById(type.getPlaceID());
            toggle.setTag(type);
            showTourType(toggle, type);
            toggle.setOnClickListener(this);
        }

        txtLength = (TextView) findViewById(R.id.filter_length_value);
        txtDifficulty = (TextView) findViewById(R.id.filter_difficulty_value);
        setupLength((SeekBar) findViewById(R.id.filter_length_seekbar));
        setupDifficulty((SeekBar) findViewById(R.id.filter_difficulty_seekbar));

        findViewById(R.id.filter_sort).setOnClickListener(this);
        findViewById(R.id.filter_tour_languages).setOnClickListener(this);
    }

    private void showTourType(ImageView toggle, TourType type) {
        toggle.setImageResource(Preferences.getInstance().isTypeOn(type) ? type.getResOnID() : type.getResOffID());
    }

    /**
     * The listener is set after the stored value is shown, so only the user's changes are saved.
     */
    private void setupLength(SeekBar seekBar) {
        seekBar.setMax(MAX_TOUR_LENGTH);
        seekBar.setProgress((int) Preferences.getInstance().getTourLength());
        showLength();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Preferences.getInstance().setTourLength(progress);
                showLength();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupDifficulty(SeekBar seekBar) {
        seekBar.setMax(MAX_TOUR_DIFFICULTY);
        seekBar.setProgress(Preferences.getInstance().getTourDifficulty());
        showDifficulty();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Preferences.getInstance().setTourDifficulty(progress);
                showDifficulty();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Shows the length as the query sends it, whole kilometres.
     */
    private void showLength() {
        txtLength.setText(Preferences.getInstance().getTourLengthParams() + " " + getString(R.string.Kilometers));
    }

    /**
     * Shows the difficulty level the query sends.
     */
    private void showDifficulty() {
        txtDifficulty.setText(Preferences.getInstance().getTourDifficultyParams());
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof TourType) {
            TourType type = (TourType) v.getTag();
            Preferences.getInstance().setType(type, !Preferences.getInstance().isTypeOn(type));
            showTourType((ImageView) v, type);
        } else if (v.getId() == R.id.filter_sort) {
            Intent intent = new Intent(this, SelectionListActivity.class);
            intent.putExtra(SelectionListActivity.LIST_TYPE, SelectionListActivity.LIST_SORTING_OPTIONS);
            startActivity(intent);
        } else if (v.getId() == R.id.filter_tour_languages) {
            showTourLanguageSelector();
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
    public void onBackPressed() {
        // The result has to be set before super finishes the activity.
        setResult(RESULT_FILTERS_CHANGED);
        super.onBackPressed();
    }
}
