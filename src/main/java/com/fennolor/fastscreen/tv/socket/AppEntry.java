package com.fennolor.fastscreen.tv.socket;

import com.google.gson.annotations.SerializedName;

public class AppEntry {
    @SerializedName("pkg_name")
    private String packageName;

    // JSON中的键名为"b"
    @SerializedName("b")
    private String appName;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
