/*
 * Converts an OmgOne response into EventParent rows, keeping each event whose n field is non-null
 * and taking its id, address, URL, start date and cover image. Location comes from the event's
 * lat/lng. When lat is null, the handler geocodes "city street" if both are non-empty, and
 * otherwise leaves the location unset. Each row gets one EventChild carrying d as its description.
 */
package com.jalrevel.tourpal.handlers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ralrarix.tickets.omgone.models.Event;
import com.ralrarix.tickets.omgone.models.OmgOneApiResponse;
import com.google.android.gms.maps.model.LatLng;
import com.jalrevel.tourpal.interfaces.ResultHandler;
import com.jalrevel.tourpal.models.ticketmaster.EventChild;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;
import com.jalrevel.tourpal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OmgOneResultHandler implements ResultHandler {
	@Override
	public List<?> handleResult(Context context, Object body) throws Exception {

		List<EventParent> parentList = new ArrayList<EventParent>();

		OmgOneApiResponse response = (OmgOneApiResponse) body;

		// ResultSet must be non-null; only the Events list inside it is null-checked.
		List<Event> events = response.ResultSet.Events;

		if ( events != null ) {
			for ( Event event : events) {
				if ( event.n != null ) {
					EventParent parent = new EventParent();
					parent.setEventId(event.id);
					parent.setEventName(event.n);
					parent.setEventAddress(event.street);
					parent.setEventUrl(event.url);
					// This feed has no category, so it is always empty; the attraction name falls
					// back to "" when v is null.
					parent.setEventCategoryName("");

					if ( event.v != null)
						parent.setEventAttractName(event.v);
					else
						parent.setEventAttractName("");

					// One cover URL fills both image sizes.
					parent.setImageSmallUrl(event.coverU);
					parent.setImageLargeUrl(event.coverU);

					parent.setEventDate(event.start);

					if(event.lat != null) {
						String location = event.lat + "," + event.lng;
						parent.setLocation(location);
					} else if (!TextUtils.isEmpty(event.street) && !TextUtils.isEmpty(event.city)){

						String eventAddr = event.street;
						String locadd = event.city + " " + eventAddr;

						LatLng eventLatlng = Utils.getLocationFromAddress(context, locadd);
						if(eventLatlng != null) {
							String location = eventLatlng.latitude + "," + eventLatlng.longitude;
							parent.setLocation(location);
						}
					}

					EventChild eventChild = new EventChild();
					// The original description is recorded only when d exists.
					if ( event.d != null) {
						eventChild.setEventDescription(event.d);
						eventChild.setOriginalDescription(event.d);
					} else
						eventChild.setEventDescription("");

					parent.addChild(eventChild);
					parentList.add(parent);
				}
			}
		}

		return parentList;
	}

	@Override
	public void handleResult(Fragment fragment, Object object) {
	}

	@Override
	public void handleResult(Context context, Fragment fragment, Object object) {
	}
}
