/*
 * Static only: each call builds a new DeviceInfo from AppState.getServerInfo, so a renamed TV
 * shows up on the next call and nothing is cached.
 */
package common.device.core.info.provider;

import common.device.core.info.model.DeviceInfo;
import state.AppState;

/**
 * Gives the TV's current identity, read anew on each call.
 */
public final class DeviceInfoProvider {
    private DeviceInfoProvider() {
    }

    public static DeviceInfo getDeviceInfo() {
        return new DeviceInfo(AppState.getServerInfo().getDeviceName());
    }

    /** The same, under the name the PC meeting screen calls. */
    public static DeviceInfo getInstance() {
        return getDeviceInfo();
    }
}
