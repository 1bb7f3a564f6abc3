/*
 * Holds the values of one exit-cast report, each set through its setter. Nothing in the class
 * reads them back, so the field names, spelled as they are, are what a field-based serializer
 * writes out.
 */
package com.apps.airplay.request;

/** Body of a cast event posted by BuryingPointService. */
public class ExitCastRequest {
    /**
     * Fields that are never set stay null.
     */
    private String uid;
    private String endTime;
    private String appVersion;
    private String manufacture;
    private String model;
    private String os;
    private String castId;
    private String timeKey;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setCastId(String castId) {
        this.castId = castId;
    }

    public void setTimeKey(String timeKey) {
        this.timeKey = timeKey;
    }
}
