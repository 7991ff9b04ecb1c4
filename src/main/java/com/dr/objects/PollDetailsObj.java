package com.dr.objects;

import java.io.Serializable;

/**
 * One poll; pollURL is the web page that shows it.
 */
public class PollDetailsObj implements Serializable {

    private String pollTitle;
    private String pollDesc;
    private String pollURL;

    public String getPollTitle() {
        return pollTitle;
    }

    public String getPollDesc() {
        return pollDesc;
    }

    public String getPollURL() {
        return pollURL;
    }
}
