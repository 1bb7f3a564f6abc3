/*
 * Mutable holder of a start report's sixteen fields, filled one setter at a time. There are no
 * getters and no checks, so any value, null included, is stored as given.
 */
package request;

/**
 * The body of a start-of-cast report (api.ApiService#startCast).
 */
public class StartCastRequest2 {
    private String eventName;
    private String eventType;
    /**
     * A string, so its format is whatever the caller writes.
     */
    private String eventTime;
    private String deviceId;
    private String appVersion;
    private String channel;
    private String osVersion;
    private String model;
    private String networkType;
    private String ip;
    /**
     * Primitive int, so an unset count reads 0 where the string fields stay null.
     */
    private int retryCount;
    private String sessionId;
    /**
     * Text, as in ExitCastRequest2, and not parsed here.
     */
    private String duration;
    /**
     * Also a primitive int defaulting to 0; no unit is fixed here.
     */
    private int timeout;
    private String userId;
    /**
     * Free text; no structure is enforced.
     */
    private String extra;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
