/*
 * Groups the shows page: banner title, description and image URL plus the shows, each an
 * LRScheduleObj, the same type a live schedule uses. getShowsList returns the list itself, so a
 * caller's changes show up in this page.
 */
package com.velritra.radio.objects;

import com.dr.objects.LRScheduleObj;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shows page: its banner and the list of shows.
 */
public class ShowsObj implements Serializable {

    private String title;
    private String description;
    private String banner_image_url;
    private ArrayList<LRScheduleObj> showsList;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBanner_image_url() {
        return banner_image_url;
    }

    public ArrayList<LRScheduleObj> getShowsList() {
        return showsList;
    }
}
