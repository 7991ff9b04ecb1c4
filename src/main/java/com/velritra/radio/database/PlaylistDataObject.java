/*
 * Carries one playlist entry as read from the playlist table: row id, category and program ids,
 * name, description and two image names. It matches DownloadDataObject without the two int
 * columns, is fixed after construction and can go in an Intent extra.
 */
package com.velritra.radio.database;

import java.io.Serializable;

/**
 * One row of the playlist table; id is its u_id.
 */
public class PlaylistDataObject implements Serializable {

    private String id;
    private String catId;
    private String programId;
    private String programName;
    private String programDesc;
    private String progThumbnail;
    private String progImage;

    /**
     * Stores the seven values as given, without checks.
     */
    public PlaylistDataObject(String id, String catId, String programId, String programName,
            String programDesc, String progThumbnail, String progImage) {
        this.id = id;
        this.catId = catId;
        this.programId = programId;
        this.programName = programName;
        this.programDesc = programDesc;
        this.progThumbnail = progThumbnail;
        this.progImage = progImage;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramDesc() {
        return programDesc;
    }

    public String getProgThumbnail() {
        return progThumbnail;
    }

    public String getProgImage() {
        return progImage;
    }
}
