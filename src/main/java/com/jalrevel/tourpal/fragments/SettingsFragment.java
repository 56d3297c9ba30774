/*
 * Builds the settings screen and sends each tap or toggle to its action: Facebook login or logout,
 * sharing, rating, feedback, restore, language pickers and the navigation drawer. onCreateView
 * picks the right-to-left or left-to-right layout from Preferences, connects every clickable view
 * to onClick and both toggles to onCheckedChanged, and shows the installed version name. onResume
 * refreshes the language labels, toggle states and login label each time the fragment returns.
 * Actions that need the network check NetworkChangeReceiver first and otherwise ask the parent
 * BaseActivity for its offline-mode dialog. Facebook login results return through onActivityResult
 * into the Facebook callback manager.
 */
package com.jalrevel.tourpal.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.apsalar.sdk.Apsalar;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.Constants;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.utils.FacebookUtil;
import com.jalrevel.tourpal.utils.TourLanguageHelper;
import com.jalrevel.tourpal.utils.Utils;
import com.jalrevel.tourpal.views.TypefaceTextView;

import io.branch.referral.Branch;

import java.util.Arrays;
import java.util.Collections;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TypefaceTextView loginout;
    private AccessTokenTracker accessTracker;
    private View view;
    /**
     * Host activity, stored at the end of onCreateView; onClick uses it for dialogs and selectors,
     * so it is set before any click can arrive.
     */
    private BaseActivity parentActivity;

    public static SettingsFragment getInstance() {
        SettingsFragment frag = new SettingsFragment();
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences decides the layout direction, and both layouts must contain every view id
        // looked up below or the casts and listener calls fail.
        if (Preferences.getInstance().isRTL()) {
            view = inflater.inflate(R.layout.fragment_settings_rtl, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        loginout = (TypefaceTextView) view.findViewById(R.id.settings_login);
        loginout.setOnClickListener(this);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Only switches the label to log out when a token exists; onResume sets the label again in
        // both cases.
        if (accessToken != null) {
            loginout.setText(getString(R.string.settings_label_log_out_now));
        }
        view.findViewById(R.id.settings_share).setOnClickListener(this);
        view.findViewById(R.id.settings_rate).setOnClickListener(this);
        view.findViewById(R.id.settings_restore).setOnClickListener(this);
        view.findViewById(R.id.settings_feedback).setOnClickListener(this);
        view.findViewById(R.id.settings_app_lang).setOnClickListener(this);
        view.findViewById(R.id.settings_app_lang_selected).setOnClickListener(this);
        view.findViewById(R.id.settings_tour_lang).setOnClickListener(this);
        view.findViewById(R.id.settings_tour_lang_list).setOnClickListener(this);
        ((ToggleButton) view.findViewById(R.id.settings_autoplay_toggle))
                .setOnCheckedChangeListener(this);
        ((ToggleButton) view.findViewById(R.id.settings_offline_mode_toggle))
                .setOnCheckedChangeListener(this);
        view.findViewById(R.id.settings_ab_logo).setOnClickListener(this);
        view.findViewById(R.id.settings_ab_menu).setOnClickListener(this);

        // Reads the installed versionName for the footer; if the lookup throws, the stack trace is
        // printed and the version text keeps its layout value.
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            ((TypefaceTextView) view.findViewById(R.id.settings_ab_version)).setText("App version: "+version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parentActivity = (BaseActivity) getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toggles below are set with their listeners detached, so restoring their state does
        // not fire onCheckedChanged; the listeners are attached again right after.
        logger.showLog("onresume");
        ((TextView) view.findViewById(R.id.settings_tour_lang_list))
                .setText(TourLanguageHelper.getTourLanguages());
        ((TextView) view.findViewById(R.id.settings_app_lang_selected)).setText(Preferences.getInstance().getApplicationLanguage());
        ToggleButton autoplayToggle = (ToggleButton) view.findViewById(R.id.settings_autoplay_toggle);
        autoplayToggle.setOnCheckedChangeListener(null);
        autoplayToggle.setChecked(Preferences.getInstance().getAutoPlay());
        autoplayToggle.setOnCheckedChangeListener(this);
        ToggleButton offlineToggle = (ToggleButton) view.findViewById(R.id.settings_offline_mode_toggle);
        offlineToggle.setOnCheckedChangeListener(null);
        offlineToggle.setChecked(NetworkChangeReceiver.isOffline);
        offlineToggle.setOnCheckedChangeListener(this);
        // Here the token comes from FacebookUtil, and the label uses the Hebrew or default string
        // for log in or log out depending on Utils.isHebrew.
        AccessToken accessToken = FacebookUtil.getToken();


        if (accessToken == null) {

            loginout.setText(Utils.isHebrew() ? getString(R.string.settings_label_log_in_now_he) : getString(R.string.settings_label_log_in_now));

        } else {
            loginout.setText(Utils.isHebrew() ? getString(R.string.settings_label_log_out_now_he) : getString(R.string.settings_label_log_out_now));

        }


    }

    private void loginFacebook() {


        // Starts the Facebook login flow with read permissions, then requests publish permission;
        // the results arrive through onActivityResult.
        FacebookUtil.getInstance().getLoginManager().logInWithReadPermissions(this, Arrays.asList(
                "public_profile", "user_photos"));
        FacebookUtil.getInstance().getLoginManager().logInWithPublishPermissions(this,
                Collections.singletonList("publish_actions"));
    }

    private void logoutFacebook() {
        FacebookUtil.getInstance().getLoginManager().logOut();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_login:
                // The label is switched right away from the token present at click time; onResume
                // sets it again from the current token when the fragment returns.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    logoutFacebook();
                    loginout.setText(getString(R.string.settings_label_log_in_now));
                } else {
                    AnalyticsManager.getInstance().trace("Main_Menu",
                            "Clicked_FB_Login",
                            "TourPal_Android");
                    loginFacebook();
                    loginout.setText(getString(R.string.settings_label_log_out_now));
                }
                break;
            case R.id.settings_share:
                // Share, rate, feedback and restore all need a connection; when
                // isInternetAvailable is false each shows the activity's offline-mode dialog
                // instead.
                if (NetworkChangeReceiver.isInternetAvailable()) {
                    AnalyticsManager.getInstance().trace(
                            "App_Main_Page",
                            "Application_Shared_in_Facebook",
                            "TourPal_Android");
                    publishFeedDialog();
                } else {
                    parentActivity.DialogAboutOfflineMode();
                }
                break;
            case R.id.settings_rate:
                if (NetworkChangeReceiver.isInternetAvailable()) {
                    rateUs();
                } else {
                    parentActivity.DialogAboutOfflineMode();
                }
                break;
            case R.id.settings_feedback:
                if (NetworkChangeReceiver.isInternetAvailable()) {
                    DialogManager.getInstance().showFeedBackDialog(getActivity());
                } else {
                    parentActivity.DialogAboutOfflineMode();
                }
                break;
            case R.id.settings_restore:
                if (NetworkChangeReceiver.isInternetAvailable()) {
                    AnalyticsManager.getInstance().trace(
                            "Setting",
                            "Setting_Sync",
                            "TourPal_Android");
                    parentActivity.showRestoreScreen();
                } else {
                    parentActivity.DialogAboutOfflineMode();
                }
                break;
            // The label and its current-value text open the same selector; the tour language pair
            // and the two action-bar items below work the same way.
            case R.id.settings_app_lang:
            case R.id.settings_app_lang_selected:
                parentActivity.showAppLanguageSelector();

                break;
            case R.id.settings_tour_lang:
            case R.id.settings_tour_lang_list:
                parentActivity.showTourLanguageSelector();
                break;
            case R.id.settings_ab_logo:
            case R.id.settings_ab_menu:
                ((NavigationActivity) getActivity()).openDrawer();
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Facebook callback manager so the login started in loginFacebook
        // can complete.
        FacebookUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses the toggle's id to choose the action: autoplay is saved in Preferences, and offline
        // mode changes NetworkChangeReceiver's state.
        if (buttonView.getId() == R.id.settings_autoplay_toggle) {
            autoplayStateChanged(isChecked);
        } else if (buttonView.getId() == R.id.settings_offline_mode_toggle) {

            /* Track when offline mode is turned on */
            if (isChecked) {
                // Both analytics calls send the same event name; turning offline mode off sends
                // neither.
                Apsalar.event("offline mode on");
                Branch.getInstance().userCompletedAction("offline mode on");
            }

            offlineModeStateChanged(isChecked);
        }
    }

    private void offlineModeStateChanged(boolean check) {
        // Checked means offline: setOffline takes no context, while going back online passes the
        // activity to setOnline.
        if (check) {
            NetworkChangeReceiver.setOffline();
        } else {
            NetworkChangeReceiver.setOnline(getActivity());
        }
    }

    private void autoplayStateChanged(boolean check) {
        Preferences.getInstance().setAutoPlay(check);
    }

    private void publishFeedDialog() {
        Bundle params = new Bundle();
        params.putString("link", "http://www.travelguide.example/");
        // The share itself is handled by FacebookUtil; onClick has already checked the connection
        // before calling this.
        FacebookUtil.getInstance().shareOnFacebook();
    }

    // rate us
    private void rateUs() {
        try {
            try {
                // The market: URI opens the store app; if no activity handles it, the web store
                // URL from Constants is tried, and if that also throws a toast reports it.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse(Constants.getPlayStoreUrl(getActivity()));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }

        } catch (Exception e1) {
            Toast.makeText(getActivity(), "Couldn't launch the market",
                    Toast.LENGTH_LONG).show();
        }

    }
}
