/*
 * Holds one event's details as strings and plugs into the expandable RecyclerView library through
 * ParentListItem. The library calls getChildItemList for the rows shown under this one and
 * isInitiallyExpanded for the starting state. Child rows are added with addChild to a list the
 * constructor creates. Setters store any string, null included, without parsing.
 */
package com.jalrevel.tourpal.models.ticketmaster;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent row of the events list: one event, with its description as the child row. eventDate
 * starts with "yyyy-MM-dd" and location is "lat,lng". Stored as Gson JSON when the event is saved.
 */
public class EventParent implements ParentListItem {

    private String eventId;
    private String eventName;
    /**
     * Stored as given; nothing here checks that it keeps the date prefix, so code reading it must
     * handle other text or null.
     */
    private String eventDate;
    private String eventAddress;
    private String eventUrl;
    private String imageLargeUrl;
    private String imageSmallUrl;
    /**
     * Used as coordinates only after splitting at the comma: "41.9,12.5" gives latitude 41.9 and
     * longitude 12.5.
     */
    private String location;
    private String eventAttractName;
    private String eventCategoryName;
    /**
     * Created empty in the constructor, so a new parent has no child rows until addChild is
     * called.
     */
    private List<EventChild> mChildList;

    public EventParent() {
        mChildList = new ArrayList<EventChild>();
    }

    @Override
    public List<?> getChildItemList() {
        // Returns the list object itself rather than a copy, so children added later through
        // addChild show up in what the library reads.
        return mChildList;
    }

    /**
     * Rows start collapsed; the description shows when the user opens one.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    /**
     * Appends with no duplicate check; adding the same child twice puts it in the list twice.
     */
    public void addChild(EventChild eventChild) {
        mChildList.add(eventChild);
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getImageLargeUrl() {
        return imageLargeUrl;
    }

    public void setImageLargeUrl(String imageLargeUrl) {
        this.imageLargeUrl = imageLargeUrl;
    }

    public String getImageSmallUrl() {
        return imageSmallUrl;
    }

    public void setImageSmallUrl(String imageSmallUrl) {
        this.imageSmallUrl = imageSmallUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getEventAttractName() {
        return eventAttractName;
    }

    public void setEventAttractName(String eventAttractName) {
        this.eventAttractName = eventAttractName;
    }

    public String getEventCategoryName() {
        return eventCategoryName;
    }

    public void setEventCategoryName(String eventCategoryName) {
        this.eventCategoryName = eventCategoryName;
    }
}
