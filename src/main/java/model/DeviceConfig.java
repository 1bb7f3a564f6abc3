/*
 * Immutable holder of three strings, stored without checks; getName returns the same value as
 * getDeviceName.
 */
package model;

/**
 * How the TV presents itself to senders: its name and where its phone link listens.
 */
public class DeviceConfig {
    private final String deviceName;
    private final String hostAddress;
    /**
     * Holds the port with its leading colon, such as ":23354" as AppState builds it, so it can
     * follow the address directly.
     */
    private final String hostPort;

    public DeviceConfig(String deviceName, String hostAddress, String hostPort) {
        this.deviceName = deviceName;
        this.hostAddress = hostAddress;
        this.hostPort = hostPort;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** The device name, under the name the DLNA renderer reads it. */
    public String getName() {
        return deviceName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    /** The phone link's port, as ":port" to follow the address. */
    public String getHostPort() {
        return hostPort;
    }
}
