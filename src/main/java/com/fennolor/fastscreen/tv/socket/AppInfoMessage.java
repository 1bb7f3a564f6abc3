/*
 * Serializable pairing of an integer status with one AppInfo.
 */
package com.fennolor.fastscreen.tv.socket;

import java.io.Serializable;

public class AppInfoMessage implements Serializable {
    public int status;
    public AppInfo appInfo;
}
