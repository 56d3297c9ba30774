/*
 * Loads events from the OMG One service through NetworkConnector and shows them as parent and
 * child rows in a RecyclerView. Each request is built from the latlong argument, the category
 * tags, the search date joined with the current time, and a keyword; setSearchDate, setSearchQuery
 * and setCategoryTags each change one of these and start a new request at once. A successful
 * response goes through handleResult to OmgOneResultHandler, whose list replaces parentList and
 * gets a fresh adapter. An empty or failed result shows a snackbar, and a network failure only
 * hides the progress bar.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.ralrarix.tickets.omgone.models.OmgOneApiResponse;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.ExpandedOmgEventAdapter;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.handlers.OmgOneResultHandler;
import com.jalrevel.tourpal.interfaces.FragmentCommunication;
import com.jalrevel.tourpal.interfaces.ResultHandler;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class OmgOneFragment extends Fragment implements NetworkRequestResult {

    private boolean loadMore = false;
    private FragmentCommunication fragmentCommunication;
    private View rootView;
    private ProgressBar progressBar;

    /**
     * Expected as "lat,lng"; the empty default makes getOmgOneRequestParams send empty
     * coordinates.
     */
    private String latlong = "";
    /**
     * Held as dd/MM/yyyy text, the form getDate writes and getFormattedDate parses.
     */
    private String searchDate;

    private String mKeyword = "";
    private String[] categoryTags;

    private RecyclerView recyclerView;
    private List<EventParent> parentList;
    private ExpandedOmgEventAdapter adapter;
    private Context mContext;

    /**
     * Selects the handler in handleResult; it is the only type this fragment passes.
     */
    private final int OMG_API = 3;

    public OmgOneFragment() {
        // A single empty tag keeps the array non-null for any request built before initCategories
        // replaces it.
        categoryTags = new String[]{""};
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public static OmgOneFragment getInstance(Bundle bundle, FragmentCommunication communication) {
        OmgOneFragment fragment = new OmgOneFragment();
        fragment.setArguments(bundle);
        // Kept only on this instance, not in the arguments bundle, so a fragment the system
        // rebuilds from its arguments has it null.
        fragment.fragmentCommunication = communication;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tickets, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Default search date is today, so the first request asks from the current date and time.
        searchDate = getDate();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        LinearLayoutManager llt = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(llt);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (!isLastItemDisplaying()) {
                    return;
                }
            }
        });
        Bundle args = getArguments();
        if (args != null && args.containsKey("latlong")) {
            latlong = args.getString("latlong");
        }
        // initCategories ends in setCategoryTags, which itself calls getApiStream, so together
        // with the call after it creating the view starts two requests with the same parameters.
        initAdapter();
        initCategories();
        getApiStream();
        return rootView;
    }

    private void initCategories() {
        // Every value of omg_event_values becomes a tag, so the default search covers all listed
        // categories.
        String[] values = getResources().getStringArray(R.array.omg_event_values);
        List<String> catList = new ArrayList<>();
        Collections.addAll(catList, values);
        setCategoryTags(catList);
    }

    private void initAdapter() {
        parentList = new ArrayList<>();

        // Starts with an empty list; each result later swaps in a new adapter rather than updating
        // this one.
        adapter = new ExpandedOmgEventAdapter(mContext, parentList, R.layout.omg_event_parent_row, R.layout.omg_event_child_row);
        recyclerView.setAdapter(adapter);

    }

    private void getApiStream() {
        NetworkConnector connector = new NetworkConnector(this);
        try {
            // The spinner shown here is hidden again in updateAdapterData or onResultFailure.
            progressBar.setVisibility(View.VISIBLE);
            try {
                connector.startOmgOneEventRequest(getOmgOneRequestParams());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getApiStream(@NonNull String keyword) {
        // The keyword stays for every later request until clearKeyword resets it.
        this.mKeyword = keyword;
        getApiStream();
    }

    @Override
    public void onResultSuccess(Object object) {

        // Only a Retrofit Response whose body is an OmgOneApiResponse reaches handleResult; any
        // other object is ignored.
        if (object instanceof Response) {
            Response resp = (Response) object;
            Object data = resp.body();
            if (data instanceof OmgOneApiResponse) {
                try {
                    handleResult(data, OMG_API);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void handleResult(Object object, int type) throws Exception {
        ResultHandler resultHandler = null;
        switch (type) {
            case OMG_API:
                resultHandler = new OmgOneResultHandler();
                break;
        }
        populateData(resultHandler, object);
    }

    private void populateData(ResultHandler resultHandler, Object data) throws Exception {
        try {
            // The handler's list replaces parentList; null becomes an empty list so the adapter
            // always gets a list.
            parentList = (List<EventParent>) resultHandler.handleResult(mContext, data);
            if (parentList == null) {
                parentList = new ArrayList<>();
            }
            if (parentList.isEmpty()) {
               showNoResults();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failing handler is treated as no results rather than passed up.
            showNoResults();
        }
        // Runs after both the success and the caught-failure paths, so the spinner is hidden and
        // the adapter rebuilt in each of them.
        updateAdapterData();
    }

    private void showNoResults() {
        try{
            if(getActivity()!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later on the UI thread and clears whatever list parentList points
                        // to at that moment, the one the new adapter holds.
                        parentList.clear();
                        // The app language is compared to "Hebrew" ignoring case to choose the
                        // Hebrew message.
                        if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")){
                            showSnackbar(mContext.getString(R.string.no_event_results_he));
                        }else{
                            showSnackbar(mContext.getString(R.string.no_event_results));
                        }
                    }
                });

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void updateAdapterData() throws Exception {
        adapter = new ExpandedOmgEventAdapter(mContext, parentList, R.layout.omg_event_parent_row, R.layout.omg_event_child_row);
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    private void showSnackbar(String msg) {
        // Indefinite length, so the message stays until something dismisses it.
        final Snackbar snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        TextView txtv = ((TextView) snackbar.getView().findViewById(R.id.snackbar_text));
        // setTextAlignment exists only above Jelly Bean; the gravity call centers the text on
        // every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            txtv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        txtv.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onResultFailure(final String message) {
        // A detached fragment has no activity, so hiding the spinner is skipped; the log line
        // still runs.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        Log.d(TicketMasterFragment.class.getSimpleName(), "onResultFailure: " + message);
    }

    private boolean isLastItemDisplaying() {
        boolean lastVisible = false;
        // An empty adapter never counts as at the end; otherwise, with 10 rows the last fully
        // visible position must be 9.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == parentList.size() - 1) {
                lastVisible = true;
            }
        }
        return lastVisible;
    }

    private RequestParams getOmgOneRequestParams() throws Exception {
        String lat = "";
        String lng = "";
        // For "12.5,34.6" this gives lat 12.5 and lng 34.6; text without exactly one comma,
        // including the empty default, leaves both empty.
        String[] latArr = latlong.split(",");
        if (latArr.length == 2) {
            lat = latArr[0];
            lng = latArr[1];
        }
        RequestParams params = new RequestParams
                .OmgOneBuilder()
                .lat(lat)
                .lng(lng)
                .orTags(categoryTags)
                .time(getFormattedDate())
                .phrase(mKeyword)
                .build();

        return params;
    }


    private String getFormattedDate() throws Exception {
        // The time of day is always now, even when setSearchDate chose another day.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        String time = sdf.format(new Date());
        String date = null;
        // Parts are day, month and year; text that does not split into three parts makes the
        // method return null, and a part that is not a number makes parseInt throw.
        String[] dArr = searchDate.split("/");
        if (dArr.length == 3) {
            int year = 0;
            int day = 0;
            int month = 0;
            for (int i = 0; i < dArr.length; i++) {
                String s = dArr[i];
                switch (i) {
                    case 0:
                        day = Integer.parseInt(s);
                        break;
                    case 1:
                        month = Integer.parseInt(s);
                        break;
                    case 2:
                        year = Integer.parseInt(s);
                        break;
                }
            }
            // Pads to two digits: day 7 and month 9 become 07 and 09, giving year-09-07 followed
            // by T, the time and Z.
            String m = month < 10 ? "0" + month : "" + month;
            String d = day < 10 ? "0" + day : "" + day;

            date = year + "-" + m + "-" + d + "T" + time + "Z";
        }
        return date;
    }

    private String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(new Date());
    }

    /**
     * Only resets the keyword; no request starts until a setter or getApiStream runs.
     */
    void clearKeyword() {
        this.mKeyword = "";
    }

    /**
     * Expects dd/MM/yyyy, the form getFormattedDate parses, and requests right away.
     */
    void setSearchDate(String dt) {
        searchDate = dt;
        getApiStream();

    }

    void setSearchQuery(String searchQuery) {
        getApiStream(searchQuery);
    }

    /**
     * Copies the list into a new array, so later changes to the list do not touch the tags, then
     * requests at once; an empty list gives an empty tag array.
     */
    void setCategoryTags(@NonNull List<String> list) {
        this.categoryTags = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            categoryTags[i] = list.get(i);
        }
        getApiStream();
    }

}
