/*
 * Carries one downloaded program as read from the downloads table: the row id, category and
 * program ids, name, description, the two image names, and two int columns. Its fields are set
 * once in the constructor and only read afterwards, and being Serializable it can be passed as an
 * Intent extra.
 */
package com.velritra.radio.database;

import java.io.Serializable;

/**
 * One row of the downloads table; id is its u_id. Files are named after programId,
 * progThumbnail and progImage.
 */
public class DownloadDataObject implements Serializable {

    private String id;
    private String catId;
    private String programId;
    private String programName;
    private String programDesc;
    private String progThumbnail;
    private String progImage;
    private int status;
    private int newFlag;

    /**
     * All nine values are stored as given, with no checks; a null stays null.
     */
    public DownloadDataObject(String id, String catId, String programId, String programName,
            String programDesc, String progThumbnail, String progImage, int status, int newFlag) {
        this.id = id;
        this.catId = catId;
        this.programId = programId;
        this.programName = programName;
        this.programDesc = programDesc;
        this.progThumbnail = progThumbnail;
        this.progImage = progImage;
        this.status = status;
        this.newFlag = newFlag;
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
