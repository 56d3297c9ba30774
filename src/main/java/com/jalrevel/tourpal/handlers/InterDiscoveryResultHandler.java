/*
 * Maps an international event response to EventParent rows, one for each event that has a venue,
 * each with an EventChild whose description is empty. Unlike the discovery handler, it keeps
 * events that have no resolved location. Coordinates come from the venue address fields; when lat
 * is null and both address and city are non-empty, they come from geocoding "city address".
 * Otherwise the location stays unset. As in the other handlers, only the Context overload does any
 * work.
 */
package com.jalrevel.tourpal.handlers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ralrarix.tickets.ticketmasterapi.models.international.Event;
import com.ralrarix.tickets.ticketmasterapi.models.international.InterDiscoveryApiResponse;
import com.google.android.gms.maps.model.LatLng;
import com.jalrevel.tourpal.interfaces.ResultHandler;
import com.jalrevel.tourpal.models.ticketmaster.EventChild;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;
import com.jalrevel.tourpal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InterDiscoveryResultHandler implements ResultHandler {

	@Override
	public void handleResult(Fragment fragment, Object body) {
	}

	@Override
	public void handleResult(Context context, Fragment fragment, Object body) {
	}

	@Override
	public List<EventParent> handleResult(Context context, Object body) throws Exception {

		List<EventParent> parentList = new ArrayList<EventParent>();

		// body must be an InterDiscoveryApiResponse, or the cast throws.
		InterDiscoveryApiResponse interDiscoveryApiResponse = (InterDiscoveryApiResponse) body;

		List<Event> events = interDiscoveryApiResponse.events;

		// A null event list yields an empty result.
		if(events != null) {
			for (Event event : events) {
				if ( event.venue != null ) {
					EventParent parent = new EventParent();
					parent.setEventId(event.id);
					parent.setEventName(event.name);
					// Assumes the venue carries location and address objects; only venue itself is
					// null-checked.
					parent.setEventAddress(event.venue.location.address.address);

					if ( event.attractions != null && !event.attractions.isEmpty() )
						parent.setEventAttractName(event.attractions.get(0).name);

					parent.setEventUrl(event.url);
					parent.setEventDate(event.localeventdate);

					if ( event.categories != null && !event.categories.isEmpty() && event.categories.get(0).name != null ) {
						parent.setEventCategoryName(event.categories.get(0).name);
					}

					// The first image serves as both the small and the large image.
					if (event.images != null && !event.images.isEmpty()) {
						parent.setImageSmallUrl(event.images.get(0).url);
						parent.setImageLargeUrl(event.images.get(0).url);
					}

					// Only lat is tested; lng is appended as it is, giving "lat,lng".
					if(event.venue.location.address.lat != null) {
						String location = event.venue.location.address.lat + "," + event.venue.location.address.lng;
						parent.setLocation(location);
					} else if (!TextUtils.isEmpty(event.venue.location.address.address) && !TextUtils.isEmpty(event.venue.location.address.city)) {
						String eventAddr = event.venue.location.address.address;
						String locadd = event.venue.location.address.city + " " + eventAddr;
						LatLng eventLatlng = Utils.getLocationFromAddress(context, locadd);

						if(eventLatlng != null) {
							String location = eventLatlng.latitude + "," + eventLatlng.longitude;
							parent.setLocation(location);
						}
					}

					EventChild eventChild = new EventChild();
					// This feed gives no description, so the child always gets an empty one.
					eventChild.setEventDescription("");
					parent.addChild(eventChild);

					parentList.add(parent);
				}
			}
		}

		return parentList;
	}
}
