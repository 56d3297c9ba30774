/*
 * Holds an event's description alongside an original description and a flag saying whether it was
 * translated. The getters and setters do no checks, so either string may be null, and the flag is
 * false until set.
 */
package com.jalrevel.tourpal.models.ticketmaster;

public class EventChild {

	private String eventDescription;
	private String originalDescription;
	private boolean translated;
	
	public String getEventDescription() {
		return eventDescription;
	}
	
	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}
	
	public String getOriginalDescription() {
		return originalDescription;
	}

	public void setOriginalDescription(String originalDescription) {
		this.originalDescription = originalDescription;
	}

	public boolean isTranslated() {
		return translated;
	}

	public void setTranslated(boolean translated) {
		this.translated = translated;
	}
}
