/*
 * Serializable holder of app details in public fields; the code shown fills only name, package,
 * version and file path, leaving the rest null or zero.
 */
package com.fennolor.fastscreen.tv.socket;

import java.io.Serializable;

public class AppInfo implements Serializable {

    public String packageName;

    public String appName;

    public String versionName;

    public String filePath;

    public String localUri;

    public String name;

    public int versionCode;

    public String url;

    public String iconUrl;

    public long downloadId;

    public String fileAbsPath;

    public AppInfo(){}

    public AppInfo(String packageName){
        this.packageName = packageName;
    }

}
