/*
 * Mutable holder of eight string fields, set only through setters. It has no getters, does not
 * check values, and leaves unset fields null.
 */
package request;

/**
 * The body of an end-of-cast report (api.ApiService#exitCast).
 */
public class ExitCastRequest2 {
    private String castId;
    private String deviceCode;
    private String deviceType;
    private String deviceModel;
    private String deviceId;
    private String userAgent;
    private String sessionKey;
    /**
     * Kept as text; nothing here parses it or fixes a unit.
     */
    private String duration;

    /**
     * Setters return nothing, so fields are set one statement at a time.
     */
    public void setCastId(String castId) {
        this.castId = castId;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
