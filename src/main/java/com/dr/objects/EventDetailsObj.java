/*
 * Carries one event: its name, caption and text, banner title and text, a thumbnail and a banner
 * URL, and the slide image URLs. Only getters exist, so a reflective parser fills it by field
 * name. The object and its ArrayList are both Serializable, so a whole event can travel as an
 * Intent extra.
 */
package com.dr.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One event; eventImages holds the image URLs of its slides.
 */
public class EventDetailsObj implements Serializable {

    private String eventName;
    private String eventCaption;
    private String eventDesc;
    private String bannerTitle;
    private String bannerDesc;
    private String thumbnail_image_url;
    private String banner_image_url;
    private ArrayList<String> eventImages;

    public String getEventName() {
        return eventName;
    }

    public String getEventCaption() {
        return eventCaption;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getBannerDesc() {
        return bannerDesc;
    }

    public String getThumbnail_image_url() {
        return thumbnail_image_url;
    }

    public String getBanner_image_url() {
        return banner_image_url;
    }

    /**
     * Returns the list itself, not a copy, so a caller's edits change this event; it is null if
     * never filled.
     */
    public ArrayList<String> getEventImages() {
        return eventImages;
    }
}
