/*
 * Immutable holder of one name, which getDeviceName and getFriendlyName both return unchanged,
 * null included.
 */
package common.device.core.info.model;

/**
 * The TV as it names itself to senders.
 */
public class DeviceInfo {
    private final String name;

    public DeviceInfo(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return name;
    }

    /** The same name, under the name the phone meeting screen reads it. */
    public String getFriendlyName() {
        return name;
    }
}
