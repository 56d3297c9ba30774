/*
 * Shows ticket events as an expandable list in which each parent card holds an event summary and
 * its first child row holds the description with save, map and detail actions. The constructor
 * fills static fields (the event list, image loader options, the language map and listeners taken
 * from the context), and the nested static view holders read these directly, so a newer adapter
 * replaces what every holder sees. A translate click on a parent starts a Yandex request that
 * reports back to this adapter through NetworkRequestResult. onResultSuccess then writes the
 * translated text into the child and collapses and re-expands the parent so the child binds again.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.ralrarix.tickets.interfaces.NetworkRequestResult;
import com.ralrarix.yandextranslatorapi.model.YandexResponse;
import com.ralrarix.yandextranslatorapi.network.YandexTranslateConnector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.fragments.GenericMapFragment;
import com.jalrevel.tourpal.interfaces.DataHandler;
import com.jalrevel.tourpal.interfaces.FragmentCommunication;
import com.jalrevel.tourpal.interfaces.OnFragmentCommunication;
import com.jalrevel.tourpal.managers.db.TicketMasterDbManager;
import com.jalrevel.tourpal.models.ticketmaster.EventChild;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExpandedTicketEventAdapter extends ExpandableRecyclerAdapter<ExpandedTicketEventAdapter.EventParentViewHolder, ExpandedTicketEventAdapter.EventChildViewHolder> implements NetworkRequestResult {
    /**
     * Highest flat position animated so far; starting at -1 lets the first bound row, at position
     * 0, animate.
     */
    private int lastPosition = -1;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Same list the base adapter holds, kept static so EventChildViewHolder.bind can search it for
     * the parent of a child.
     */
    private static List<EventParent> mParentItems;
    private static OnClickListener onClickListener;
    private static OnFragmentCommunication fragmentCommunication;
    private static DataHandler dataHandler;
	private static GetDataInfo dataInfo;
	private static FragmentCommunication fragCommunication;

	/**
	 * Maps a language name from preferences to the code passed to startYandexTranslation; filled
	 * by initLanguageMap.
	 */
	private static Map<String, String> languageMap;

    private int mParentRes;
    private int mChildRes;

    private static ImageLoader imageLoader;
    private static DisplayImageOptions basicOptions;

    public ExpandedTicketEventAdapter(Context context,
                                      @NonNull List<? extends ParentListItem> parentItemList,
                                      @LayoutRes int parentRes,
                                      @LayoutRes int childRes) {
        super(parentItemList);
        mParentItems = (List<EventParent>) parentItemList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mParentRes = parentRes;
        mChildRes = childRes;
        // Options shared by every parent card image: cached in memory and on disk, downsampled by
        // powers of two, decoded as RGB_565, and replaced by the flat placeholder when the URL is
        // empty or loading fails.
        basicOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageForEmptyUri(R.drawable.placeholder_flat)
                .showImageOnFail(R.drawable.placeholder_flat)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .handler(new Handler())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

	    // Must run after mContext is set, since initLanguageMap reads resources through it.
	    initLanguageMap();

        // The context must implement all five interfaces. The casts run in order, so if one
        // throws, the exception is printed and that field and the ones after it keep their
        // previous static values.
        try {
	        onClickListener = (OnClickListener) context;
	        fragmentCommunication = (OnFragmentCommunication) context;
	        dataHandler = (DataHandler) context;
	        dataInfo = (GetDataInfo) context;
	        fragCommunication = (FragmentCommunication)context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public EventParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = mInflater.inflate(mParentRes, parentViewGroup, false);
        // Passing this adapter lets the holder hand it to the translator as the result callback.
        return new EventParentViewHolder(view, mContext, this);
    }

    @Override
    public EventChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = mInflater.inflate(mChildRes, childViewGroup, false);
        return new EventChildViewHolder(view, mContext);
    }

    @Override
    public void onBindParentViewHolder(EventParentViewHolder parentViewHolder, int pos, ParentListItem parentListItem) {
        EventParent parent = (EventParent) parentListItem;
        parentViewHolder.bind(parent, pos);
    }

    @Override
    public void onBindChildViewHolder(EventChildViewHolder childViewHolder, int pos, Object childListItem) {
        EventChild child = (EventChild) childListItem;
	    // A failing bind is printed rather than thrown, so the entrance animation below still runs
	    // for the row.
	    try {
		    childViewHolder.bind(child, pos);
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    setAnimation(childViewHolder.card_view, pos);
    }

	@Override
	public void onResultSuccess(Object object) {
		try {
			// Only a YandexResponse is handled; any other object is ignored. The first translated
			// text replaces the description of the first child of the parent the response carries.
			YandexResponse response = null;
			if (object instanceof YandexResponse) {
				response = (YandexResponse) object;
				EventChild child = (EventChild) response.getParent().getChildItemList().get(0);
				child.setEventDescription(response.text.get(0));
				// Collapsing and then re-expanding the response's parent forces its child row to
				// rebind, so it shows the new description.
				collapseParent(response.getParent());
				expandParent(response.getParent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResultFailure(String message) {

	}

	/**
	 * Holds one event card: image, name, attraction, formatted date and address, plus an arrow
	 * that turns while expanded, a ticket button and a translate toggle whose label follows the
	 * child's translated flag.
	 */
	static class EventParentViewHolder extends ParentViewHolder {
        private final float INIT_POSITION = 0.0f;
        private final float ROTATION_POSITION = 180.0f;

        private CardView card_view;
        private ImageView imgEvent;
        private TextView txtEventName;
        private final TextView txtAttractName;
        private final TextView txtDate;
        private final TextView txtAddress;
        private final TextView txtTranslate;
        private ImageView imgDropDownArrow;
        private Button btnGetTicket;
        private Context context;
        private EventParent mParent;

        private ExpandedTicketEventAdapter mAdapter;

		/**
		 * Views are looked up once here; mParent is set later by bind, so the click listeners read
		 * whichever event the holder was last bound to.
		 */
		EventParentViewHolder(View v, final Context context, ExpandedTicketEventAdapter adapter) {
            super(v);
            mAdapter = adapter;
            this.context = context;
            card_view = (CardView)v.findViewById(R.id.cardViewInfo);
            imgEvent = (ImageView) v.findViewById(R.id.imgEvent);
            txtEventName = (TextView) v.findViewById(R.id.txtEventName);
            txtAttractName = (TextView) v.findViewById(R.id.txtAttractName);
            txtDate = (TextView)v.findViewById(R.id.txtDate);
            txtAddress = (TextView)v.findViewById(R.id.txtAddress);
            txtTranslate = (TextView)v.findViewById(R.id.txtTranslate);
            imgDropDownArrow = (ImageView) v.findViewById(R.id.imgDropDownArrow);
            btnGetTicket = (Button) v.findViewById(R.id.btnGetTicket);

	        // Every Hebrew check compares the application language name without regard to case.
	        if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew"))
            	btnGetTicket.setText(context.getString(R.string.get_ticket_he));

            btnGetTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL goes to BaseActivity.openWebView with a "ticketmaster!" prefix. When
                    // it is empty no page opens, but the click is still traced.
                    String url = mParent.getEventUrl();
                    if(!TextUtils.isEmpty(url)) { // open the ticket page in a web view
                        ((BaseActivity)context).openWebView("ticketmaster!" + url);
                    }
	                AnalyticsManager.getInstance().trace("EVENTS", "Click on \"Get Ticket\"",
			                dataInfo.getData());
                }
            });

            txtTranslate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
	                try {
		                AnalyticsManager.getInstance().trace("EVENTS", "translate clicked", dataInfo.getData());

		                // The description lives on the first child, so a parent whose child list
		                // is empty makes get(0) throw, and the catch below prints it.
		                EventChild child = (EventChild) mParent.getChildItemList().get(0);
		                if (child != null) {
			                // fragCommunication gets a bundle with only the "translate_on" key
			                // before either branch runs, so it is told on both the translate and
			                // the revert path.
			                Bundle bundle = new Bundle();
			                bundle.putString("translate_on", "");
			                fragCommunication.setData(bundle);

			                if (!child.isTranslated()) {
				                String text = child.getEventDescription();
				                String language = languageMap.get(Preferences.getInstance().getEventTranslateLanguage());
				                // The translate-language preference, a language name as the
				                // language dialog saves it, wins; otherwise the application
				                // language. Both are looked up in languageMap. If neither
				                // yields a code, the click changes nothing and the child's
				                // translated flag stays false.
				                if(TextUtils.isEmpty(language))
					                language = languageMap.get(Preferences.getInstance().getApplicationLanguage());
				                if (language != null) {

					                // The parent is passed with the adapter so the response can
					                // name which event it belongs to when onResultSuccess runs.
					                YandexTranslateConnector connector = new YandexTranslateConnector(
							                mAdapter, mParent);
					                connector.startYandexTranslation(text, language);
					                // The child row expands right away and shows the untranslated
					                // text until the response arrives.
					                expandView();
					                if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew"))
					                    txtTranslate.setText(context.getString(R.string.original_he));
						            else
                                        txtTranslate.setText(context.getString(R.string.original));
					                // The flag belongs to the event's child, so a recycled holder
					                // shows the state of the event it binds.
					                child.setTranslated(true);
				                }
			                } else {
                                if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew"))
                                txtTranslate.setText(context.getString(R.string.translate_he));
                                else
				                txtTranslate.setText(context.getString(R.string.translate));
				                // Reverting restores the saved original description, then
				                // collapses and re-expands so the child row binds again with it.
				                child.setEventDescription(child.getOriginalDescription());
				                collapseView();
				                expandView();
				                child.setTranslated(false);
			                }
		                }
	                } catch (Exception e) {
		                e.printStackTrace();
	                }

                }
            });

        }

        /**
         * Called for both expand and collapse; only expansion rotates the arrow by 180 degrees and
         * sends the analytics trace.
         */
        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            if (expanded) {
                imgDropDownArrow.setRotation(ROTATION_POSITION);
	            AnalyticsManager.getInstance().trace("EVENTS", "Event Collapse open", dataInfo.getData());
            } else {
                imgDropDownArrow.setRotation(INIT_POSITION);
            }
        }

        /**
         * Even positions get a grey200 card and odd positions a white one, so cards alternate by
         * flat adapter position.
         */
        void bind(EventParent parent, int pos) {
            if (pos % 2 == 0) {
                card_view.setBackgroundColor(ContextCompat.getColor(context, R.color.grey200));
            } else {
                card_view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            }
            mParent = parent;
            txtEventName.setText(parent.getEventName());
            txtAttractName.setText(parent.getEventAttractName());
	        // A missing date or one that fails to parse leaves the date view empty rather than
	        // stopping the bind.
	        String date = "";
            try {
	            if(parent.getEventDate() != null) {
	                date = getFormattedDate(parent.getEventDate());
	            }
            } catch (Exception e) {
	            e.printStackTrace();
            }
	        txtDate.setText(date);
            txtAddress.setText(parent.getEventAddress());
            // Each bind loads the small image again; resetViewBeforeLoading clears the old picture
            // from a recycled holder first.
            imageLoader.displayImage(parent.getImageSmallUrl(), imgEvent, basicOptions);
		    // The translate label is set on every bind from the child's flag, so a recycled card
		    // shows the label for its own event.
		    if(((EventChild) parent.getChildItemList().get(0)).isTranslated())
			    if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew"))
                    txtTranslate.setText(context.getString(R.string.original_he));
			    else
                    txtTranslate.setText(context.getString(R.string.original));
		    else
			    if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew"))
                        txtTranslate.setText(context.getString(R.string.translate_he));
			    else
                    txtTranslate.setText(context.getString(R.string.translate));
        }

        @Override
        public boolean shouldItemViewClickToggleExpansion() {
            return super.shouldItemViewClickToggleExpansion();
        }
    
        // convert from internal format to
        // human-readable format:
        private String getFormattedDate(String oldDate) throws Exception {
            String OLD_FORMAT = "yyyy-MM-dd";
           	String NEW_FORMAT = "dd-MMM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.ENGLISH);
            Date d = sdf.parse(oldDate);
            sdf.applyPattern(NEW_FORMAT);
            return sdf.format(d);
        }
    }

	/**
	 * Holds the description row of an expanded event: the text with a "See More" cut, an
	 * add/remove toggle saved through dataHandler, and a map button.
	 */
	static class EventChildViewHolder extends ChildViewHolder {
        private EventParent parent;
        private CardView card_view;
        private TextView txtEventDescription;
        private final Button btnAddEvent;
        private final Button btnShowOnMap;
        private boolean eventAdded;
        private Context context;
        EventChildViewHolder(View v, final Context context) {
            super(v);
            this.context = context;
            card_view = (CardView)v.findViewById(R.id.cardViewInfo);
            txtEventDescription = (TextView) itemView.findViewById(R.id.txtEventDescription);
	        card_view.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
                    // A shortened description is 200 characters plus "..." and "See More", 211 in
                    // all, so only shortened text opens the detail view; full text of 200
                    // characters or fewer ignores the click.
                    if(txtEventDescription.getText().length() > 200)
			            onClickListener.onClick(v, getBundle());
		        }
	        });
            btnAddEvent = (Button) v.findViewById(R.id.btnAddEvent);
            btnShowOnMap = (Button) v.findViewById(R.id.btnShowOnMap);

	        if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
		        btnAddEvent.setText(context.getString(R.string.add_to_my_events_he));
		        btnShowOnMap.setText(context.getString(R.string.show_on_map_he));
	        }

	        txtEventDescription.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
			        // The card view, not the text view, is passed on, so both click paths hand the
			        // listener the same view.
			        if(txtEventDescription.getText().length() > 200)
				        onClickListener.onClick(card_view, getBundle());
		        }
	        });

            // handle the Show on map button
            btnShowOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	                // Without a location nothing happens and no trace is sent; otherwise a
	                // GenericMapFragment built from the location and event name is handed to
	                // fragmentCommunication.
	                if (parent.getLocation() != null) {
                        Bundle bundle = new Bundle();
		                bundle.putString("location", parent.getLocation());
		                bundle.putString("title", parent.getEventName());
                        GenericMapFragment mapFragment = new GenericMapFragment().getInstance(bundle);
                        fragmentCommunication.OnFragmentCommunicateListener(mapFragment, GenericMapFragment.class.getSimpleName());
		                AnalyticsManager.getInstance().trace("EVENTS", "Click on Show on Map",
				                dataInfo.getData());
                    }
                }
            });

            
            // handle the "add to my events" button
            btnAddEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // eventAdded is set on each bind from the saved events. Each click flips it and
                    // either saves or deletes the bound parent through dataHandler.
                    if (!eventAdded) {
	                    if(Preferences.getInstance().isRTL())
	                        btnAddEvent.setText(context.getString(R.string.remove_from_my_events_he));
                        else
                            btnAddEvent.setText(context.getString(R.string.remove_from_my_events));

	                    eventAdded = true;
	                    dataHandler.saveData(parent);
		                AnalyticsManager.getInstance().trace("EVENTS", "Click on Add event",
				                dataInfo.getData());
                    } else {
                    	if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew"))
		                    btnAddEvent.setText(context.getString(R.string.add_to_my_events_he));
		                else
	                        btnAddEvent.setText(context.getString(R.string.add_to_my_events));
	                    eventAdded = false;
	                    dataHandler.deleteData(parent);
                    }
                }
            });
        }

        /**
         * Runs on every bind of a recycled holder and sets parent, eventAdded, the button label,
         * the description and the background.
         */
        void bind(EventChild child, int pos) throws Exception {
            // The event whose child this is; the flat position counts the rows of every expanded card.
            for (EventParent p : mParentItems) if (p.getChildItemList().contains(child)) parent = p;
            // A recycled holder shows whether its own event is saved.
            eventAdded = TicketMasterDbManager.getInstance().isEventDataExists(parent.getEventId());
            btnAddEvent.setText(context.getString(eventAdded
                    ? (Preferences.getInstance().isRTL() ? R.string.remove_from_my_events_he : R.string.remove_from_my_events)
                    : Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew") ? R.string.add_to_my_events_he : R.string.add_to_my_events));

            // Null or empty descriptions show the no-info string centred; any other text goes
            // through checkSeeMore.
            if(child.getEventDescription() != null && !child.getEventDescription().equals(""))
                checkSeeMore(child.getEventDescription());
            else {
	            if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew"))
                    txtEventDescription.setText(R.string.no_event_info_he);
                else
				    txtEventDescription.setText(R.string.no_event_info);
	            txtEventDescription.setGravity(Gravity.CENTER);
            }

		    // Example: a first card expanded at position 0 puts its child at 1, so (1 - 1) % 2 is
		    // 0 and the child is grey like its even-positioned parent.
		    if((pos - 1) % 2 == 0) {
			    card_view.setBackgroundColor(ContextCompat.getColor(context, R.color.grey200));
		    } else {
			    card_view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
		    }

        }

        /**
         * The full text goes into the view's tag before any cut, so getBundle passes the whole
         * description. Example: a 250-character text shows its first 200 characters, then "..."
         * and "See More" in the app blue.
         */
        private void checkSeeMore(String text) {
            txtEventDescription.setTag(text);
            if(text.length() > 200) {
                // getColor returns an ARGB int; for an opaque colour such as 0xFF2196F3 the hex
                // string is "ff2196f3", and dropping the first two characters leaves the "2196f3"
                // the font tag needs.
                String hexColor = Integer.toHexString(ContextCompat.getColor(context, R.color.tourpalblue)).substring(2);
                String substr = text.substring(0, 200);
                String seeMore = "<font color=#" + hexColor + ">See More</font>";
                Spanned seeMoreText = Html.fromHtml(substr + "..." + seeMore);
                txtEventDescription.setText(seeMoreText);
                txtEventDescription.setGravity(Gravity.NO_GRAVITY);
            } else {
                txtEventDescription.setText(text);
                txtEventDescription.setGravity(Gravity.NO_GRAVITY);
            }
        }

	    /**
	     * Packs the bound event's fields for the detail listener. The description comes from the
	     * tag, not the view, because the view may hold the shortened text.
	     */
	    private Bundle getBundle() {
		    Bundle bundle = new Bundle();
		    bundle.putString("id", parent.getEventId());
		    bundle.putString("name", parent.getEventName());
		    bundle.putString("date", parent.getEventDate());
		    bundle.putString("address", parent.getEventAddress());
		    bundle.putString("eventUrl", parent.getEventUrl());
		    bundle.putString("largeImageUrl", parent.getImageLargeUrl());
		    bundle.putString("smallImageUrl", parent.getImageSmallUrl());
		    bundle.putString("location", parent.getLocation());
		    bundle.putString("attractName", parent.getEventAttractName());
		    bundle.putString("categoryName", parent.getEventCategoryName());
		    bundle.putString("description", (String)txtEventDescription.getTag());
		    return bundle;
	    }
    }

	/**
	 * Only child rows call this, and each one animates only when its position is past every
	 * position animated before. Scrolling back up or rebinding the same row does not replay the
	 * slide-in.
	 */
	private void setAnimation(View viewToAnimate, int pos)
	{
		// If the bound view wasn't previously displayed on screen, it's animated
		if (pos > lastPosition)
		{
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.vertical_slide_in);
			viewToAnimate.startAnimation(animation);
			lastPosition = pos;
		}
	}

	/**
	 * Implemented by the context; gets the tapped card and the event bundle when a long
	 * description is opened.
	 */
	public interface OnClickListener {
		void onClick(View v, @Nullable Bundle bundle);
	}

	/**
	 * Supplies the string passed as the third argument of every analytics trace in this adapter.
	 */
	public interface GetDataInfo {
		String getData();
	}

	/**
	 * Pairs the two string arrays by index. If their lengths differ the map stays empty, every
	 * lookup gives null, and translate clicks do nothing.
	 */
	private void initLanguageMap() {
		languageMap = new HashMap<>();
		String[] keys = mContext.getResources().getStringArray(R.array.language_keys);
		String[] values = mContext.getResources().getStringArray(R.array.language_values);
        if(keys.length == values.length) {
	        for (int i = 0; i < keys.length; i++) {
		        languageMap.put(keys[i], values[i]);
	        }
        }
	}
}
