/*
 * Hosts a two-page pager of event search tabs and a shared filter bar (date button, ticket
 * category spinner, multi-select event categories, overflow menu), and routes the user's choices
 * to whichever page fragment was last registered through setCurrentTabFragment. Every date,
 * search, category and keyword action checks that page's concrete type and forwards only to a
 * TicketMasterFragment or an OmgOneFragment. setCurrentTabFragment also decides which category
 * control is visible. setData lets outside callers push filter lists, reveal the overflow icon, or
 * jump to the second page.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.TicketTabsPagerAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.interfaces.FragmentCommunication;
import com.jalrevel.tourpal.model.SelectionItem;
import com.thomashaertel.widget.MultiSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TicketsTabFragment extends Fragment implements CalendarDatePickerDialogFragment.OnDateSetListener,
        PopupMenu.OnMenuItemClickListener {
    private ViewPager viewPager;
    /**
     * Page fragment that filter, search, date and keyword actions go to; until
     * setCurrentTabFragment is called it is null and each of those actions does nothing.
     */
    private Fragment mCurrentTabFragment;
    private Button btnDatePick, btnCategories;
    private Spinner spinTicketsCat;
    private MultiSpinner spinEventsCat;
    /**
     * Last list received under "ticket_filters"; kept so that returning to the ticket page can
     * rebuild the spinner without a new bundle.
     */
    private ArrayList<String> ticketsCategoryList;
    private ArrayList<String> eventsCategoryList;
    private Context mContext;
    private View rootView;
    /**
     * Maps each displayed event category key to its value from the parallel resource arrays; the
     * values, not the keys, are sent to the OMG page.
     */
    private Map<String, String> eventsCategoryMap;
    private FragmentCommunication fragmentCommunication;
    private ImageView imgOverflow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // If the host does not implement FragmentCommunication the cast fails, the exception is
        // only printed, and null is later handed to the pager adapter.
        try {
            fragmentCommunication = (FragmentCommunication) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments bundle is passed unchanged to the pager adapter in init().
     */
    public static TicketsTabFragment getInstance(Bundle args) {
        TicketsTabFragment ticketsTabFragment = new TicketsTabFragment();
        ticketsTabFragment.setArguments(args);
        return ticketsTabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ticket_tabs, container, false);
        init();
        return rootView;
    }

    private void init() {
        btnDatePick = (Button) rootView.findViewById(R.id.btnDatePick);
        btnCategories = (Button) rootView.findViewById(R.id.btnCategories);
        spinTicketsCat = (Spinner) rootView.findViewById(R.id.spinTicketsCat);
        spinEventsCat = (MultiSpinner) rootView.findViewById(R.id.spinEventsCat);
        imgOverflow = (ImageView) rootView.findViewById(R.id.imgOverflow);

        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabRoot);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // Child fragment manager ties the page fragments to this fragment's lifecycle, not the
        // activity's.
        TicketTabsPagerAdapter pagerAdapter = new TicketTabsPagerAdapter(this.getChildFragmentManager(),
                fragmentCommunication, getArguments());
        viewPager.setAdapter(pagerAdapter);
        // Together with the tab-selected listener below, this keeps tabs and pages in step in both
        // directions: swiping moves the tab indicator, and tapping a tab moves the pager.
        final ViewPager.OnPageChangeListener onPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        // Only positions 0 and 1 are relabeled; any further tab keeps its layout text.
        if (Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                switch (i) {
                    case 0:
                        tabLayout.getTabAt(i).setText(getString(R.string.ticketmaster_tab_he));
                        break;
                    case 1:
                        tabLayout.getTabAt(i).setText(getString(R.string.omg_tab_he));
                        break;
                }
            }
        }

        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int pos = tab.getPosition();
                    viewPager.setCurrentItem(pos);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        btnDatePick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDate() always yields "dd/MM/yyyy" with ASCII digits, so the split gives day,
                // month and year at indexes 0, 1 and 2.
                String[] date = getDate().split("/");
                int d = Integer.parseInt(date[0]);
                int m = Integer.parseInt(date[1]);
                int y = Integer.parseInt(date[2]);
                // CalendarDay takes a zero-based month, hence m - 1; onDateSet adds the 1 back.
                MonthAdapter.CalendarDay calendarDay = new MonthAdapter.CalendarDay(y, m - 1, d);
                // Today is the earliest selectable date and null leaves no upper bound; the
                // minimum is recomputed from the clock on every click.
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(TicketsTabFragment.this)
                        .setDateRange(calendarDay, null);
                cdp.show(getFragmentManager(), "CalendarPicker");
            }
        });
        // Starts showing today's date until the user picks one.
        btnDatePick.setText(getDate());

        btnCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category button only opens the multi-spinner's selection dialog; the picked
                // categories arrive in onSelectedEventsListener.
                spinEventsCat.performClick();
            }
        });

        imgOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(mContext, imgOverflow);
                // Language preference picks the Hebrew or default menu resource; both feed
                // onMenuItemClick.
                if (Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
                    popupMenu.inflate(R.menu.menu_omg_parent_item_he);
                } else {
                    popupMenu.inflate(R.menu.menu_omg_parent_item);
                }
                popupMenu.setOnMenuItemClickListener(TicketsTabFragment.this);
                popupMenu.show();
            }
        });

        spinTicketsCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Ticket category selections are ignored unless the ticket page is current;
                // exceptions, for example a null list or an out-of-range position, are only
                // printed.
                if (mCurrentTabFragment instanceof TicketMasterFragment) {
                    try {
                        ((TicketMasterFragment) mCurrentTabFragment).updateAdapterFilter(ticketsCategoryList.get(pos));
                        AnalyticsManager.getInstance().trace("EVENTS", "Click on Category",
                                "Category " + ticketsCategoryList.get(pos));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The category list is built before the key-to-value map, but both exist before any user
        // selection can reach the listener.
        initEventsCategory();
        initEventsCategoryMap();
    }

    private void initEventsCategoryMap() {
        eventsCategoryMap = new HashMap<>();
        String[] keys = getResources().getStringArray(R.array.omg_event_keys);
        String[] values = getResources().getStringArray(R.array.omg_event_values);
        // When the arrays differ in length the map stays empty, so every selected category would
        // map to null.
        if (keys.length == values.length) {
            for (int i = 0; i < keys.length; i++) {
                eventsCategoryMap.put(keys[i], values[i]);
            }
        }
    }

    private void initEventsCategory() {
        String[] strings = getResources().getStringArray(R.array.omg_event_keys);
        eventsCategoryList = new ArrayList<>();
        Collections.addAll(eventsCategoryList, strings);
        ArrayAdapter<String> eventsCategoryAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item,
                eventsCategoryList);
        eventsCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter's items come from eventsCategoryList, which is what lets onItemsSelected
        // index that list with the selection flags.
        spinEventsCat.setAdapter(eventsCategoryAdapter, true, onSelectedEventsListener);
    }

    /**
     * Assigned as a field initializer, so it is already non-null when init() passes it to the
     * spinner.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedEventsListener = new MultiSpinner.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected) {
            List<String> catList = new ArrayList<>();
            for (int i = 0; i < eventsCategoryList.size(); i++) {
                // Flag i corresponds to eventsCategoryList entry i; for example flags {false,
                // true} send only the value mapped from the second key.
                if (selected[i]) {
                    catList.add(eventsCategoryMap.get(eventsCategoryList.get(i)));
                }
            }
            // An empty selection sends nothing, so the OMG page keeps its previous tags.
            if (mCurrentTabFragment instanceof OmgOneFragment && !catList.isEmpty()) {
                ((OmgOneFragment) mCurrentTabFragment).setCategoryTags(catList);
            }
        }
    };

    private String getDate() {
        // Locale.ENGLISH keeps the digits ASCII so Integer.parseInt in the date click handler can
        // read them.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        return sdf.format(new Date());
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        try {
            // The picker reports a zero-based month; adding 1 turns 0 into 1.
            int month = monthOfYear + 1;
            // Unlike getDate(), day and month are not zero-padded here, so a day of 5 appears as
            // "5", not "05".
            String date = dayOfMonth + "/" + month + "/" + year;
            btnDatePick.setText(date);
            AnalyticsManager.getInstance().trace("EVENTS", "Click on Start Date", "Date selected:" + date);
            // Display and analytics run first; the page then receives the same d/M/yyyy string.
            getApiStream(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getApiStream(String date) {
        // Sends the date to the current page's own search; with no recognised page nothing
        // happens.
        if (mCurrentTabFragment instanceof TicketMasterFragment) {
            TicketMasterFragment fragment = ((TicketMasterFragment) mCurrentTabFragment);
            fragment.setSearchDate(date);
        } else if (mCurrentTabFragment instanceof OmgOneFragment) {
            OmgOneFragment fragment = ((OmgOneFragment) mCurrentTabFragment);
            fragment.setSearchDate(date);
        }
    }

    /**
     * Public entry for search text, forwarded the same way as the date.
     */
    public void setSearchQuery(String searchQuery) {
        if (mCurrentTabFragment instanceof TicketMasterFragment) {
            TicketMasterFragment fragment = ((TicketMasterFragment) mCurrentTabFragment);
            fragment.setSearchQuery(searchQuery);
        } else if (mCurrentTabFragment instanceof OmgOneFragment) {
            OmgOneFragment fragment = ((OmgOneFragment) mCurrentTabFragment);
            fragment.setSearchQuery(searchQuery);
        }
    }

    public void setCurrentTabFragment(Fragment mCurrentTabFragment) {
        this.mCurrentTabFragment = mCurrentTabFragment;
        if (this.mCurrentTabFragment instanceof TicketMasterFragment) {
            // A null bundle means "reuse ticketsCategoryList", so the spinner refills from the
            // last received filters.
            setTicketCategoryList(null);
            showTicketCategories();
            // The overflow icon is hidden on the ticket page; it only reappears through setData
            // with "translate_on".
            hideOverflowOptions();
            if (((TicketMasterFragment) this.mCurrentTabFragment).isNoTicketResults()) {
                ((TicketMasterFragment) this.mCurrentTabFragment).showNoResults();
            }
        } else if (this.mCurrentTabFragment instanceof OmgOneFragment) {
            // The ticket spinner becomes INVISIBLE and the category button fades in; the overflow
            // icon is left as it was.
            showEventsCategories();
        }
    }

    private void hideOverflowOptions() {
        imgOverflow.setVisibility(View.INVISIBLE);
    }

    public void setData(Object object) {
        if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            // Only the first matching key is handled, in this order: "ticket_filters", then
            // "translate_on", then "no_results".
            if (bundle.containsKey("ticket_filters")) {
                if (mCurrentTabFragment instanceof TicketMasterFragment) {
                    setTicketCategoryList(bundle);
                }
            } else if (bundle.containsKey("translate_on")) {
                // Skips the fade when the icon is already visible, so repeated calls do not
                // restart the animation.
                if (imgOverflow.getVisibility() != View.VISIBLE)
                    startAnimation(imgOverflow);
            } else if (bundle.containsKey("no_results")) {
                // Index 1 is the second page, the one relabeled with the OMG tab text.
                int pos = 1;
                viewPager.setCurrentItem(pos);
            }
        }
    }

    public void clearKeyword() {
        // Clears the keyword only on the current page, using the same type dispatch as search.
        if (mCurrentTabFragment instanceof TicketMasterFragment) {
            ((TicketMasterFragment) mCurrentTabFragment).clearKeyword();
        } else if (mCurrentTabFragment instanceof OmgOneFragment) {
            ((OmgOneFragment) mCurrentTabFragment).clearKeyword();
        }
    }

    private void setTicketCategoryList(Bundle bundle) {
        // Only a non-null bundle replaces the stored list; a null one keeps the previous list.
        if (bundle != null) {
            ticketsCategoryList = bundle.getStringArrayList("ticket_filters");
        }
        // With no list ever received, the spinner keeps whatever adapter it had.
        if (ticketsCategoryList != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner_item,
                    ticketsCategoryList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinTicketsCat.setAdapter(adapter);
        }
    }

    private void showTicketCategories() {
        // The categories button is GONE, so it takes no space while the ticket spinner shows.
        btnCategories.setVisibility(View.GONE);
        startAnimation(spinTicketsCat);
    }

    private void showEventsCategories() {
        spinTicketsCat.setVisibility(View.INVISIBLE);
        startAnimation(btnCategories);
    }

    private void startAnimation(View v) {
        // Visibility is set before the fade starts so the alpha animation is drawn on a visible
        // view.
        Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim_show);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(alphaAnim);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Only the change-language item has an action.
        switch (id) {
            case R.id.action_change_language:
                showLanguageDialog();
        }
        // Every menu click is reported as handled.
        return true;
    }

    private void showLanguageDialog() {
        final ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_1);
        // Each language's id is both the shown text and the value stored when it is picked.
        for (SelectionItem selectionItem : Preferences.getInstance().getAppLanguagesList()) {
            languageAdapter.add(selectionItem.id);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String language = languageAdapter.getItem(which);
                // Stores the picked id as the event translation language; the toast only confirms
                // the choice.
                Preferences.getInstance().setEventTranslateLangugage(language);
                Toast.makeText(mContext, "Translate language " + language + " selected" +
                        " successfully", Toast.LENGTH_LONG).show();
            }
        });
        builder.show();
    }
}
