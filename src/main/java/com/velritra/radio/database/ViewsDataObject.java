package com.velritra.radio.database;

import java.io.Serializable;

/**
 * One row of the views table; uId is its u_id, type the playing mode, start and stop
 * UTC epoch-millisecond strings.
 */
public class ViewsDataObject implements Serializable {

    private String uId;
    private String type;
    private String start;
    private String stop;
    private String progId;
    private String status;

    public ViewsDataObject(String uId, String type, String start, String stop, String progId,
            String status) {
        this.uId = uId;
        this.type = type;
        this.start = start;
        this.stop = stop;
        this.progId = progId;
        this.status = status;
    }

    public String getuId() {
        return uId;
    }

    public String getType() {
        return type;
    }

    public String getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }

    public String getProgId() {
        return progId;
    }

    public String getStatus() {
        return status;
    }
}
