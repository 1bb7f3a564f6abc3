/*
 * Gson root for the app list: JSON key "a" holds the AppEntry array that RemoteControlServer reads
 * and writes.
 */
package com.fennolor.fastscreen.tv.socket;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppListHolder {
    // JSON中的键名为"a"
    @SerializedName("a")
    List<AppEntry> apps;

    public List<AppEntry> getApps() {
        return apps;
    }

    public void setApps(List<AppEntry> apps) {
        this.apps = apps;
    }
}
