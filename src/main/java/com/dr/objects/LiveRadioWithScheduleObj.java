package com.dr.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A live station with its stream URLs and its schedule; entry 0 of the schedule is the show on air.
 */
public class LiveRadioWithScheduleObj implements Serializable {

    private String id;
    private String android_high_url;
    private String android_med_url;
    private String android_low_url;
    private ArrayList<LRScheduleObj> scheduleList;

    public String getId() {
        return id;
    }

    public String getAndroid_high_url() {
        return android_high_url;
    }

    public String getAndroid_med_url() {
        return android_med_url;
    }

    public String getAndroid_low_url() {
        return android_low_url;
    }

    public ArrayList<LRScheduleObj> getScheduleList() {
        return scheduleList;
    }
}
