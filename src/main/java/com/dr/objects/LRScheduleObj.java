/*
 * Describes one show: ids, names, program and show types, start and end times, a host name plus a
 * list of RJsObj hosts, and three image URLs. It is read-only once filled, and
 * LiveRadioWithScheduleObj and ShowsObj hold lists of it.
 */
package com.dr.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One scheduled live-radio show (also a show in the shows list), parsed from JSON.
 * Times are epoch-millisecond strings; programType is the day code read by Utils.getShowDays.
 */
public class LRScheduleObj implements Serializable {

    private String id;
    private String programName;
    private String programDesc;
    private String programType;
    private String showType;
    /**
     * Kept as text, so order and length need Long.parseLong rather than string comparison: an end
     * of "7200000" minus a start of "3600000" gives 3600000 ms, a one-hour show.
     */
    private String startTime;
    private String endTime;
    private String rjName;
    private ArrayList<RJsObj> rjList;
    private String thumbnail_image_url;
    private String player_image_url;
    private String banner_image_url;

    public String getId() {
        return id;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramDesc() {
        return programDesc;
    }

    public String getProgramType() {
        return programType;
    }

    public String getShowType() {
        return showType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRjName() {
        return rjName;
    }

    public ArrayList<RJsObj> getRjList() {
        return rjList;
    }

    public String getThumbnail_image_url() {
        return thumbnail_image_url;
    }

    public String getPlayer_image_url() {
        return player_image_url;
    }

    public String getBanner_image_url() {
        return banner_image_url;
    }
}
