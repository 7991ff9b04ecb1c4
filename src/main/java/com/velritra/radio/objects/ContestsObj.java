/*
 * Groups the contests page: banner title, description and image URL plus the contests as
 * ContestDetailsObj items from com.dr.objects. Only getters exist, so a reflective JSON parse
 * fills it, and the list is returned without a copy.
 */
package com.velritra.radio.objects;

import com.dr.objects.ContestDetailsObj;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The contests page: its banner and the list of contests.
 */
public class ContestsObj implements Serializable {

    private String title;
    private String description;
    private String banner_image_url;
    private ArrayList<ContestDetailsObj> contestList;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBanner_image_url() {
        return banner_image_url;
    }

    public ArrayList<ContestDetailsObj> getContestList() {
        return contestList;
    }
}
