/*
 * Groups the events page: banner title, description and image URL plus the events, each an
 * EventDetailsObj; every part is Serializable, so the whole page can pass between screens in one
 * extra.
 */
package com.dr.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The events page: its banner and the list of events.
 */
public class EventsObj implements Serializable {

    private String title;
    private String description;
    private String banner_image_url;
    private ArrayList<EventDetailsObj> eventsList;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBanner_image_url() {
        return banner_image_url;
    }

    public ArrayList<EventDetailsObj> getEventsList() {
        return eventsList;
    }
}
