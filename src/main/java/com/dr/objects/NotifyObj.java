/*
 * Carries one reminder for a program: the program's id, name and type, its start time, the
 * reminder's own id and its status. Unlike the read-only objects beside it, every field has a
 * setter, so a reminder can be built or changed in code, for example switched off by setting
 * status to "0".
 */
package com.dr.objects;

import java.io.Serializable;

/**
 * A pinned reminder of the customer. status is "1" when active, "0" when switched off;
 * startTime is an epoch-millisecond string.
 */
public class NotifyObj implements Serializable {

    private String programId;
    private String programName;
    private String programType;
    private String startTime;
    private String reminderId;
    private String status;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getReminderId() {
        return reminderId;
    }

    public void setReminderId(String reminderId) {
        this.reminderId = reminderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
