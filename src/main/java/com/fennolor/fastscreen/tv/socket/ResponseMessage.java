package com.fennolor.fastscreen.tv.socket;

import java.io.Serializable;

public class ResponseMessage implements Serializable {

    private String data;

    private String type;

    private AppInfo appInfo;

    private AppListCallback appList;

    public ResponseMessage(int code, String type, String data){
        this.type = type;
        this.data = data;
    }

    public ResponseMessage(int code, AppInfo appInfo, String type, String data){
        this.appInfo = appInfo;
        this.type = type;
        this.data = data;
    }

    public ResponseMessage(int code, AppListCallback appList, String type, String data){
        this.appList =appList;
        this.type = type;
        this.data = data;
    }
}
