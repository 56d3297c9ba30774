/*
 * Builds the top bar with a menu button, logo, filter button and a search field, and passes search
 * text to subscribed SearchListener objects. Listeners that are HomeFrontFragment instances get
 * every edit through the TextWatcher, while all others get the trimmed text only when the
 * keyboard's search action fires. The clear button sends searchDeleted(true) to every listener.
 * The search and filtering flags are read only while the view is built, so setSearchViewInvisible
 * must run before onCreateView to also hide the clear button. searchValue outlives the view and is
 * written back into the field on resume.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.FilterToursActivity;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.ArrayList;
import java.util.List;

public class ActionBarFragment extends Fragment implements View.OnClickListener {

    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());
    /**
     * Last text typed or searched; onResume puts it back into the field, which fires the
     * TextWatcher again so home listeners receive it a second time.
     */
    private String searchValue;
    private EditText searchView;
    private boolean search = true;
    private boolean filtering = true;
    /**
     * Created lazily, either in onCreateView or in subscribeForSearch, so listeners can subscribe
     * before the view exists; duplicates are not filtered, so a listener added twice is notified
     * twice.
     */
    List<SearchListener> listeners;
    private ImageView actionBarIcon;
    private View filterButton;
    private boolean previSearch = false;
    private int bgColor;

    public ActionBarFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.actionbar_view, container, false);
        v.findViewById(R.id.ab_button_menu).setOnClickListener(this);
        v.findViewById(R.id.ab_logo).setOnClickListener(this);

        actionBarIcon = (ImageView) v.findViewById(R.id.ab_logo);
        filterButton = v.findViewById(R.id.ab_button_filter);
        filterButton.setOnClickListener(this);

        // The icon can only be set after actionBarIcon has been looked up, since setActionBarIcon
        // dereferences that field.
        Drawable draw = ContextCompat.getDrawable(getContext(), R.drawable.ab_logo_white_bg);
        setActionBarIcon(draw);

        // Zero means no color was set, and the layout keeps its own background.
        if(bgColor != 0) v.setBackgroundColor(bgColor);

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        setupSearch(v);

        logger.setName(this.getClass().getSimpleName());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.showLog("onresume");

        // A null or empty value is skipped, so a cleared search leaves the field as inflated.
        if (searchValue != null && !searchValue.equals("")) {
            logger.showLog("ONRESUME SearchValue: " + searchValue);
            if (searchView != null) {
                previSearch = true;
                searchView.setText(searchValue);
            }
        }
    }


    private void setActionBarIcon(Drawable res) {
        actionBarIcon.setImageDrawable(res);
    }

    /**
     * Safe to call before onCreateView; the list made here is kept by onCreateView's null check.
     */
    public void subscribeForSearch(SearchListener listener) {

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    /**
     * Called before the view is built, this makes setupSearch hide both the field and the clear
     * button and attach no listeners; called afterwards, it only hides the field.
     */
    public void setSearchViewInvisible() {
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }

        this.search = false;
    }

    private void setupSearch(View v) {

        View deleter = (View) v.findViewById(R.id.ab_delete_search);
        searchView = (EditText) v.findViewById(R.id.ab_search_view);

        if (search) {
            deleter.setOnClickListener(this);

            searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Only the keyboard's search action is handled; blank or whitespace-only text
                    // shows a toast and notifies nobody.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (v.getText().toString().trim().equals("")) {

                            Toast.makeText(getActivity(), "Please enter some characters to be able to search, or press the back button.", Toast.LENGTH_LONG).show();

                        } else {

                            for (SearchListener listener : listeners) {

                                // Home listeners are skipped here because the TextWatcher already
                                // feeds them on each edit.
                                if (!(listener instanceof com.jalrevel.tourpal.fragments.HomeFrontFragment)) {

                                    // The value is trimmed here, unlike the raw text the
                                    // TextWatcher stores, so " rome " becomes "rome".
                                    searchValue = v.getText().toString().trim();
                                    listener.searchedFor(searchValue);

                                }
                            }
                        }
                    }

                    // Returning false lets the field's default action handling run as well.
                    return false;
                }
            });

            searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        v.clearFocus();
                    }
                }
            });

            searchView.addTextChangedListener(filter);

        } else {

            searchView.setVisibility(View.GONE);
            deleter.setVisibility(View.GONE);

        }

        if (filtering) {

            filterButton.setVisibility(View.VISIBLE);

        } else {

            filterButton.setVisibility(View.GONE);

        }
    }

    /**
     * Initialised together with the fragment instance, so it already exists when setupSearch
     * attaches it.
     */
    private TextWatcher filter = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Stores the raw, untrimmed text on every change, including changes made by setText.
            searchValue = s.toString();

            for (SearchListener listener : listeners) {

                if (listener instanceof com.jalrevel.tourpal.fragments.HomeFrontFragment) {
                    listener.searchedFor(s.toString());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {

        logger.showLog("Click");

        // The cast requires the host activity to be a NavigationActivity; any other host throws
        // ClassCastException.
        if (v.getId() == R.id.ab_button_menu || v.getId() == R.id.ab_logo) {
            ((NavigationActivity) getActivity()).openDrawer();

        } else if (v.getId() == R.id.ab_delete_search) {
            //delete text from searcable
            searchView.setText("");

            // Clearing the field above already sent an empty string to home listeners through the
            // TextWatcher; after that, every listener, home ones included, gets
            // searchDeleted(true).
            for (SearchListener listener : listeners) {
                searchValue = "";
                listener.searchDeleted(true);
            }

        } else if (v.getId() == R.id.ab_button_filter) {
            //open filter
            getActivity().startActivityForResult(new Intent(getActivity(), FilterToursActivity.class), 14);
        }


    }


}
