/*
 * Shows a form for a custom tour's name, description and start and end dates, with the name
 * prefilled as "<cityName> tour" and the header image taken from the city's record. In "edit" mode
 * the form is filled from the stored TourInfo JSON for the "uuid" argument. Next and Done both
 * save the form as a TourInfo through CustomTourDbManager first. Next then opens PoiSelectFragment
 * with the same arguments Bundle, and Done goes back. Touching a date field opens a calendar
 * picker, and the picked date is written into the field that was touched.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.interfaces.AnalyticsHandler;
import com.jalrevel.tourpal.interfaces.FragmentUsage;
import com.jalrevel.tourpal.interfaces.MenuButtonClick;
import com.jalrevel.tourpal.interfaces.MenuCommunication;
import com.jalrevel.tourpal.interfaces.ToolbarUsage;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.smart.TourDetailsTable;
import com.jalrevel.tourpal.models.smart.TourInfo;
import com.jalrevel.tourpal.utils.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Create new tour details
 */
public class CreateTourDetailsFrag extends BaseFragment implements CalendarDatePickerDialogFragment.OnDateSetListener ,
        MenuButtonClick , View.OnTouchListener{

    private EditText edtStartDate;
    private EditText edtEndDate;
    private EditText edtName;
    private EditText edtDesc;
    /**
     * The date field that was touched last; onDateSet writes into it, so only one picker result is
     * routed at a time.
     */
    private EditText dateButton;
    private static ToolbarUsage toolbarUsage;
    private static FragmentUsage fragUsage;
    private static AnalyticsHandler analyticsHandler;
    private View rootView;
    /**
     * Id of the tour being saved, set by createTourDetails and kept across state saves.
     */
    private String uuid;

    /**
     * The context must implement FragmentUsage, ToolbarUsage and AnalyticsHandler, or the casts
     * throw ClassCastException. They are kept in static fields, so every instance shares them and
     * the latest call or attach replaces them.
     */
    public static CreateTourDetailsFrag getInstance(Bundle bundle, Context context){
        CreateTourDetailsFrag createTourDetailsFrag =new CreateTourDetailsFrag();
        createTourDetailsFrag.setArguments(bundle);
        fragUsage = (FragmentUsage) context;
        toolbarUsage = (ToolbarUsage) context;
        analyticsHandler = (AnalyticsHandler) context;
        return createTourDetailsFrag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instanceof checks mean a context that lacks an interface leaves the earlier static
        // value in place instead of throwing.
        if (context instanceof FragmentUsage) {
            fragUsage = (FragmentUsage) context;
        }
        if (context instanceof ToolbarUsage) {
            toolbarUsage = (ToolbarUsage) context;
        }
        if (context instanceof AnalyticsHandler) {
            analyticsHandler = (AnalyticsHandler) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_tour_details,container,false);
        init(savedInstanceState);
        // Needs analyticsHandler to be set already, through getInstance or onAttach, or this call
        // throws a NullPointerException.
        sendAnalytics("SMART_TRAVELER",
                "View Tour Details page",getArguments().getString("cityName"));
        return rootView;
    }

    private void sendAnalytics(String categoryName, String actionName, String labelName){
        analyticsHandler.transmitAnalyticalData(categoryName,actionName,labelName);
    }

    private void init(@Nullable Bundle savedInstanceState){

        // The card starts hidden and fades in 150 ms later through a Handler on the main looper.
        final View cardView = rootView.findViewById(R.id.cardView);
        hideView(cardView);

        String name = getArguments().getString("cityName");
        String cityId = getArguments().getString("cityId");
        ImageView imgHeader = (ImageView) rootView.findViewById(R.id.imgHeader);
        edtStartDate = (EditText) rootView.findViewById(R.id.edtStartDate);
        edtEndDate = (EditText) rootView.findViewById(R.id.edtEndDate);
        edtName = (EditText) rootView.findViewById(R.id.edtName);
        edtDesc = (EditText) rootView.findViewById(R.id.edtDesc);
        edtName.setText(String.format("%s tour", name));

        edtStartDate.setOnTouchListener(this);
        edtEndDate.setOnTouchListener(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // showAlphaAnim skips the animation once the fragment is detached, but showView
                // still makes the card visible.
                showAlphaAnim(cardView);
                showView(cardView);
            }
        },150);
        // Restores the id after recreation. createTourDetails still prefers the "uuid" argument
        // whenever that argument is set.
        if (savedInstanceState != null){
            uuid = savedInstanceState.getString("uuid");
        }

        if (Utils.isHebrew()){
            toolbarUsage.setMainTitle(getString(R.string.custom_tour_details_he));
        }
        else {
            toolbarUsage.setMainTitle(getString(R.string.custom_tour_details));

        }
        City city = null;
        // A purchased city is read from the downloads database and any other city from
        // ContentManager. If neither returns a city, the header image is left empty.
        if (DownloadsManager.getInstance().
                isCityPurchased(cityId)) {
            city = DownloadsManager.getInstance().getCityFromDb(cityId);
        } else {
            city = ContentManager.getCityById(cityId);
        }
        if (city != null) {
            ImageManager.displayImage(imgHeader, city.img_big_url);
        }

        String mode = getArguments().getString("mode");
        // With no "mode" the form waits for the menu buttons. Any mode other than "edit" saves the
        // defaults at once and goes straight on to POI selection through nextButtonClick.
        if (mode != null){
            if (mode.equals("edit")){
                // A failure while loading, or a context that is not a MenuCommunication, is only
                // printed. The form keeps its defaults and the menu is left unchanged.
                try {
                    loadDetails();
                    MenuCommunication menuCommunication = (MenuCommunication) getContext();
                    // In edit mode the Next action is swapped for Done, so saving returns to the
                    // previous screen instead of going on to POI selection.
                    menuCommunication.hideMenuItem(R.id.action_next);
                    menuCommunication.showMenuItem(R.id.action_done);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            else
                nextButtonClick();
        }
    }

    private void loadDetails() throws Exception{
        // Reads rows whose "tourId" matches the "uuid" argument and uses only the first. With no
        // rows the fields keep their defaults.
        List<TourDetailsTable> tourTables = CustomTourDbManager.getInstance()
                .getTourDetails("tourId",getArguments().getString("uuid"));
        if (tourTables != null && !tourTables.isEmpty()){
            Gson gson = new Gson();
            TourInfo tourInfo = gson.fromJson(tourTables.get(0).getTourInfo(),TourInfo.class);
            edtName.setText(tourInfo.getTourName());
            edtDesc.setText(tourInfo.getDescription());
            edtStartDate.setText(tourInfo.getStartDate());
            edtEndDate.setText(tourInfo.getEndDate());
        }
    }

    @Override
    public void nextButtonClick() {
        // Saving first guarantees uuid is set before it is copied into the arguments.
        createTourDetails();

        Bundle args = getArguments();
        // The arguments Bundle is shared with the next fragment, so these keys also change this
        // fragment's own arguments.
        args.putString("uuid",uuid);
        args.putString("tourName",edtName.getText().toString());
        fragUsage.replaceFragment(PoiSelectFragment.newInstance(fragUsage,args),false);
        sendAnalytics("SMART_TRAVELER",
                "Tour Details page Click on next", getArguments().getString("cityName"));
    }

    @Override
    public void doneButtonClick() {
        createTourDetails();
        getActivity().onBackPressed();
    }

    private void createTourDetails(){
        TourInfo tourInfo = new TourInfo();
        // A new tour gets a random UUID, and that UUID is written back into the arguments. Later
        // saves from this fragment then reuse the same id instead of making a new one.
        if (getArguments().getString("uuid") == null) {
            uuid = UUID.randomUUID().toString();
            Bundle args = getArguments();
            args.putString("uuid", uuid);
        }
        else{
            uuid = getArguments().getString("uuid");
        }
        tourInfo.setCityId(getArguments().getString("cityId"));
        tourInfo.setTourId(uuid);
        tourInfo.setTourName(edtName.getText().toString());
        tourInfo.setDescription(edtDesc.getText().toString());
        tourInfo.setStartDate(edtStartDate.getText().toString());
        tourInfo.setEndDate(edtEndDate.getText().toString());
        CustomTourDbManager.getInstance().saveTourDetails(tourInfo);
    }

    private void startDatePicker(EditText editText){
        dateButton = editText;
        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this)
                .setFirstDayOfWeek(Calendar.SUNDAY);
        cdp.show(getFragmentManager(), "CalendarPicker");
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1. Nothing is padded, so day 5 of monthOfYear 0 is
        // written as "5/1/" followed by the year.
        String text = dayOfMonth + "/" + (monthOfYear+1) + "/" + year;
        dateButton.setText(text);
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    private void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    private void showAlphaAnim(View v) {
        if (getActivity() != null) {
            Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_show);
            v.startAnimation(mAnimation);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uuid",uuid);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.edtStartDate:
                // Only ACTION_DOWN opens the picker, so the move and up events of the same touch
                // do not open more dialogs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDatePicker(edtStartDate);
                }
                break;

            case R.id.edtEndDate:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDatePicker(edtEndDate);
                }
                break;
            default:
                break;

        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally.
        return false;
    }
}
