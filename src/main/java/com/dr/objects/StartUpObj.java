/*
 * Serializable bundle of startup data: the live radio channel list, the customer's CustomerStatus,
 * and three int status values for polls, contests and events. The getters hand back the stored
 * list and object as they are. The int statuses read as 0 until set, and their codes are not
 * defined here.
 */
package com.dr.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class StartUpObj implements Serializable {

    private ArrayList<LiveRadioChannelObj> channelList;
    private CustomerStatus customerStatus;
    private int pollStatus;
    private int contestStatus;
    private int eventsStatus;

    public ArrayList<LiveRadioChannelObj> getChannelList() {
        return channelList;
    }

    public void setChannelList(ArrayList<LiveRadioChannelObj> channelList) {
        this.channelList = channelList;
    }

    public CustomerStatus getCustomerStatus() {
        return customerStatus;
    }

    public void setCustomerStatus(CustomerStatus customerStatus) {
        this.customerStatus = customerStatus;
    }

    public int getPollStatus() {
        return pollStatus;
    }

    public void setPollStatus(int pollStatus) {
        this.pollStatus = pollStatus;
    }

    public int getContestStatus() {
        return contestStatus;
    }

    public void setContestStatus(int contestStatus) {
        this.contestStatus = contestStatus;
    }

    public int getEventsStatus() {
        return eventsStatus;
    }

    public void setEventsStatus(int eventsStatus) {
        this.eventsStatus = eventsStatus;
    }

}
