/*
 * Serializable reply carrying a code, a type and a data string, plus either one AppInfo or an
 * AppListCallback depending on the constructor used. The fields are private and have no accessors.
 */
package com.fennolor.fastscreen.tv.socket;

import java.io.Serializable;

public class ResponseMessage implements Serializable {

    private int code;

    private String data;

    private String type;

    private AppInfo appInfo;

    private AppListCallback appList;

    public ResponseMessage(int code, String type, String data){
        this.code = code;
        this.type = type;
        this.data = data;
    }

    public ResponseMessage(int code, AppInfo appInfo, String type, String data){
        this.code = code;
        this.appInfo = appInfo;
        this.type = type;
        this.data = data;
    }

    public ResponseMessage(int code, AppListCallback appList, String type, String data){
        this.code = code;
        this.appList =appList;
        this.type = type;
        this.data = data;
    }
}
