/*
 * Shows a screen for when the app has no usable connection, either because the user switched to
 * offline mode or because the network is down, as read from the static flags on
 * NetworkChangeReceiver. Building the view nests an action bar child fragment, adds AreaFragment
 * to the activity container and sets a label from those flags; once onResume subscribes it,
 * onConnectionChange keeps that label current. The go-online button opens a dialog whose OK action
 * either switches the app back online or opens Wi-Fi settings. When already connected, the button
 * instead asks NavigationActivity to clear its stack and load its fragment.
 */
package com.jalrevel.tourpal.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.interfaces.NetworkConnectivityChangeListener;

public class OfflineFragment extends BaseFragment implements NetworkConnectivityChangeListener {

    /**
     * Set in onCreateView, then rewritten by both the initial flag check and onConnectionChange.
     */
    private TextView offlinelabel;

    public OfflineFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, because the screen reads all its state from NetworkChangeReceiver.
     */
    public static OfflineFragment newInstance() {
        OfflineFragment fragment = new OfflineFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so layout params on the root of fragment_offline are not
        // resolved against a container.
        View v = inflater.inflate(R.layout.fragment_offline, null, false);
        offlinelabel = (TextView) v.findViewById(R.id.offline_scr_offline_label);
        // Looks among child fragments first, so a recreated view reuses the action bar the child
        // manager restored instead of adding a second one.
        ActionBarFragment actionBarFragment = (ActionBarFragment) getChildFragmentManager().findFragmentById(R.id.offline_scr_actionbar_container);
        if (actionBarFragment == null) {
            actionBarFragment = new ActionBarFragment();
            getChildFragmentManager().beginTransaction().add(R.id.offline_scr_actionbar_container, actionBarFragment).commit();
        }
        // Goes through the outer fragment manager, not the child one, and adds
        // AreaFragment.getInstance() into R.id.container each time this view is created.
        getFragmentManager().beginTransaction().add(R.id.container, AreaFragment.getInstance()).commit();
        actionBarFragment.setSearchViewInvisible();

        // Offline mode wins over a lost network; when neither flag is set the label keeps the text
        // from the layout.
        if (NetworkChangeReceiver.isOffline) {
            offlinelabel.setText(getString(R.string.offline));
        } else if (!NetworkChangeReceiver.isConnected) {
            offlinelabel.setText(getString(R.string.no_internet_connection));
        }

        // The flags are read again at click time, so the choice follows the current state rather
        // than the state when the view was built.
        v.findViewById(R.id.offline_go_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkChangeReceiver.isOffline) {
                    showDialog(getString(R.string.offline), getString(R.string.dialog_message_offline), getString(R.string.dialog_button_goonline));
                } else if (!NetworkChangeReceiver.isConnected) {
                    showDialog(getString(R.string.no_internet_connection), getString(R.string.dialog_message_no_internet), getString(R.string.action_settings));
                } else {
                    if (NetworkChangeReceiver.isOffline) {
                        NetworkChangeReceiver.setOnline(getActivity());
                    } else {
                        ((NavigationActivity) getActivity()).clearFragStack();
                        ((NavigationActivity) getActivity()).loadFragment();
                    }

                }
            }
        });
        return v;
    }


    @Override
    public void onResume() {

        super.onResume();
        // Subscribes on every resume, so onConnectionChange updates the label while the fragment
        // is shown.
        NetworkChangeReceiver.subscribeConnectivityChangeListener(OfflineFragment.this);
    }

    @Override
    public void onConnectionChange() {

        // isAdded guards getString, which needs the fragment attached to an activity.
        if (isAdded()) {
            if (NetworkChangeReceiver.isOffline) {
                offlinelabel.setText(getString(R.string.offline));
            } else if (!NetworkChangeReceiver.isConnected) {
                offlinelabel.setText(getString(R.string.no_internet_connection));
            }
        }
    }

    /**
     * Builds a custom dialog from dialog_default; title, message and OK label come from the
     * caller, while Cancel always uses the Cancel string.
     */
    private void showDialog(String title, String message, String okButtonText) {

        final Dialog d = new Dialog(getActivity());

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_default, null);
        ((TextView) view.findViewById(R.id.dialog_default_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_default_label_infotext)).setText(message);
        ((TextView) view.findViewById(R.id.dialog_default_button_ok)).setText(okButtonText);
        ((TextView) view.findViewById(R.id.dialog_default_button_cancel)).setText(getString(R.string.Cancel));
        view.findViewById(R.id.dialog_default_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                d.dismiss();
            }
        });
        view.findViewById(R.id.dialog_default_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then acts on the flags as they are now: offline mode is
                // switched off and the activity loads its fragment, a missing network opens Wi-Fi
                // settings, and any other state only closes the dialog.
                d.dismiss();

                if (NetworkChangeReceiver.isOffline) {
                    NetworkChangeReceiver.setOnline(getActivity());
                    ((NavigationActivity) getActivity()).loadFragment();
                } else if (!NetworkChangeReceiver.isConnected) {
                    getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }

            }
        });
        d.setContentView(view);
        // Color 0 is fully transparent, so only the inflated layout shows instead of the default
        // window background.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        d.show();

    }
}
