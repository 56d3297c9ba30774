/*
 * Shows one card per city holding its saved events. bind fills in the city name, the stored city
 * image (or a placeholder) and up to two event titles parsed from each event's JSON. The row's
 * click targets open an event page, the city's full event list or the ticket screen. The event
 * list is a static field, so the adapter and its static InfoViewHolder read and change the same
 * list. Removing a city waits for an undo snackbar to close, while long-pressing one event deletes
 * it after a confirmation dialog.
 */
package com.jalrevel.tourpal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.AreaEventActivity;
import com.jalrevel.tourpal.activity.TicketActivity;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.interfaces.AdapterItemRemove;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.managers.db.TicketMasterDbManager;
import com.jalrevel.tourpal.models.CityEvent;
import com.jalrevel.tourpal.models.EventData;
import com.jalrevel.tourpal.models.EventsHolder;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;

import java.util.List;

public class AreaEventsAdapter extends RecyclerView.Adapter<AreaEventsAdapter.InfoViewHolder> implements AdapterItemRemove {
    /**
     * Static, so every adapter instance and every InfoViewHolder share it; each constructor call
     * replaces it, and bind, the long-press handlers and refreshEventList all index into it by
     * adapter position.
     */
    private static List<EventsHolder> eventsHolders;
    /**
     * Anchor for both snackbars; when it is null, remove shows nothing and the city is never
     * deleted.
     */
    private View rootView = null;
    private Context mContext;

    public AreaEventsAdapter(Context mContext, View root, List<EventsHolder> eventsHolders) {
        this.mContext = mContext;
        AreaEventsAdapter.eventsHolders = eventsHolders;
        rootView = root;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_area_event_row, parent, false);
        InfoViewHolder infoViewHolder = new InfoViewHolder(v, mContext);
        // The holder needs the adapter to reach deleteEvent, showSnackBar and refreshData from its
        // delete dialog, so it is wired here right after construction.
        infoViewHolder.setInstance(this);
        return infoViewHolder;
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int pos) {
        holder.bind(pos);
    }

    @Override
    public int getItemCount() {
        return eventsHolders.size();
    }

    @Override
    public void remove(final int pos) {
        showUndoSnackBar(pos);
    }

    private void showUndoSnackBar(final int pos) {
        // Each snackbar keeps its own city and undo flag, since the list may change before it closes.
        final EventsHolder holder = eventsHolders.get(pos);
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // variable cannot be reassigned.
        final boolean[] undone = {false};
        View.OnClickListener listener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        undone[0] = true;
                    }
                };

        if (rootView != null) {
            // 5000 is a custom duration in milliseconds, so the user has five seconds to press
            // undo.
            Snackbar snackBar = Snackbar.make(rootView, R.string.delete_all_event_items, 5000);
            snackBar.setAction(R.string.undo, listener);
            snackBar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // The snackbar is dismissed either way, so the flag decides. The database rows
                    // must go before the list entry because removeAllCityEvents reads the holder
                    // at its current position.
                    int current = eventsHolders.indexOf(holder);
                    if (!undone[0] && current >= 0) {
                        removeAllCityEvents(current);
                        eventsHolders.remove(current);
                    }
                    // Runs in every case, including an undone removal, so the list is redrawn from
                    // the current data.
                    notifyDataSetChanged();
                }
            });
            snackBar.show();
        }
    }

    /**
     * Deletes every event of the city at pos from the database, then the city row, then shows a
     * confirmation. Any exception is printed and swallowed, and the caller still removes the list
     * entry afterwards.
     */
    private void removeAllCityEvents(final int pos) {
        EventsHolder eventsHolder = eventsHolders.get(pos);
        try {
            List<EventData> eventDatas = eventsHolder.getEventDataList();
            for (EventData eventData : eventDatas) {
                deleteEvent(eventData.getEventId());
            }
            deleteCityEvent(eventsHolder.getCityEvent().getCityId());
            String eventsDeletedText = mContext.getResources().getString(R.string.events_deleted_successfully);
            showSnackBar(eventsDeletedText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets the static holder class trigger a full redraw of this adapter after a single-event
     * delete.
     */
    private void refreshData() {
        notifyDataSetChanged();
    }

    private void deleteEvent(String eventId) {
        TicketMasterDbManager.getInstance().deleteEvent(eventId);
    }

    private void deleteCityEvent(String cityId) {
        TicketMasterDbManager.getInstance().deleteCityEvent(cityId);
    }

    private void showSnackBar(String msg) {
        Snackbar snackBar = Snackbar
                .make(rootView, msg, Snackbar.LENGTH_LONG);
        snackBar.show();
    }

    /**
     * Binds one city card. The listeners are created once in the constructor and act on mPos and
     * cityEvent, which bind sets, so they always follow whichever city the holder currently shows.
     */
    static class InfoViewHolder extends RecyclerView.ViewHolder {
        private CityEvent cityEvent;
        private TextView txtCityName;
        private TextView txtEventOne;
        private TextView txtEventTwo;
        private TextView txtClickOne;
        private TextView txtClickTwo;
        private View sep3;
        private TextView txtSeeAll;
        private ImageView imgCity;
        private Button btnMoreEvents;
        private Context context;
        private CardView cardView;
        /**
         * Set through setInstance; the delete dialog's OK action calls through it.
         */
        private AreaEventsAdapter instance;
        int mPos;

        InfoViewHolder(View v, Context cxt) {
            super(v);
            context = cxt;
            txtCityName = (TextView) v.findViewById(R.id.txtCityName);
            txtEventOne = (TextView) v.findViewById(R.id.txtEventOne);
            txtEventTwo = (TextView) v.findViewById(R.id.txtEventTwo);
            txtClickOne = (TextView) v.findViewById(R.id.txtClickOne);
            txtClickTwo = (TextView) v.findViewById(R.id.txtClickTwo);
            sep3 = v.findViewById(R.id.sep3);
            txtSeeAll = (TextView) v.findViewById(R.id.txtSeeAll);
            imgCity = (ImageView) v.findViewById(R.id.imgCity);
            btnMoreEvents = (Button) v.findViewById(R.id.btnMoreEvents);
            cardView = (CardView) v.findViewById(R.id.cardViewInfo);

            // A Hebrew app language swaps in the Hebrew label for the more-events button; any
            // other language keeps the layout's text.
            if (Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
                btnMoreEvents.setText(context.getString(R.string.more_events_he));
            }

            txtSeeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, AreaEventActivity.class);
                    it.putExtra("cityId", cityEvent.getCityId());

                    // Shared-element transitions exist from Lollipop on, so there the card
                    // animates into the next screen under its transition name. Older versions
                    // start the activity plainly. The cast requires the context to be an Activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation((Activity) context, cardView, cardView.getTransitionName());
                        context.startActivity(it, options.toBundle());
                    } else {
                        context.startActivity(it);
                    }
                }
            });

            btnMoreEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ticket screen gets five city fields wrapped in one Bundle under the
                    // "bundle" extra rather than as separate extras.
                    Bundle bundle = new Bundle();
                    bundle.putString("cityId", cityEvent.getCityId());
                    bundle.putString("cityName", cityEvent.getCityName());
                    bundle.putString("cityImage", cityEvent.getCityImage());
                    bundle.putString("cityLocation", cityEvent.getCityLocation());
                    bundle.putString("countryName", cityEvent.getCountryName());

                    Intent it = new Intent(context, TicketActivity.class);
                    it.putExtra("bundle", bundle);
                    context.startActivity(it);
                }
            });

            txtEventOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the event URL set in bind, and the prefixed string goes to the
                    // base activity's web view; for any other context type the tap does nothing.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).openWebView("ticketmaster!" + txtEventOne.getTag());
                    }
                }
            });

            // The first click label opens the first event, the same as tapping its title.
            txtClickOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).openWebView("ticketmaster!" + txtEventOne.getTag());
                    }
                }
            });

            txtClickTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).openWebView("ticketmaster!" + txtEventTwo.getTag());
                    }
                }
            });

            txtEventOne.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        // Long-press asks to delete the first event of the currently bound city.
                        // An index error, such as a city with no events, is only printed, and the
                        // long-press still counts as handled.
                        showEventDeleteDialog(0, eventsHolders.get(mPos).getEventDataList().get(0).getEventId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });

            txtEventTwo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        // Same for the second event; with only one event, get(1) throws and only
                        // the stack trace results.
                        showEventDeleteDialog(1, eventsHolders.get(mPos).getEventDataList().get(1).getEventId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });

            txtEventTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).openWebView("ticketmaster!" + txtEventTwo.getTag());
                    }
                }
            });
        }

        void setInstance(AreaEventsAdapter instance) {
            this.instance = instance;
        }

        void bind(int pos) {
            mPos = pos;
            EventsHolder eventsHolder = eventsHolders.get(pos);
            cityEvent = eventsHolder.getCityEvent();
            List<EventData> eventDatas = eventsHolder.getEventDataList();

            txtCityName.setText(cityEvent.getCityName());
            Gson gson = new Gson();
            int index = 0;
            // Looks up the city image in the photo database by its key. A missing image falls back
            // to the bundled placeholder, so a recycled card never keeps another city's picture.
            Bitmap bitmap = PhotoDbManager.getInstance().getBitmap(cityEvent.getCityImage());
            if (bitmap != null) {
                imgCity.setImageBitmap(bitmap);
            } else {
                imgCity.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_flat));
            }

            // Fills rows by order: index 0 goes to the first title and 1 to the second, each
            // tagged with its URL for the click handlers.
            for (EventData eventData : eventDatas) {
                EventParent eventParent = gson.fromJson(eventData.getJson(), EventParent.class);
                switch (index) {
                    case 0:
                        txtEventOne.setText(eventParent.getEventName());
                        txtEventOne.setTag(eventParent.getEventUrl());
                        break;
                    case 1:
                        txtEventTwo.setText(eventParent.getEventName());
                        txtEventTwo.setTag(eventParent.getEventUrl());
                        break;
                }

                // The pre-increment breaks once index reaches 3, so at most three events are
                // parsed and the third matches no case. Example: a city with five events parses
                // events 0, 1 and 2, then stops.
                if (++index > 2) {
                    break;
                }
            }

            // More than two events shows the bouncing "see all", two or fewer hide it. Fewer than two
            // hides the second row and its separator, two or more show them (the holder may have
            // shown another city).
            if (eventDatas.size() > 2) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce);
                // Overrides the bounce resource's duration with 600 ms.
                animation.setDuration(600);
                txtSeeAll.setVisibility(View.VISIBLE);
                txtSeeAll.startAnimation(animation);
            } else {
                txtSeeAll.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the second row's space in the layout rather than collapsing it as
            // GONE would.
            int second = eventDatas.size() < 2 ? View.INVISIBLE : View.VISIBLE;
            txtEventTwo.setVisibility(second);
            txtClickTwo.setVisibility(second);
            sep3.setVisibility(second);
        }

        /**
         * row_pos is the event's index in the city's list (0 or 1), and eventId is its database
         * key. OK deletes the row from the database, confirms with a snackbar, then updates the
         * in-memory list; Cancel only closes the dialog.
         */
        private void showEventDeleteDialog(final int row_pos, final String eventId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.delete_event_dialog_title)
                    .setMessage(R.string.delete_event_dialog_message);

            String okText = context.getString(android.R.string.ok);
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        instance.deleteEvent(eventId);
                        instance.showSnackBar(context.getString(R.string.event_deleted_successfully));
                        refreshEventList(row_pos);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            String cancelText = context.getString(android.R.string.cancel);
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Drops the event at pos from the bound city's list. If that leaves the city empty, its
         * city row is deleted from the database and the whole card is removed before the redraw.
         * Example: deleting a city's only event removes both the event and the city card.
         */
        private void refreshEventList(int pos) {
            eventsHolders.get(mPos).getEventDataList().remove(pos);
            if (eventsHolders.get(mPos).getEventDataList().isEmpty()) {
                instance.deleteCityEvent(eventsHolders.get(mPos).getCityEvent().getCityId());
                eventsHolders.remove(mPos);
            }
            instance.refreshData();
        }
    }
}
