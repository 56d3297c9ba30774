/*
 * Turns a discovery API response into a list of EventParent rows, each with one EventChild that
 * holds the event description. For each named event it copies the id, name and URL, the first
 * classification segment as the category, and the first attraction name when that name differs
 * from the event name. An event is kept only if its first venue has an address line and a
 * location. The location comes from the venue's coordinates or, if those are missing, from
 * geocoding the city plus the address through Utils.getLocationFromAddress. The two void overloads
 * do nothing, so callers must use the Context overload that returns the list.
 */
package com.jalrevel.tourpal.handlers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ralrarix.tickets.ticketmasterapi.models.discovery.Classifications;
import com.ralrarix.tickets.ticketmasterapi.models.discovery.DiscoveryApiResponse;
import com.ralrarix.tickets.ticketmasterapi.models.discovery.Event;
import com.ralrarix.tickets.ticketmasterapi.models.discovery.EventEmbedded;
import com.ralrarix.tickets.ticketmasterapi.models.discovery.Image;
import com.google.android.gms.maps.model.LatLng;
import com.jalrevel.tourpal.interfaces.ResultHandler;
import com.jalrevel.tourpal.models.ticketmaster.EventChild;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;
import com.jalrevel.tourpal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryResultHandler implements ResultHandler {

	@Override
	public void handleResult(Fragment fragment, Object body) {
	}

	@Override
	public void handleResult(Context context, Fragment fragment, Object body) {
	}

	@Override
	public List<EventParent> handleResult(Context context, Object body) throws Exception{

        List<EventParent> parentList = new ArrayList<EventParent>();

        // The cast means body must be a DiscoveryApiResponse; any other type throws
        // ClassCastException.
        DiscoveryApiResponse discoveryResponse = (DiscoveryApiResponse) body;
        // With no embedded block, the empty list is returned.
        if (discoveryResponse._embedded != null) {
            List<Event> events = discoveryResponse._embedded.events;
            for (Event event : events) {
                EventParent eventParent = new EventParent();

                // Holds only the first venue's address line; if it stays empty, the check below
                // drops the event.
                String eventAddr = "";

                // Events without a name are skipped and never reach the list.
                if (event.name != null) {
                    eventParent.setEventId(event.id);
                    eventParent.setEventName(event.name);
                    eventParent.setEventUrl(event.url);

                    if (event.classifications != null && !event.classifications.isEmpty()) {
                        if(event.classifications.get(0).segment != null) {
                            Classifications.Segment segment = event.classifications.get(0).segment;
                            if (segment.name != null)
                                eventParent.setEventCategoryName(segment.name);
                        }
                    }

                    if (event._embedded != null) {
                        if (event._embedded.attractions != null && !event._embedded.attractions.isEmpty()) {
                            List<EventEmbedded.EventAttractions> attractions = event._embedded.attractions;
                            // A headline attraction named the same as the event, for example both
                            // "X", leaves the attraction name unset.
                            if (attractions.get(0).name != null && !attractions.get(0).name.equals(event.name)) {
                                eventParent.setEventAttractName(attractions.get(0).name);
                            }
                        }

                        List<EventEmbedded.EventVenues> venues = event._embedded.venues;
                        if (venues != null && !venues.isEmpty()) {
                            if (venues.get(0).address != null && venues.get(0).address.line1 != null) {
                                eventAddr += venues.get(0).address.line1;
                            }

                            if (venues.get(0).location != null && venues.get(0).location != null) {
                                // Location is stored as a "lat,lng" string, for example
                                // "40.7,-74.0".
                                String location = venues.get(0).location.latitude + "," + venues.get(0).location.longitude;
                                eventParent.setLocation(location);
                            }

                            if (!TextUtils.isEmpty(eventAddr)) { // capture event description and event address if available

                                // Geocoding runs only when the venue gave no coordinates, so an
                                // event with coordinates needs no lookup.
                                if (eventParent.getLocation() == null) {
                                    // The geocoder query is the city name, a space, then the
                                    // address line, for example "Boston 1 Main St".
                                    String locadd = venues.get(0).city.name + " " + eventAddr;

                                    LatLng eventLatlng = Utils.getLocationFromAddress(context, locadd);

                                    if (eventLatlng != null) {
                                        String location = eventLatlng.latitude + "," + eventLatlng.longitude;
                                        eventParent.setLocation(location);
                                    }
                                }

                                // If geocoding also returned null, the event is dropped even
                                // though it has an address.
                                if (eventParent.getLocation() != null) {
                                    eventParent.setEventAddress(eventAddr);
                                    eventParent.setEventDate(event.dates.start.localDate);


                                    EventChild eventChild = new EventChild();

                                    // The original description is set only when info exists;
                                    // otherwise only an empty display description is set.
                                    if (event.info != null) {
                                        eventChild.setEventDescription(event.info);
                                        eventChild.setOriginalDescription(event.info);
                                    } else {
                                        eventChild.setEventDescription("");
                                    }

                                    List<Image> images = event.images;

                                    // For each size the last matching URL wins; if no URL matches,
                                    // that image URL stays unset.
                                    for (Image image : images) {
                                        if (image.url.contains("RECOMENDATION")) {
                                            eventParent.setImageSmallUrl(image.url);
                                        }

                                        if (image.url.contains("TABLET_LANDSCAPE")) {
                                            eventParent.setImageLargeUrl(image.url);
                                        }
                                    }

                                    eventParent.addChild(eventChild);
                                    // Kept events stay in the same order as in the response.
                                    parentList.add(eventParent);
                                }
                            }
                        }
                    }
                }
            }
        }

		return parentList;
	}
}
