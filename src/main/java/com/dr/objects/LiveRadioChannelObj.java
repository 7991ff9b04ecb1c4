package com.dr.objects;

import java.io.Serializable;

/**
 * A live station as listed in the start-up data.
 */
public class LiveRadioChannelObj implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
