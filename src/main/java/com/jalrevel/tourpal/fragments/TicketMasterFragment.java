/*
 * Loads events for a location and date, lists them in a RecyclerView with a progress bar, and
 * reports the categories found back to the host. onCreateView reads the location and country from
 * the arguments, sets the date to today and shows an empty list, then getApiStream picks a
 * discovery or international request from the country and starts it through a NetworkConnector.
 * The connector calls back onResultSuccess or onResultFailure, and on success the body's type
 * picks a ResultHandler whose list replaces parentList, rebuilds the adapter and sends a category
 * list to the host. The host then calls setSearchDate or setSearchQuery to fetch again with the
 * stored keyword and date, or updateAdapterFilter to narrow the shown list without a new request.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrarix.tickets.interfaces.NetworkRequestResult;
import com.ralrarix.tickets.network.NetworkConnector;
import com.ralrarix.tickets.network.RequestParams;
import com.ralrarix.tickets.ticketmasterapi.models.discovery.DiscoveryApiResponse;
import com.ralrarix.tickets.ticketmasterapi.models.international.InterDiscoveryApiResponse;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.ExpandedTicketEventAdapter;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.handlers.DiscoveryResultHandler;
import com.jalrevel.tourpal.handlers.InterDiscoveryResultHandler;
import com.jalrevel.tourpal.interfaces.FragmentCommunication;
import com.jalrevel.tourpal.interfaces.ResultHandler;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * Passing this to each NetworkConnector makes this fragment the receiver of that request's success
 * or failure callback.
 */
public class TicketMasterFragment extends Fragment implements NetworkRequestResult {
    /**
     * Set in onAttach and used for the layout manager, the adapters and string lookups, so it is
     * null until the fragment is attached.
     */
    private Context mContext;
    private View rootView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Holds the full list from the last handled result; filtering builds separate lists, so
     * choosing the no-category entry can show this list again.
     */
    private List<EventParent> parentList;
    private ExpandedTicketEventAdapter adapter;
    private FragmentCommunication fragmentCommunication;
    private boolean loadMore = false;

    /**
     * Defaults to empty, so without a "latlong" argument the split in getInterRequestParams yields
     * one part and both lat and lng are sent empty.
     */
    private String latlong = "";
    /**
     * Stays null without a "countryName" argument, which makes getApiType return 0 and no request
     * is started.
     */
    private String countryName;
    private String mKeyword = "";
    /**
     * A day/month/year string split on "/": today from getDate at first, later replaced by
     * setSearchDate.
     */
    private String searchDate;

    /**
     * These constants tag both the request started in getApiStream and the response body type
     * checked in onResultSuccess.
     */
    private final int DISCOVERY_API = 1;
    private final int INTER_DISCOVERY_API = 2;

    /**
     * Compared case-insensitively in getApiType: these countries use the discovery request and any
     * other known country the international one.
     */
    private String[] countryArray = new String[]{"United States",
            "Canada", "Australia", "New Zealand"};

    private boolean noTicketResults;//if filter have no results

    /**
     * fragmentCommunication belongs to this instance. onAttach takes the host again when the
     * fragment is restored without this call, e.g. after a rotation.
     */
    public static TicketMasterFragment getInstance(Bundle bundle, FragmentCommunication fgCom) {
        TicketMasterFragment ticketFragment = new TicketMasterFragment();
        ticketFragment.setArguments(bundle);
        ticketFragment.fragmentCommunication = fgCom;
        return ticketFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Only a host that implements the interface replaces the reference, otherwise the one
        // passed to getInstance is kept.
        if (context instanceof FragmentCommunication)
            fragmentCommunication = (FragmentCommunication) context;
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tickets, container, false);

        progressBar = rootView.findViewById(R.id.progressBar);
        // Has to be set before getApiStream below, because getFormattedDate splits this value.
        searchDate = getDate();

        recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager llt = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(llt);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isLastItemDisplaying()) {
                }
            }
        });

        //get location and country from the arguments
        Bundle bd = getArguments();
        // Read before initAdapter and getApiStream, since the choice of request and its parameters
        // depend on latlong and countryName.
        if (bd != null) {
            if (bd.containsKey("latlong")) {
                latlong = bd.getString("latlong");
            }
            if (bd.containsKey("countryName")) {
                countryName = bd.getString("countryName");
            }
        }

        // An empty adapter is attached first so the list exists while the request is pending;
        // results replace it in updateAdapterData.
        initAdapter();
        getApiStream();

        return rootView;
    }


    private void initAdapter() {
        parentList = new ArrayList<>();

        adapter = new ExpandedTicketEventAdapter(mContext, parentList,
                R.layout.ticketmaster_event_parent_row,
                R.layout.ticketmaster_event_child_row);
        recyclerView.setAdapter(adapter);
    }

    private void getApiStream() {
        // A new connector for each request; its result comes back through onResultSuccess or
        // onResultFailure on this fragment.
        NetworkConnector connector = new NetworkConnector(this);
        try {
            progressBar.setVisibility(View.VISIBLE);

            RequestParams requestParams;

            // For example countryName "canada" gives DISCOVERY_API, "France" gives
            // INTER_DISCOVERY_API, and null gives 0, which takes the default branch and hides the
            // progress bar.
            switch (getApiType()) {
                case DISCOVERY_API:
                    requestParams = getDiscoveryRequestParams();
                    connector.startDiscoveryEventRequest(requestParams);
                    break;
                case INTER_DISCOVERY_API:
                    // The international request always asks from the first result: "start" is an offset.
                    int mInterPage = 0;
                    requestParams = getInterRequestParams(mInterPage + "");
                    connector.startInterDiscoveryEventRequest(requestParams);
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getApiStream(String keyword) {
        // The keyword is kept in the field, so later requests, including those from setSearchDate,
        // send it too until clearKeyword empties it.
        mKeyword = keyword;

        getApiStream();
    }


    @Override
    public void onResultSuccess(Object object) {
        // Only Response objects are handled, and the class of the body, not the request that was
        // sent, selects the handler; any other body is ignored.
        if (object instanceof Response) {
            Response response = (Response) object;
            Object body = response.body();

            if (body instanceof DiscoveryApiResponse) {
                try {
                    handleResult(body, DISCOVERY_API);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (body instanceof InterDiscoveryApiResponse) {
                try {
                    handleResult(body, INTER_DISCOVERY_API);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleResult(Object body, int apiResultType) throws Exception {
        ResultHandler resultHandler = null;
        switch (apiResultType) {
            case DISCOVERY_API:
                resultHandler = new DiscoveryResultHandler();
                break;
            case INTER_DISCOVERY_API:
                resultHandler = new InterDiscoveryResultHandler();
                break;
        }
        populateData(resultHandler, body);
    }

    private void populateData(ResultHandler resultHandler, Object body) throws Exception {
        try {
            //get event list
            parentList = (List<EventParent>) resultHandler.handleResult(mContext, body);
            // An empty list sets the flag and notifies the host through the "no_results" key; a
            // null list is replaced by a new empty list without notifying the host.
            if (parentList == null || parentList.isEmpty()) {
                noTicketResults = true;
                if (parentList != null) {
                    parentList.clear();
                    //notify the host that there are no results
                    Bundle bundle = new Bundle();
                    bundle.putString("no_results", "");
                    fragmentCommunication.setData(bundle);
                } else {
                    parentList = new ArrayList<>();
                }
            } else {
                noTicketResults = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            noTicketResults = true;
        }

        // Runs after every outcome, including empty or failed handling, so the progress bar is
        // hidden and the host always gets a category list.
        updateAdapterData();
    }

    /**
     * Posts to the activity's UI thread because it touches views; picks the Hebrew string when the
     * stored app language equals "Hebrew" ignoring case, and does nothing once the fragment has no
     * activity.
     */
    public void showNoResults() {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
                            showSnackbar(mContext.getString(R.string.no_event_results_he));
                        } else {
                            showSnackbar(mContext.getString(R.string.no_event_results));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over parentList each time instead of notifying the old one, then hides
     * the progress bar and pushes the categories to the host.
     */
    private void updateAdapterData() throws Exception {
        adapter = new ExpandedTicketEventAdapter(mContext, parentList,
                R.layout.ticketmaster_event_parent_row,
                R.layout.ticketmaster_event_child_row);
        recyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);

        //insert categories of available events into filter
        setCategoryFilter();
    }

    /**
     * Shows the given list without changing parentList, the progress bar or the categories, so the
     * full results stay available for later filters.
     */
    private void updateAdapterData(List<EventParent> parentList) {
        adapter = new ExpandedTicketEventAdapter(mContext, parentList,
                R.layout.ticketmaster_event_parent_row,
                R.layout.ticketmaster_event_child_row);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A categoryItem equal to the no_category string restores the full list; any other value shows
     * only events whose category matches exactly, e.g. "Music" keeps only events in "Music".
     */
    void updateAdapterFilter(String categoryItem) throws Exception {
        if (!categoryItem.equals(mContext.getString(R.string.no_category))) {//not for "No category"
            List<EventParent> filteredList = getFilteredList(categoryItem);
            //update adapter with filtered list
            updateAdapterData(filteredList);
        } else {
            updateAdapterData(parentList);
        }
    }

    /**
     * The match is exact and case-sensitive, events with a null category never match, and the
     * original order is kept.
     */
    private List<EventParent> getFilteredList(String filter) {
        List<EventParent> filteredList = new ArrayList<>();

        for (EventParent eventParent : parentList) {
            if (filter.equals(eventParent.getEventCategoryName())) {
                filteredList.add(eventParent);
            }
        }

        return filteredList;
    }

    /**
     * LENGTH_INDEFINITE keeps the message up until it is dismissed or replaced; text alignment is
     * set only above JELLY_BEAN, while centred gravity is set on every version.
     */
    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rootView, msg,
                Snackbar.LENGTH_INDEFINITE);
        snackbar.show();

        View snackbarView = snackbar.getView();
        TextView tv = snackbarView
                .findViewById(R.id.snackbar_text);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
    }


    @Override
    public void onResultFailure(String error) {
        // The progress bar is hidden on the UI thread; when the fragment is detached only the log
        // line runs, and the list keeps what it showed before.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        Log.d(TicketMasterFragment.class.getSimpleName(), "onResultFailure: " + error);
    }

    /**
     * True when the adapter is not empty and the last fully visible position is the last index of
     * parentList, e.g. position 9 with 10 events.
     */
    private boolean isLastItemDisplaying() {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == parentList.size() - 1)
                return true;
        }
        return false;
    }

    /**
     * The discovery request takes the raw "lat,long" string as it is, with the keyword and the UTC
     * start time.
     */
    private RequestParams getDiscoveryRequestParams() throws Exception {
        RequestParams requestParams = new RequestParams.DiscoveryBuilder()
                .startDateTime(getFormattedDate())
                .keyword(mKeyword)
                .latlong(latlong)
                .build();
        return requestParams;
    }

    private RequestParams getInterRequestParams(String page) throws Exception {
        String lat = "";
        String lng = "";
        // Example: "32.08,34.78" gives lat "32.08" and lng "34.78"; any value without exactly two
        // parts sends both empty.
        String[] latArr = latlong.split(",");
        if (latArr.length == 2) {
            lat = latArr[0];
            lng = latArr[1];
        }
        RequestParams requestParams = new RequestParams.InterDiscoveryBuilder()
                .startDateTime(getFormattedDate())
                .query(mKeyword)
                .lat(lat)
                .lng(lng)
                .page(page)
                .build();
        return requestParams;
    }

    /**
     * Builds the start time from searchDate, read as day/month/year split on "/", plus the current
     * clock time, both local, converted to UTC. The result has the form
     * "yyyy-MM-ddTHH:mm:ssZ". Anything that is not exactly three parts returns null, and a
     * non-numeric part throws NumberFormatException.
     */
    private String getFormattedDate() throws Exception {
        // The current time of day in the default zone is joined to the chosen date, so the search
        // starts from now and not from midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String time = sdf.format(new Date());

        String s = null;
        String[] dArr = searchDate.split("/");
        if (dArr.length == 3) {
            int y = 0;
            int m = 0;
            int d = 0;
            // The position decides the field: day, then month, then year, the same order getDate
            // produces.
            for (int i = 0; i < dArr.length; i++) {
                String dv = dArr[i];
                switch (i) {
                    case 0:
                        d = Integer.parseInt(dv);
                        break;
                    case 1:
                        m = Integer.parseInt(dv);
                        break;
                    case 2:
                        y = Integer.parseInt(dv);
                        break;
                }
            }

            String month;
            // Pads single digits so the string fits the pattern parsed below: month 3 becomes "03"
            // and 11 stays "11".
            if (m < 10) {
                month = "0" + m;
            } else {
                month = m + "";
            }

            String day;
            if (d < 10) {
                day = "0" + d;
            } else {
                day = d + "";
            }

            s = y + "-" + month + "-" + day + "T" + time;
            // local parses in the device's default zone and utc prints in UTC, so in a zone two
            // hours ahead of UTC a local 14:30:00 is sent as 12:30:00Z.
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            s = utc.format(local.parse(s));
        }
        return s;
    }

    /**
     * Today as dd/MM/yyyy in the default locale and zone, the day/month/year order that
     * getFormattedDate splits.
     */
    private String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(new Date());
    }

    /**
     * Does not start a request; the next one sends an empty keyword.
     */
    void clearKeyword() {
        mKeyword = "";
    }

    // 0 when no country is known, so no request is started
    private int getApiType() {
        if (countryName != null) {
            for (String country : countryArray) {
                if (country.equalsIgnoreCase(countryName)) {
                    return DISCOVERY_API;
                }
            }
            return INTER_DISCOVERY_API;
        }
        return 0;
    }

    /**
     * Sends the categories under "ticket_filters"; the cast holds because getCategoryList returns
     * an ArrayList.
     */
    private void setCategoryFilter() {
        List<String> cat = getCategoryList();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ticket_filters", (ArrayList<String>) cat);
        fragmentCommunication.setData(bundle);
    }

    /**
     * The first entry is the literal "No category", then each distinct non-null category in order
     * of first appearance: Music, Sports, Music and null give [No category, Music, Sports].
     */
    private List<String> getCategoryList() {
        List<String> categoriesList = new ArrayList<>();
        String noCat = "No category";
        categoriesList.add(noCat);
        for (EventParent eventParent : parentList) {
            if (eventParent.getEventCategoryName() != null && !categoriesList.contains(eventParent.getEventCategoryName())) {
                categoriesList.add(eventParent.getEventCategoryName());
            }
        }
        return categoriesList;
    }

    /**
     * Replaces the date and fetches again with the stored keyword; the value needs three
     * "/"-separated numeric parts, day first, or getFormattedDate gives null or throws.
     */
    void setSearchDate(String sDate) {
        searchDate = sDate;
        getApiStream();
    }

    /**
     * Stores the query as the keyword and starts a new request with the current date.
     */
    void setSearchQuery(String query) {
        getApiStream(query);
    }

    /**
     * Reflects the last populateData run and is false before any result has been handled.
     */
    public boolean isNoTicketResults() {
        return noTicketResults;
    }
}
