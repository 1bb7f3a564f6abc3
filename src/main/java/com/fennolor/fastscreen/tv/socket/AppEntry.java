/*
 * Gson model for one app entry, keyed "pkg_name" and "b" in JSON; RemoteControlServer reads b as
 * an icon file name and writes it back as hex PNG.
 */
package com.fennolor.fastscreen.tv.socket;

import com.google.gson.annotations.SerializedName;

public class AppEntry {
    @SerializedName("pkg_name")
    private String packageName;

    // JSON中的键名为"b"
    @SerializedName("b")
    private String icon;

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
