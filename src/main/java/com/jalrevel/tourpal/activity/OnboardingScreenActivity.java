/*
 * Shows the first-run onboarding screen, where the user picks the tour and app languages, must
 * keep the terms box ticked, and then continues into NavigationActivity. Each language pick
 * launches SelectionListActivity for a result, and a matching result code restarts this activity
 * so onCreate reads the new values from Preferences again. Continue either goes straight on, when
 * Preferences already reports the app as initialised, or checks the two runtime permissions first.
 * startApp runs only once both are granted, either at once or from onRequestPermissionsResult,
 * which otherwise shows a rationale dialog or a settings snackbar.
 */
package com.jalrevel.tourpal.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.managers.db.IziTravelDbManager;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.managers.db.TicketMasterDbManager;
import com.jalrevel.tourpal.managers.db.VenueDBManager;
import com.jalrevel.tourpal.utils.Utils;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.HashMap;
import java.util.Map;

public class OnboardingScreenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used by both requestPermissions calls and matched in
     * onRequestPermissionsResult; results with any other code are ignored there.
     */
    public static final int REQUEST_ID_PERMISSIONS = 121;
    private CheckBox chkBox;
    /**
     * Permissions needed before startApp; the whole array is requested as one group, and
     * checkAndRequestPermissions walks it entry by entry.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher: only a first-time user sees onboarding.
        if (!Preferences.getInstance().getIsFirstTime()) {
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
            return;
        }

        // The layout is chosen by the stored direction flag, so both layouts must define every
        // view id looked up below.
        if (Preferences.getInstance().isRTL()) {
            setContentView(R.layout.activity_onboarding_2_rtl);
        } else setContentView(R.layout.activity_onboarding_2);

        String tourLangs = Preferences.getInstance().getToursLanguageParams();
        String appLang = Preferences.getInstance().getApplicationLanguage();

        chkBox = (CheckBox) findViewById(R.id.onboarding_checkbox);
        // The terms box starts ticked; if the user unticks it, Continue shows a toast instead of
        // going on.
        chkBox.setChecked(true);
        TypefaceTextView mainTitle = (TypefaceTextView) findViewById(R.id.onboarding_main_title);
        TypefaceTextView tourLangTitle = (TypefaceTextView) findViewById(R.id.onboarding_tour_lang_label);
        TypefaceTextView tourLangApp = (TypefaceTextView) findViewById(R.id.onboarding_app_lang_label);
        // The underline flag is OR-ed into the existing paint flags, so any flags already set stay
        // on.
        mainTitle.setPaintFlags(mainTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tourLangTitle.setPaintFlags(tourLangTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tourLangApp.setPaintFlags(tourLangApp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tourLangTitle.setOnClickListener(this);
        tourLangApp.setOnClickListener(this);
        findViewById(R.id.onboarding_agree).setOnClickListener(this);
        findViewById(R.id.onboarding_continue).setOnClickListener(this);

        TypefaceTextView tourLangTv = (TypefaceTextView) findViewById(R.id.onboarding_tour_lang);
        tourLangTv.setText(tourLangs);
        TypefaceTextView appLangTv = (TypefaceTextView) findViewById(R.id.onboarding_app_lang);
        appLangTv.setText(appLang);
        // The label and the value text open the same picker; onClick treats both ids the same way.
        tourLangTv.setOnClickListener(this);
        appLangTv.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode only, not on requestCode. A result of 10 or 12 restarts the
        // screen, and any other value, including a cancelled picker, leaves it as it is.
        if (resultCode == 10) {
            logger.showLog("AppLangChanged");
            restartActivity();
        } else if (resultCode == 12) {
            logger.showLog("TourLangChanged");
            restartActivity();
        }
    }

    /**
     * Relaunches with the same intent and finishes this instance, so onCreate reads the language
     * values and the layout direction from Preferences again.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        startActivity(intent);
        finish();
    }

    /**
     * Runs the one-time setup: initialises the download manager and the database managers with the
     * application context, then records in Preferences that the first run is over and the app is
     * initialised. It is reached only when both permissions are granted.
     */
    private void startApp() {
        Context context = getApplicationContext();
        DownloadsManager.getInstance().init(context);
        PhotoDbManager.getInstance().init(context);
        VenueDBManager.getInstance().initialize(context);
        TicketMasterDbManager.getInstance().initialize(context);
        CustomTourDbManager.getInstance().initialize(getApplicationContext());
        IziTravelDbManager.getInstance().initialize(getApplicationContext());

        // Clearing the first-time flag makes later launches skip straight to NavigationActivity in
        // onCreate, and the init-state flag makes a later Continue bypass the permission check.
        Preferences.getInstance().setIsFirstTime(false);
        Preferences.getInstance().initImei();
        Preferences.getInstance().setApplicationInitState(true);
        startActivity(new Intent(this, NavigationActivity.class));
        finish();

    }

    @Override
    public void onClick(View v) {
        // Continue with the box ticked: if setup has already run, only the first-time flag is
        // cleared; otherwise the permissions gate startApp.
        if (v.getId() == R.id.onboarding_continue && chkBox.isChecked()) {
            if (!Preferences.getInstance().getApplicationInitState()) {
                // checkAndRequestPermissions only checks; the request is made here, and its answer
                // arrives in onRequestPermissionsResult.
                if (checkAndRequestPermissions()) {
                    startApp();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_ID_PERMISSIONS);
                }
            } else {
                Preferences.getInstance().setIsFirstTime(false);
                startActivity(new Intent(this, NavigationActivity.class));
                finish();
            }

        } else if (v.getId() == R.id.onboarding_continue && !chkBox.isChecked()) {
            Toast.makeText(this, "Please accept the \"Terms and Conditions\" to continue!", Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.onboarding_tour_lang_label || v.getId() == R.id.onboarding_tour_lang) {
            Intent selectTourLang = new Intent(this, SelectionListActivity.class);
            // This activity sends LIST_TYPE 2 with request code 12 for the tour-language picker,
            // and LIST_TYPE 1 with request code 11 for the app-language picker.
            selectTourLang.putExtra("LIST_TYPE", 2);
            startActivityForResult(selectTourLang, 12);
        } else if (v.getId() == R.id.onboarding_app_lang_label || v.getId() == R.id.onboarding_app_lang) {
            Intent selectAppLang = new Intent(this, SelectionListActivity.class);
            selectAppLang.putExtra("LIST_TYPE", 1);
            startActivityForResult(selectAppLang, 11);
        } else if (v.getId() == R.id.onboarding_agree) {
            Intent termsIntent = new Intent(this, WebViewActivity.class);
            termsIntent.putExtra("url", "http://www.guideapp.example/contactus/termAndConditions");
            startActivity(termsIntent);
        }
    }

    /**
     * Returns true below Android M, where permissions are granted at install time, and also when
     * every entry in the array is granted. It returns false at the first entry that is not
     * granted.
     */
    private boolean checkAndRequestPermissions() {
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return flag;
                }
            }
        }
        return true;
    }

    /**
     * Shows the rationale text for one permission. The positive button requests the whole array
     * again, and the negative button closes onboarding. A permission not covered by the switch
     * shows no dialog.
     */
    private void showExplanationDialog(String permission) {
        DialogInterface.OnClickListener onDialogClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(OnboardingScreenActivity.this, permissions, REQUEST_ID_PERMISSIONS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            }
        };
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                Utils.showDialog(this, getString(R.string.write_permission_access), onDialogClick);
                break;

            case Manifest.permission.READ_PHONE_STATE:
                Utils.showDialog(this, getString(R.string.phone_state_permission_access), onDialogClick);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        logger.showLog("Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_PERMISSIONS: {
                // Both permissions start out as granted, so a result array that lacks one of them
                // still leaves a value to unbox in the check below.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Example: results of write storage granted and phone state denied fail this
                    // test and go to the rationale path.
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        logger.showLog("services permission granted");
                        startApp();
                        // process the normal flow
                    } else {
                        logger.showLog("some permissions are not granted ask again");
                        // The write-storage rationale is checked first. If the system offers no
                        // rationale for either permission, a snackbar points to settings, showing
                        // the write-storage message when that permission is denied and the
                        // phone-state message otherwise.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showExplanationDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            showExplanationDialog(Manifest.permission.READ_PHONE_STATE);
                        } else {
                            Utils.showSettingsSnackBar(findViewById(R.id.rootView), OnboardingScreenActivity.this, perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ? R.string.write_permission_access : R.string.phone_state_permission_access);
                        }
                    }
                }
                break;
            }
        }
    }
}
