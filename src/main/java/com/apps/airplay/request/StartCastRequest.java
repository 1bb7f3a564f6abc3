/*
 * Holds the values of one start-cast report, filled field by field through setters and never read
 * back inside the class. A field-based serializer therefore sees exactly these names, funtionId
 * included.
 */
package com.apps.airplay.request;

/** Body of a cast event posted by BuryingPointService. */
public class StartCastRequest {
    private String uid;
    private String systemVersion;
    private String startTime;
    private String appVersion;
    private String manufacture;
    private String model;
    private String os;
    /**
     * This is text rather than a boolean, so it carries whatever answer string the caller passes.
     */
    private String firstCast;
    private String funtionId;
    private String mediaFormat;
    /**
     * codeRate and mediaDuration are the only numeric fields: left unset they stay 0, while unset
     * text fields stay null.
     */
    private int codeRate;
    /**
     * The file size and resolution are also text, so their units and format are up to the caller.
     */
    private String mediaFileSize;
    private String mediaFileResolution;
    private int mediaDuration;
    private String castId;
    private String timeKey;

    /**
     * The setters return nothing, so they cannot be chained.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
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

    public void setFirstCast(String firstCast) {
        this.firstCast = firstCast;
    }

    public void setFuntionId(String funtionId) {
        this.funtionId = funtionId;
    }

    public void setMediaFormat(String mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }

    public void setMediaFileSize(String mediaFileSize) {
        this.mediaFileSize = mediaFileSize;
    }

    public void setMediaFileResolution(String mediaFileResolution) {
        this.mediaFileResolution = mediaFileResolution;
    }

    public void setMediaDuration(int mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void setCastId(String castId) {
        this.castId = castId;
    }

    public void setTimeKey(String timeKey) {
        this.timeKey = timeKey;
    }
}
