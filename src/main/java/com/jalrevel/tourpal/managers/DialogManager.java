/*
 * Builds and shows the app's dialogs: a feedback picker that opens an email draft, detail dialogs
 * for audio and ad points of interest, album and share confirmations, and a list of clustered map
 * points. One lazily created instance holds shared state (the last context, the last inflated view
 * and the last ad point), which setup helpers and click listeners read after the show call
 * returns, so a newer dialog changes what older listeners see. The ad dialog's directions button
 * connects a Google location client, and this class's own connection callbacks then build a Google
 * Maps URL from the ad's position and the last known location. setActivity must be called before
 * an audio dialog is built, or setup throws.
 */
package com.jalrevel.tourpal.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.maps.android.clustering.Cluster;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.PhotoGalleryActivity;
import com.jalrevel.tourpal.activity.TourScreenActivity;
import com.jalrevel.tourpal.activity.VenueActivity;
import com.jalrevel.tourpal.adapter.PoiListAdapter;
import com.jalrevel.tourpal.audio.AudioPlayerView;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.interfaces.DialogClickCallback;
import com.jalrevel.tourpal.interfaces.DoCallback;
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.models.VenuePoi;
import com.jalrevel.tourpal.models.VenuePoiDataHolder;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.FacebookUtil;
import com.jalrevel.tourpal.utils.SpecLogger;
import com.jalrevel.tourpal.utils.StringUtils;
import com.jalrevel.tourpal.utils.Utils;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that manages Dialogs in the application.
 * */
@SuppressLint("InflateParams")
public class DialogManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Log tag is the runtime class's simple name.
     */
    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());
    /**
     * Set only through setActivity; setupAudioLayout refuses to run while it is null and otherwise
     * just logs its class name.
     */
    private static Activity activity = null;
    private static DialogManager instance;
    /**
     * Rebuilt on every directions click; the connection callbacks disconnect it once the maps
     * intent is prepared.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The most recently set up ad point; the call, link and directions handlers and both
     * connection callbacks read this field, so they act on the latest ad shown.
     */
    private AdPoi adPoi;
    /**
     * Overwritten by showFeedBackDialog, createAndShowPoiDialog and showClusterDialog; listeners
     * read this field at click time rather than a captured copy, so the latest caller's context is
     * used.
     */
    private Context context;
    /**
     * Layout inflated by the last feedback, poi or cluster dialog; the setup helpers look up their
     * widgets here, so it must be assigned before they run.
     */
    private View view = null;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Static, so it is shared by every caller; within this class it is set when an ad dialog is
     * created and cleared only by the BACK handler.
     */
    private static boolean adDisplayed;

    public DialogManager() {
    }

    /**
     * @return the instance
     */
    public static DialogManager getInstance() {
        // Created on first call; every later call returns the same object, so all callers share
        // its fields.
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public static boolean isAdDisplayed() {
        return adDisplayed;
    }

    public static void setAdDisplayed(boolean adDisplayed) {
        DialogManager.adDisplayed = adDisplayed;
    }

    /**
     * Stores c in the shared field because feedbackClickListener reads context only when a button
     * is pressed.
     */
    public void showFeedBackDialog(Context c) {
        context = c;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of colour 0 is fully transparent, so only the inflated layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // get the view and inflate it
        view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null);
        // All four buttons share one listener, which uses the pressed button's label as the email
        // subject.
        view.findViewById(R.id.feedback_love).setOnClickListener(feedbackClickListener);
        view.findViewById(R.id.feedback_dislike).setOnClickListener(feedbackClickListener);
        view.findViewById(R.id.feedback_report_bug).setOnClickListener(feedbackClickListener);
        view.findViewById(R.id.feedback_feature).setOnClickListener(feedbackClickListener);
        // then show dialog
        dialog.setContentView(view);
        dialog.show();
    }

    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each feedback button must be a TextView or subclass, otherwise this cast throws.
            String subject = ((TextView) v).getText().toString();
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
            // Bug reports keep the plain label as subject and get a body listing app version, OS
            // release, API level and device; the other buttons get the app version appended to the
            // subject and no body.
            if (v.getId() == R.id.feedback_report_bug) {
                try {
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    // The version name comes from the installed package info; if that lookup
                    // throws, the catch block builds the same text with "N/A" instead.
                    String infos = "Android Application: Tourpal\n App-version: "
                            + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName +
                            "\n OS Version: " + Build.VERSION.RELEASE +
                            "\n OS API Level: " + Build.VERSION.SDK_INT +
                            "\n Device: " + Build.MANUFACTURER + " " + Build.DEVICE +
                            "\n\n";
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, infos);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    String infos = "Android Application: Tourpal\n App-version: N/A"+
                            "\n OS Version: " + Build.VERSION.RELEASE +
                            "\n OS API Level: " + Build.VERSION.SDK_INT +
                            "\n Device: " + Build.MANUFACTURER + " " + Build.DEVICE +
                            "\n\n";
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, infos);
                }
            } else {
                try {
                    // Subject becomes the button label followed by " - Android application:
                    // Tourpal version: " and the version name; on lookup failure the version part
                    // is dropped.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            subject + " - Android application: Tourpal version: "
                                    +context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject + " - Android application: Tourpal");
                }
             }
            // createChooser always shows the picker, even when a default email app exists.
            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
    };

    /**
     * Creates and shows a Dialog for a poi.
     * */
    public void createAndShowPoiDialog(final Context context, final Poi p) {
        // Only AudioPoi and AdPoi inflate a layout; for any other Poi subtype neither branch runs
        // and the dialog shows whatever the view field already holds.
        this.context = context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // get the view and inflate it
        if(p instanceof AudioPoi) {
            // The view must be inflated before the setup helper runs, since each helper finds its
            // widgets through the view field.
            view = LayoutInflater.from(context).inflate(R.layout.dialog_poilayout_audiopoi, null);
            setupAudioLayout((AudioPoi)p);
        } else if(p instanceof AdPoi) {
        	// Flag is raised before the layout exists, so it is already true while the ad setup
        	// runs.
        	setAdDisplayed(true);
            view = LayoutInflater.from(context).inflate(R.layout.dialog_poilayout_adpoi, null);
            setupAdPoiLayout((AdPoi)p);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Non-BACK keys return false so the dialog handles them as usual; the handler does
                // not check the key action, so the first BACK event (the press) closes the dialog.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // For audio points the player's close button is re-enabled and the hosting map
                // screen takes the player back, undoing the hiding done in setupAudioLayout; other
                // contexts just dismiss.
                if(keyCode == KeyEvent.KEYCODE_BACK && p instanceof AudioPoi) {
                    if (context instanceof CityScreenActivity) {
                        AudioPlayerView.setShowCloseBtn(true);
                        ((CityScreenActivity)context).addPlayerToMap();
                    } else if (context instanceof TourScreenActivity) {
                        AudioPlayerView.setShowCloseBtn(true);
                        ((TourScreenActivity)context).addPlayerToMap();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK && p instanceof AdPoi){
                	DialogManager.setAdDisplayed(false);
                }
                // BACK dismisses the dialog, and returning true consumes the event.
                dialog.dismiss();
                return true;
            }
        });
        // then show dialog
        dialog.setContentView(view);
        dialog.show();
        // The dismiss listener starts the interstitial for an AudioPoi, however the dialog is
        // closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                logger.showLog("DialogDismissed..");
                // The interstitial runs only for audio points, and only when the user has not
                // upgraded and the ad timer is not running; ad dialogs never start one.
                if (p instanceof AudioPoi && !AdUtils.getInstance().isUpgraded() && !AdUtils.getInstance().isAdTimerOn()) {
                    AdUtils.getInstance().startInterstitialAd(context);
                }
            }
        });
    }
    
    /**
     * Used when the ad description has no phone marker: INVISIBLE keeps the icon's and text's
     * space in the layout, and the container's margins become 0 except a 40-pixel top margin,
     * since LayoutParams margins are pixels.
     */
    private void hideCall(View view) {
    	ImageView imgCall = (ImageView)view.findViewById(R.id.imgCall);
        TextView txtCall = (TextView)view.findViewById(R.id.txtCall);
        RelativeLayout container = (RelativeLayout)view.findViewById(R.id.container);
        
        imgCall.setVisibility(View.INVISIBLE);
        txtCall.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(0, 40, 0, 0);
        container.setLayoutParams(params);
    }
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    private DialogInterface.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    /**
     * Expects view to hold the ad layout; adPoi is stored first so the call, link and directions
     * handlers can reach the point after this method returns.
     */
    private void setupAdPoiLayout(final AdPoi p) {
        adPoi = p;

        // Adding Picture
        ImageManager.displayImage((ImageView)view.findViewById(R.id.poilayout_adpoi_img),p.getImageurl());

        // Adding Business Name Text
        ((TextView)view.findViewById(R.id.poilayout_adpoi_title)).setText(p.getTitle());

        // Adding Discount Deal IF exists or keeping
        // label hidden otherwise
        final TextView label_discount =((TextView)view.findViewById(R.id.poilayout_adpoi_label_discount));
        final TextView txtDiscount = (TextView)view.findViewById(R.id.txtDiscount);
        final ImageView imgCall = (ImageView)view.findViewById(R.id.imgCall);
        final TextView txtDesc = ((TextView)view.findViewById(R.id.poilayout_adpoi_description));

        // Enable HTML
        // Adding Description Text which may contain HTML and Empty and Short Description Case
        txtDesc.setClickable(true);
        // LinkMovementMethod is what lets the ClickableSpans installed by setTextViewHTML react to
        // taps.
        txtDesc.setMovementMethod(LinkMovementMethod.getInstance());


        // With meta present, StringUtils.parseAdDescription combines description and meta; without
        // it the raw description field is used unchanged.
        String meta = p.getMeta();
        String phone = null;
        String data;
        if(meta != null){
        	data = StringUtils.parseAdDescription(p.getDescription(), meta);
        }else{
        	data = p.description;
        }
        
        // A null description leaves the text empty, skips hideCall and leaves phone null, so the
        // call icon stays visible but does nothing.
        if (data != null) {
            try{
                // the phone number follows the last "[~]" marker
                if(data.contains("[~]")){
                    // Example: "Open daily[~]5551234" gives phone "tel:5551234" and text "Open
                    // daily"; +3 skips the three-character marker, and any earlier markers stay in
                    // the text.
                    phone = "tel:"+data.substring(data.lastIndexOf("[~]") + 3);
                    data = data.substring(0, data.lastIndexOf("[~]"));
                }else{
                    hideCall(view);
                }
                setTextViewHTML(txtDesc, data);
            }catch (Exception e){
            	// Any failure while splitting or rendering is printed and swallowed; phone may
            	// already be set even if the text was not.
            	e.printStackTrace();
            	
            }

        }
        // Anonymous listeners can only capture effectively final locals, so phone is copied into a
        // final variable.
        final String phoneString = phone;
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneString != null) {
                    // ACTION_DIAL opens the dialer with the number filled in without placing the
                    // call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(phoneString));
                    context.startActivity(callIntent);
                    // Each event is traced twice: once under the "ADPOI" category with the title
                    // as label, and once with the title itself as category.
                    AnalyticsManager.getInstance().trace("ADPOI", "CLICKED_ON_CALL", adPoi.getTitle());
                    AnalyticsManager.getInstance().trace(adPoi.getTitle(), "CLICKED_ON_CALL", "Android_Tourpal");
                }
            }
        });
        // A discount of zero or less hides both the discount label and its caption; INVISIBLE
        // keeps their space so the layout does not shift.
        if (p.getDiscount() > 0) {
            // display discount text
            label_discount.setText(p.getDiscountString());
        } else {
            // hide label
            label_discount.setVisibility(View.INVISIBLE);
            txtDiscount.setVisibility(View.INVISIBLE);
        }

        // Adding GoTo Directions Button
        final View directions = view.findViewById(R.id.poilayout_adpoi_directions_button);
        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.showLog("Directions/onclick");
                // The maps intent is started later, from onConnected or onConnectionFailed, once
                // the client reports back.
                initLocationClient();
            }
        });


        // Adding Save to Favorites Text Button + Logic behind it...
        final TextView favoriteText = ((TextView)view.findViewById(R.id.poilayout_adpoi_favorites_button));

        // Built once per dialog; both the initial label and every click test this same object
        // against the database.
        final MySaves ms = Utils.getMySaveObject(p);

        // prepare the button label
        if(ContentManager.isMySavesInDb(ms)) {
            favoriteText.setText(R.string.delete_deal);
        } else {
            favoriteText.setText(R.string.save_deal);
        }

        // add listener
        favoriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.showLog("save/onclick");
                // Membership is re-read on each click, so the label follows the database even if
                // the save changed elsewhere; only the saving path is traced in analytics.
                if(ContentManager.isMySavesInDb(ms)) {
	                logger.showLog("save/onclick/IN --> DELETE");
                    ContentManager.deleteMySaves(ms);	
                    favoriteText.setText(R.string.save_deal);
                    showToast(context, "Deal deleted");
                } else {
	                logger.showLog("save/onclick/OUT --> SAVING");

                    AnalyticsManager.getInstance().trace("ADPOI", "CLICKED_ON_SAVE", p.getTitle());
                    AnalyticsManager.getInstance().trace(p.getTitle(), "CLICKED_ON_SAVE", "Android_Tourpal");

                    ContentManager.addMySavesToDb(ms);
                    favoriteText.setText(R.string.delete_deal);
                    showToast(context, "Deal saved");

                    logger.showLog("Deal for business name "+p.getTitle()+" was saved");
                }
            }
        });
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range and flags, so a tap opens the
     * in-app web view instead of the default link handling.
     */
    private void makeLinksClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // we need Google Docs for PDF Files
                String url = span.getURL();
                String googleDocsUrl = "http://docs.google.com/gview?embedded=true&url=";
                if(url.contains(".pdf")){
                    url = googleDocsUrl+url;
                }
                // Without a network a toast is shown; with a network but a context that is not a
                // BaseActivity, the tap does nothing.
                if (NetworkChangeReceiver.isInternetAvailable()) {
                    if (context instanceof BaseActivity) {
                        AnalyticsManager.getInstance().trace("ADPOI", "ADPOI_URL_CLICKED:"+url, adPoi.getTitle());
                        AnalyticsManager.getInstance().trace(adPoi.getTitle(), "ADPOI_URL_CLICKED:"+url, "Android_Tourpal");
                        ((BaseActivity) context).openWebView(url);
                    }
                } else {
                    showToast(context, context.getResources().getString(R.string.NoNetworkConnection));
                }
            }
        };
        // Start, end and flags were read before the old span is removed, since the builder reports
        // no position for a span it no longer holds.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    private void setTextViewHTML(TextView txtView, String html)  {
        // newlines fix
        html = html.replace("\n", "<br />");
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The span array is collected before the loop, so replacing spans inside it does not
        // disturb the iteration.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinksClickable(strBuilder, span);
        }
        txtView.setText(strBuilder);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
    }

    private void initLocationClient() {
        // Each call builds and connects a fresh client with this object as both listeners; the
        // result arrives later through onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    public static void setActivity(Activity activity) {
        DialogManager.activity = activity;
    }

    /**
     * Customize and initialize views for {@link AudioPoi} dialog layout.
     */
    private void setupAudioLayout(final AudioPoi p) {
        
        // Adding Picture
        ImageView poi_img = (ImageView)view.findViewById(R.id.poilayout_audio_img);
        // Expects view to hold the audio layout inflated just before this call.
        ImageManager.displayImage(poi_img, p.getImageurl());
        
        // Adding Business Name Text
        ((TextView)view.findViewById(R.id.poilayout_audio_title)).setText(p.getTitle());
        
        // Adding Description text
        ((TextView)view.findViewById(R.id.poilayout_audio_description)).setText(StringUtils.fromHtml(p.getDescription()));

        // Adding audio button + behavior
        final ImageView favorite = ((ImageView)view.findViewById(R.id.poilayout_audio_favicon));
        final ImageView share = ((ImageView)view.findViewById(R.id.poilayout_audio_shareicon));
        final ImageView imgCamera = (ImageView)view.findViewById(R.id.imgCamera);

        // Set the Poi to be a favorite IF in Saved Pois Already...
        try {
            // Any failure while checking saved state is only logged, leaving the star at the
            // layout's default image.
            MySaves ms = Utils.getMySaveObject(p);
            if(ContentManager.isMySavesInDb(ms)) {
                favorite.setImageResource(R.drawable.ic_star_big_filled);
            } else {
                favorite.setImageResource(R.drawable.ic_star_big_empty);
            }
        } catch (Exception e) {
            logger.showLog(e.toString());
        }

        // react to onClickUser
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The star image is changed before the database write, so if the write throws,
                    // the icon shows the new state and the error is only logged.
                    MySaves ms = Utils.getMySaveObject(p);
                    if (ContentManager.isMySavesInDb(ms)) {
                        // delete item
                        favorite.setImageResource(R.drawable.ic_star_big_empty);
                        ContentManager.deleteMySaves(ms);
                    } else {
                        favorite.setImageResource(R.drawable.ic_star_big_filled);
                        ContentManager.addMySavesToDb(ms);
                    }
                } catch (Exception e) {
                    logger.showLog(e.toString());
                }
            }
        });

        imgCamera.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Photo taking is handed to the hosting map screen's permission check; in any
                 // other context the tap is ignored.
                 if (context instanceof CityScreenActivity) {
                     ((CityScreenActivity)context).checkPermission();
                 } else if (context instanceof TourScreenActivity) {
                     ((TourScreenActivity) context).checkPermission();
                 }
             }
        });

        // Thrown after the favourite and camera listeners are attached but before share and audio
        // are set up; it propagates out of createAndShowPoiDialog before the dialog is shown.
        if (activity == null) {
            throw new NullPointerException("No Activity set.");
        }
        logger.showLog("Activity is: "+activity.getClass().getSimpleName());

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the share confirmation appears.
                AudioManager.getInstance(context).pause();
                logger.showLog("clicked on share.");
                newShare(p);
            }
		});
        // hide the player's close button while the dialog is shown
        AudioPlayerView.setShowCloseBtn(false);
        // Starts this point's audio and puts the player into the dialog's container; the BACK
        // handler later hands the player back to the map screen.
        AudioManager.getInstance(context).startAudio(p, (FrameLayout)view.findViewById(R.id.poilayout_audio_audioplayer_container));
    }
    
    /*Share to facebook an AudioPoi.
     */
    private void newShare(final AudioPoi p) {
        // The confirmation labels the item "City"; on OK the event is traced and the city name is
        // shared only when the point has a city.
        showShareDialog(context, "City", new DoCallback() {
            @Override
            public void doThisOnPositiveClick() {
                AnalyticsManager.getInstance().trace("Facebook_Share", "OK_Clicked", "TourPal_Android");
                Apsalar.event("facebook dialog ok clicked");
                if (p != null && p.getCity() != null) {
                    String cityName = p.getCityName();
                    FacebookUtil.getInstance().shareOnFacebook(cityName);
                }
            }
            @Override
            public void doThisOnNegativeClick() {
                //Do nothing
            }
        });
    }
    
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult arg0) {

		// Fallback when the client cannot connect: directions use only the destination, e.g.
		// position 48.85, 2.35 gives "daddr=48.85,2.35".
		String dest_addr = adPoi.getPosition().latitude + "," + adPoi.getPosition().longitude;
		Uri url = Uri.parse("http://maps.google.com/maps?daddr="+ dest_addr);
		if (mGoogleApiClient != null) {
			// The client is disconnected before leaving the app, so no connection stays open after
			// the maps intent.
			mGoogleApiClient.disconnect();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		context.startActivity(intent);
	}

	@Override
	public void onConnected(Bundle arg0) {
		try {
			if (mGoogleApiClient == null) {
				showToast(context, "Turn on location");
			}

			// If no last location is known, directions fall back to the destination only. If the
			// client is missing, the exception is caught and printed, and no map opens.
			Location userPosition = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			String dest_addr = adPoi.getPosition().latitude + ","+ adPoi.getPosition().longitude;
			Uri url;
			if (userPosition != null) {
				String src_addr = userPosition.getLatitude() + "," + userPosition.getLongitude();
				// Example: user at 48.80,2.30 and ad at 48.85,2.35 gives
				// "saddr=48.80,2.30&daddr=48.85,2.35", so the maps app routes from the user's last
				// known spot.
				url = Uri.parse("http://maps.google.com/maps?saddr="+src_addr+"&daddr=" + dest_addr);
			} else {
				url = Uri.parse("http://maps.google.com/maps?daddr="+ dest_addr);
			}

			AnalyticsManager.getInstance().trace("ADPOI", "CLICKED_ON_DIRECTIONS", adPoi.getTitle());
			AnalyticsManager.getInstance().trace(adPoi.getTitle(), "CLICKED_ON_DIRECTIONS", "Android_Tourpal");

			if (mGoogleApiClient != null) {
				// Each client serves one directions request, so it is disconnected before the maps
				// intent starts.
				mGoogleApiClient.disconnect();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if (mGoogleApiClient != null) {
				mGoogleApiClient.disconnect();
			}
		}


	}

	/**
	 * A suspended connection is ignored; the maps intent is only started from onConnected or
	 * onConnectionFailed.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		//Empty method
	}

    /**
     * Uses a local view and never touches the shared fields, so it does not disturb an open poi
     * dialog; OK passes the checkbox state, the album button reports the negative choice, and both
     * dismiss.
     */
    public void showAlbumDialog(Context c, final DialogClickCallback dlgCall) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // get the view and inflate it
        View view = LayoutInflater.from(c).inflate(R.layout.dialog_album, null);

        final CheckBox checkBoxShow = (CheckBox)view.findViewById(R.id.chbox_show);

        TextView btnOk = (TextView) view.findViewById(R.id.btnOk);
        TextView btnAlbum = (TextView) view.findViewById(R.id.btnAlbum);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgCall.positiveClick(checkBoxShow.isChecked());
                dialog.dismiss();
            }
        });

        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgCall.negativeClick();
                dialog.dismiss();
            }
        });

        // then show dialog
        dialog.setContentView(view);
        dialog.show();
    }

    public void showAlbumShareDialog(final Context c, final DoCallback docb) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // get the view and inflate it
        View view = LayoutInflater.from(c).inflate(R.layout.dialog_album_share, null);

        // Tour screens recolour the background, gallery screens replace the info text, and other
        // contexts keep the layout defaults.
        if (c instanceof TourScreenActivity) {
            int bgColor = ContextCompat.getColor(c, R.color.tourpalblue);
            view.findViewById(R.id.dialog_share_bg).setBackgroundColor(bgColor);
        } else if (c instanceof PhotoGalleryActivity) {
            ((TextView)view.findViewById(R.id.dialog_share_line_infotext)).setText(c.getResources().getString(R.string.album_share_text));
        }

        view.findViewById(R.id.dialog_share_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				docb.doThisOnPositiveClick();
				dialog.dismiss();
			}
		});
        view.findViewById(R.id.dialog_share_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				docb.doThisOnNegativeClick();
				dialog.dismiss();
			}
		});
        // then show dialog
        dialog.setContentView(view);
        int transpBlack = ContextCompat.getColor(c, R.color.transp_black_00);
        // The window background is set after setContentView; the colour resource replaces the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(transpBlack));
        dialog.show();
    }

    /**
     * Both buttons run their callback before dismissing, so a callback that opens another dialog
     * does so while this one is still showing.
     */
    public void showShareDialog(final Context c, String whatToShare, final DoCallback docb) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // get the view and inflate it
        View view = LayoutInflater.from(c).inflate(R.layout.dialog_share, null);
        if (c instanceof TourScreenActivity) {
            int bgColor = ContextCompat.getColor(c, R.color.tourpalblue);
            view.findViewById(R.id.dialog_share_bg).setBackgroundColor(bgColor);
        }

        ((TypefaceTextView)view.findViewById(R.id.dialog_share_title)).setText(String.format("%s:", c.getString(R.string.share)));
        ((TypefaceTextView)view.findViewById(R.id.dialog_share_what)).setText(whatToShare);

        view.findViewById(R.id.dialog_share_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				docb.doThisOnPositiveClick();
				dialog.dismiss();
			}
		});
        view.findViewById(R.id.dialog_share_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				docb.doThisOnNegativeClick();
				dialog.dismiss();
			}
		});
        int transpBlack = ContextCompat.getColor(c, R.color.transp_black_00);
        // then show dialog
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(transpBlack));
        dialog.show();
    }
    
    public void showClusterDialog(Context c, Cluster<Poi> cluster, final City city) {
    	context = c;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // get the view and inflate it
        view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_cluster_poi_list, null);
        // Cluster items are copied into a list so the adapter and the click handler agree on
        // positions.
        final List<Poi> pois = new ArrayList<>();
        for(Poi poi : cluster.getItems()) {
            pois.add(poi);
        }

        ListView listView = (ListView)view.findViewById(R.id.dialog_cluster_list);
        listView.setAdapter(new PoiListAdapter(context, pois));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the same list the adapter shows.
                startVenueActivity(pois.get(position), city);
            }
        });

        // then show dialog
        dialog.setContentView(view);
        dialog.show();
    }

    private void startVenueActivity(Poi poi, City city) {
        // The hosting map screen's city takes precedence over the city argument, which is only
        // used for other contexts; a null city means nothing opens.
        if (context instanceof CityScreenActivity) {
            city = ((CityScreenActivity)context).getCity();
        } else if (context instanceof TourScreenActivity) {
            city = ((TourScreenActivity)context).getCity();
        }
        if (city != null) {
            // Every clicked item must be a VenuePoi, otherwise this cast throws.
            VenuePoi venuePoi = (VenuePoi)poi;
            AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP_LIST", venuePoi.getTitle(), "opened");
            VenuePoiDataHolder poiDataHolder = ContentManager.getVenuePoiHolder(venuePoi, city);
            Intent intent = new Intent(context, VenueActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("holder", poiDataHolder);
            bundle.putString("type", "map_list");
            bundle.putString("cityName", city.name);
            // The extras are nested in a Bundle under the key "bundle", holding the data holder,
            // the source type "map_list" and the city name.
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        }
    }
}
