/*
 * Groups the polls page: banner title, description and image URL plus the polls as PollDetailsObj
 * items; everything is Serializable, so the page can be passed in one Intent extra.
 */
package com.dr.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The polls page: its banner and the list of polls.
 */
public class PollsObj implements Serializable {

    private String title;
    private String description;
    private String banner_image_url;
    private ArrayList<PollDetailsObj> pollList;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBanner_image_url() {
        return banner_image_url;
    }

    public ArrayList<PollDetailsObj> getPollList() {
        return pollList;
    }
}
