/*
 * Drives an expandable list of event cards: each parent row shows an event's name, performer,
 * date, address and thumbnail, and its child row shows the description with save, map and detail
 * actions. The constructor builds shared image options, fills the language map and casts the
 * hosting context to several listener interfaces. It stores these in static fields so the static
 * nested holders can reach them. A translate tap in a parent holder starts a translation request
 * with this adapter as its callback, and onResultSuccess writes the returned text into the child.
 * Child binding finds the owning parent by scanning the shared parent list and reads the saved
 * state from the database; both holders assume the first child of each parent is an EventChild.
 */
package com.jalrevel.tourpal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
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

public class ExpandedOmgEventAdapter extends ExpandableRecyclerAdapter<ExpandedOmgEventAdapter.EventParentViewHolder,
									   ExpandedOmgEventAdapter.EventChildViewHolder> implements NetworkRequestResult {

	/**
	 * Static so the static child holder can search it while binding; each new adapter replaces it,
	 * so holders of any instance search the list of the most recently built adapter.
	 */
	private static List<EventParent> mParentItems;

	/**
	 * Filled by initLanguageMap from two parallel resource arrays and looked up with the language
	 * names stored in Preferences.
	 */
	private static Map<String,String> languageMap;

	private Context mContext;

	/**
	 * This and the other listener fields below are assigned from the hosting context in the
	 * constructor and are static so the nested static holders can call them without an adapter
	 * reference.
	 */
	private static ExpandedTicketEventAdapter.OnClickListener onClickListener;

	private static DataHandler dataHandler;

	private static FragmentCommunication fragCommunication;

	private static OnFragmentCommunication fragmentCommunication;
	private static ExpandedTicketEventAdapter.GetDataInfo dataInfo;
	private LayoutInflater mInflater;

	/**
	 * Starts at -1 so the first child bound at position 0 still animates.
	 */
	private int lastPosition = -1;

	private int mParentRes, mChildRes;

	private static DisplayImageOptions basicOptions;

	private static ImageLoader imageLoader;

	public ExpandedOmgEventAdapter(Context context, @NonNull List<? extends ParentListItem> parentItemList,
								   @LayoutRes int parentRes, @LayoutRes int childRes) {
		super(parentItemList);

		// Unchecked cast: the list must really hold EventParent items, since parent binding casts
		// each item and child binding iterates this list as EventParent.
		mParentItems = (List<EventParent>) parentItemList;
		mContext = context;
		mInflater = LayoutInflater.from(context);

		mParentRes = parentRes;
		mChildRes = childRes;

		// Caches images in memory and on disk, shows the placeholder for an empty URL or a failed
		// load, and decodes as RGB_565 to use two bytes per pixel; new Handler() binds to the
		// calling thread's Looper, so the constructor must run on a thread that has one.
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
		initLanguageMap();

		// Casts run in order, so the first interface the context lacks throws and the remaining
		// fields keep whatever value they held before; the exception is only printed.
		try {
			onClickListener = (ExpandedTicketEventAdapter.OnClickListener)context;
			fragmentCommunication = (OnFragmentCommunication) context;
			dataHandler = (DataHandler) context;
			dataInfo = (ExpandedTicketEventAdapter.GetDataInfo)context;
			fragCommunication = (FragmentCommunication) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public EventParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {

		// attachToRoot is false because the RecyclerView attaches the row itself.
		final View view = mInflater.inflate(mParentRes, parentViewGroup, false);

		// The adapter is passed in so the holder can hand it to the translation connector as the
		// result callback.
		final EventParentViewHolder eventParentViewHolder = new EventParentViewHolder(view, mContext, this);

		return eventParentViewHolder;
	}

	@Override
	public EventChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
		View view = mInflater.inflate(mChildRes, childViewGroup, false);
		return new EventChildViewHolder(view, mContext);
	}

	@Override
	public void onBindParentViewHolder(EventParentViewHolder parentViewHolder, int pos, ParentListItem parentListItem) {

		final EventParent parent = (EventParent) parentListItem;

		parentViewHolder.bind(parent, pos);
	}

	@Override
	public void onBindChildViewHolder(EventChildViewHolder childViewHolder, int pos, Object childListItem) {
		EventChild child = (EventChild) childListItem;
		try {
			childViewHolder.bind(child, pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when binding threw, so the card still animates.
		setAnimation(childViewHolder.card_view, pos);
	}

	@Override
	public void onResultSuccess(Object object) {
		try {
			// Any result that is not a YandexResponse is ignored.
			if(object instanceof YandexResponse) {
				YandexResponse result = (YandexResponse) object;
				// The first translated string replaces the description of the first child of the
				// parent carried by the response.
				EventChild child = (EventChild)result.getParent().getChildItemList().get(0);
				child.setEventDescription(result.text.get(0));
				// Collapsing and then expanding the response's parent forces its child row to
				// rebind and show the new description.
				collapseParent(result.getParent());
				expandParent(result.getParent());
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void onResultFailure(String errorMsg) {

	}

	static class EventParentViewHolder extends ParentViewHolder {

		/**
		 * Arrow angles: 180 degrees points the arrow the other way while the card is expanded.
		 */
		private final float INIT_POSITION = 0.0f;
		private final float ROTATION_POSITION = 180.0f;

		private ImageView imgEvent;
		private TextView txtEventName, txtDate, txtAddress, txtTranslate,txtAttractName;
		private ImageView imgDropDownArrow;
		private CardView card_view;
		private Context context;
		private Button btnGetTicket;

		private EventParent mParent;

		private ExpandedOmgEventAdapter mAdapter;

		EventParentViewHolder(View v, Context context, ExpandedOmgEventAdapter adapter) {
			super(v);
			mAdapter = adapter;
			this.context = context;

			card_view = (CardView)v.findViewById(R.id.cardViewInfo);
			imgEvent = (ImageView)v.findViewById(R.id.imgEvent);
			txtEventName = (TextView)v.findViewById(R.id.txtEventName);
			txtAttractName = (TextView)v.findViewById(R.id.txtAttractName);
			txtDate = (TextView)v.findViewById(R.id.txtDate);
			txtAddress = (TextView)v.findViewById(R.id.txtAddress);
			txtTranslate = (TextView)v.findViewById(R.id.txtTranslate);
			imgDropDownArrow = (ImageView)v.findViewById(R.id.imgDropDownArrow);
			btnGetTicket = (Button)v.findViewById(R.id.btnGetTicket);

			// Only the Hebrew label is swapped at creation; other languages keep the layout's
			// text.
			if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
				btnGetTicket.setText(context.getString(R.string.see_events_he));
			}

			btnGetTicket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = mParent.getEventUrl();
					// An empty or null URL opens nothing; otherwise the host, which must be a
					// BaseActivity, receives the URL with a fixed marker prefix.
					if (!TextUtils.isEmpty(url)) {
						((BaseActivity)context).openWebView("ticketmaster!"+url);

					}

					// Traced on every tap, whether or not a page was opened.
					AnalyticsManager.getInstance().trace("EVENTS", "Click on OMG\"Get Ticket\"", dataInfo.getData());

				}
			});

			txtTranslate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					try {
						AnalyticsManager.getInstance().trace("EVENTS", "OMG translate clicked", dataInfo.getData());

						// Parents are expected to hold exactly one EventChild, read at index 0.
						final EventChild child = (EventChild) mParent.getChildItemList().get(0);
						if (child != null) {
							// This bundle reaches fragCommunication on every tap that finds a
							// child, both when translating and when restoring.
							Bundle bundle = new Bundle();
							bundle.putString("translate_on", "");
							fragCommunication.setData(bundle);


							// The translated flag belongs to the event's child, so a recycled
							// holder shows the state of the event it binds.
							if (!child.isTranslated()) {
								String text = child.getEventDescription();
								// The translate-language preference is tried first; if it maps to
								// nothing, the application language is used instead.
								String language = languageMap.get(Preferences.getInstance().getEventTranslateLanguage());
								if(TextUtils.isEmpty(language)) {
									language = languageMap.get(Preferences.getInstance().getApplicationLanguage());
								}

								// With no mapping for either preference, the tap changes nothing,
								// neither the label nor the flag.
								if(language != null) {
									// The adapter receives the result in onResultSuccess; the
									// parent goes with the request so the result can name the card
									// it belongs to.
									YandexTranslateConnector connector = new YandexTranslateConnector(mAdapter, mParent);
									connector.startYandexTranslation(text, language);
									// Expands at once, so the child shows the current text until
									// the translated result arrives.
									expandView();
									if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
										txtTranslate.setText(context.getString(R.string.original_he));
									}else {
										txtTranslate.setText(context.getString(R.string.original));
									}
									// The flag is set when the request starts, not when it
									// succeeds, so the next tap takes the restore branch either
									// way.
									child.setTranslated(true);
								}

							} else {
								if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
									txtTranslate.setText(context.getString(R.string.translate_he));
								}else {
									txtTranslate.setText(context.getString(R.string.translate));
								}

								// Restores the saved original text, then collapses and re-expands
								// so the child row rebinds with it.
								child.setEventDescription(child.getOriginalDescription());
								collapseView();
								expandView();
								child.setTranslated(false);
							}
						}
					} catch (Exception e) { e.printStackTrace(); }
				}
			});
		}

		void bind(EventParent parent, int pos) {

			// Even flat positions get grey and odd ones white, alternating the card backgrounds.
			if(pos%2 == 0) {
				card_view.setBackgroundColor(ContextCompat.getColor(context, R.color.grey200));
			}else {
				card_view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
			}

			mParent = parent;

			txtEventName.setText(parent.getEventName());
			txtAttractName.setText(parent.getEventAttractName());
			String dateFormat = "";
			try {
				// A null date, or one that fails to parse, leaves the date text empty.
				if(parent.getEventDate() != null) dateFormat = getFormattedDate(parent.getEventDate());
			} catch (Exception e) { e.printStackTrace(); }
			txtDate.setText(dateFormat);
			txtAddress.setText(parent.getEventAddress());

			// A null or empty small-image URL shows the placeholder through basicOptions.
			imageLoader.displayImage(parent.getImageSmallUrl(), imgEvent, basicOptions);


			// The label is re-derived on each bind so a recycled holder shows the action that
			// matches its event's flag.
			if(((EventChild) parent.getChildItemList().get(0)).isTranslated()) {
				if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
					txtTranslate.setText(context.getString(R.string.original_he));
				}else {
					txtTranslate.setText(context.getString(R.string.original));
				}
			} else {
				if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
					txtTranslate.setText(context.getString(R.string.translate_he));
				}else {
					txtTranslate.setText(context.getString(R.string.translate));
				}
			}
		}

		@Override
		public void setExpanded(boolean expanded) {
			super.setExpanded(expanded);

			if(expanded) {
				imgDropDownArrow.setRotation(ROTATION_POSITION);
				// Only opening the card is traced.
				AnalyticsManager.getInstance().trace("EVENTS", "OMG Event Collapse open", dataInfo.getData());
			} else {
				imgDropDownArrow.setRotation(INIT_POSITION);
			}
		}

		@Override
		public boolean shouldItemViewClickToggleExpansion() {

			return super.shouldItemViewClickToggleExpansion();
		}

		/**
		 * Reformats a year-month-day string as day, abbreviated month, year; a string the first
		 * pattern can't parse throws to the caller.
		 */
		private String getFormattedDate(String oldDate) throws Exception {
			String oldFormat = "yyyy-MM-dd";
			String newFormat = "dd-MMM-yyyy";

			SimpleDateFormat sdf = new SimpleDateFormat(oldFormat, Locale.ENGLISH);
			Date d = sdf.parse(oldDate);
			// The same formatter is reused with the output pattern; the English locale keeps month
			// abbreviations in English whatever the device locale.
			sdf.applyPattern(newFormat);
			return sdf.format(d);
		}
	}

	static  class EventChildViewHolder extends ChildViewHolder {

		private TextView txtEventDescription;
		private Context context;
		private final Button btnAddEvent, btnShowOnMap;
		/**
		 * Mirrors whether the bound event is in the saved-events database and picks the add or
		 * remove action.
		 */
		private boolean eventAdded;

		private CardView card_view;
		private EventParent parent;

		EventChildViewHolder(View v, Context context) {
			super(v);

			this.context = context;

			card_view = (CardView)v.findViewById(R.id.cardViewInfo);
			txtEventDescription = (TextView)itemView.findViewById(R.id.txtEventDescription);

			card_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the displayed text: a truncated description shows 200 characters
					// plus "..." plus "See More", 211 in all, so only truncated cards open
					// details; a 150-character description shows whole and the tap does nothing.
					if(txtEventDescription.getText().length() > 200) {
						onClickListener.onClick(v, getBundle());
					}
				}
			});

			btnAddEvent = (Button)v.findViewById(R.id.btnAddEvent);
			btnShowOnMap = (Button)v.findViewById(R.id.btnShowOnMap);

			if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
				btnAddEvent.setText(context.getString(R.string.add_to_my_events_he));
				btnShowOnMap.setText(context.getString(R.string.show_on_map_he));
			}

			txtEventDescription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(txtEventDescription.getText().length() > 200) {
						// Passes the card view, so the listener gets the same view as for a tap on
						// the card itself.
						onClickListener.onClick(card_view, getBundle());
					}
				}
			});


			btnShowOnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					// Without a location the tap does nothing and nothing is traced.
					if(parent.getLocation() != null) {
						Bundle bundle = new Bundle();
						bundle.putString("location", parent.getLocation());
						bundle.putString("title", parent.getEventName());

						// Builds a map fragment from the location and title and hands it to the
						// host, named by the fragment's simple class name.
						GenericMapFragment mapFragment = new GenericMapFragment().getInstance(bundle);
						fragmentCommunication.OnFragmentCommunicateListener(mapFragment, GenericMapFragment.class.getSimpleName());
						AnalyticsManager.getInstance().trace("EVENTS", "OMG - Click on Show on Map", dataInfo.getData());

					}
				}
			});

			btnAddEvent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// eventAdded is set on each bind from the saved events.
					if(!eventAdded) {
						if(Preferences.getInstance().isRTL()) {
							btnAddEvent.setText(context.getString(R.string.remove_from_my_events_he));
						} else {
							btnAddEvent.setText(context.getString(R.string.remove_from_my_events));
						}
						eventAdded = true;

						dataHandler.saveData(parent);

						AnalyticsManager.getInstance().trace("EVENTS", "OMG Click on Add event", dataInfo.getData());
					} else {
						if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
							btnAddEvent.setText(context.getString(R.string.add_to_my_events_he));
						} else {
							btnAddEvent.setText(context.getString(R.string.add_to_my_events));
						}

						eventAdded = false;
						dataHandler.deleteData(parent);
					}
				}
			});
		}

		void bind(EventChild child, int pos) throws Exception {
			// The event whose child this is; the flat position counts the rows of every expanded card.
			for (EventParent p : mParentItems) if (p.getChildItemList().contains(child)) parent = p;
			// A recycled holder shows whether its own event is saved.
			eventAdded = TicketMasterDbManager.getInstance().isEventDataExists(parent.getEventId());
			// Saved events show the remove label and unsaved ones the add label, so the button
			// matches the database for this event.
			btnAddEvent.setText(context.getString(eventAdded
					? (Preferences.getInstance().isRTL() ? R.string.remove_from_my_events_he : R.string.remove_from_my_events)
					: Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew") ? R.string.add_to_my_events_he : R.string.add_to_my_events));

			// A null or empty description shows a centered no-information message instead.
			if(child.getEventDescription() != null && !child.getEventDescription().equals("")) {
				checkSeeMore(child.getEventDescription());

			} else {
				if(Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
					txtEventDescription.setText(R.string.no_event_info_he);
				} else {
					txtEventDescription.setText(R.string.no_event_info);
				}
				txtEventDescription.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}

			// Offsets by one so the child matches the parent row above it: a parent at 4 is grey
			// and its child at 5 gives (5-1)%2 == 0, grey; a parent at 5 is white and its child at
			// 6 is white. Position 0 gives -1 and is white.
			if((pos-1)%2 == 0) {
				card_view.setBackgroundColor(ContextCompat.getColor(context, R.color.grey200));
			}else {
				card_view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
			}
		}

		/**
		 * This method will check if we need to add "See More" to the event description. we do it if the length exceeds 200 chars (including spaces)
		 */
		private void checkSeeMore(String text) {

			// The tag keeps the full, untruncated text so getBundle can pass it on.
			txtEventDescription.setTag(text);

			if(text.length() > 200) {
				// The color int is ARGB, so its hex string leads with the alpha byte; substring(2)
				// drops it, e.g. 0xFF2196F3 gives "ff2196f3" and then "2196f3".
				String color = Integer.toHexString(ContextCompat.getColor(context, R.color.tourpalblue)).substring(2);
				String wText = text.substring(0,200); //we want to take only the first 200 characters
				String addition = "<font color=#"+color+">See More</font>";
				Spanned concantText = Html.fromHtml(wText + "..." + addition); //..."See More"
				txtEventDescription.setText(concantText);
				txtEventDescription.setGravity(Gravity.NO_GRAVITY);
			}else {
				txtEventDescription.setText(text);
				txtEventDescription.setGravity(Gravity.NO_GRAVITY);
			}
		}

		/**
		 * Carries the bound parent's fields plus the full description from the tag to the click
		 * listener.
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
			bundle.putString("description", (String) txtEventDescription.getTag());

			return bundle;
		}
	}

	private void setAnimation(View viewToAnimate, int pos) {
		// lastPosition only grows, so each child position animates once while scrolling down:
		// after positions 0 to 5 were bound, rebinding 3 skips the animation.
		if(pos > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.vertical_slide_in);
			viewToAnimate.startAnimation(animation);
			lastPosition = pos;
		}
	}

	private void initLanguageMap() {
		languageMap = new HashMap<>();

		String[] languageKeys = mContext.getResources().getStringArray(R.array.language_keys);
		String[] languageVals = mContext.getResources().getStringArray(R.array.language_values);

		// If the arrays differ in length the map stays empty, so translate taps find no language
		// and do nothing.
		if(languageKeys.length == languageVals.length) {
			for(int i = 0; i < languageKeys.length; i ++) {
				languageMap.put(languageKeys[i], languageVals[i]);
			}
		}
	}


}
