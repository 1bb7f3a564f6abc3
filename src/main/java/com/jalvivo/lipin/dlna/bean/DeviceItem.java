package com.jalvivo.lipin.dlna.bean;

/**
 * A UPnP device that the renderer has seen on the network; the renderer names the type only
 * (its list and its device-added and device-removed logic), nothing fills it.
 */
public class DeviceItem {
}
