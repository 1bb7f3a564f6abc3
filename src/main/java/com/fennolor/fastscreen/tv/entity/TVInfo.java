/*
 * A plain holder of the TV's details, filled through setters and read through getters with no
 * checks, so any field is null until it is set. FloatService reads the friendly name and the
 * version name to show them on screen.
 */
package com.fennolor.fastscreen.tv.entity;

/**
 * The TV as the app shows and reports it.
 */
public class TVInfo {
    /**
     * The name shown to users as the TV's own, for example in the floating window.
     */
    private String friendlyName;
    /**
     * The app's version name as shown in the floating window.
     */
    private String currentVersionName;
    /** The store or platform the app was released for, such as "XiaoMi App Store". */
    private String tvPlatform;
    /** The client (channel) name the backend knows the app by. */
    private String tvClient;
    /**
     * The device's brand and model, as set by the caller.
     */
    private String brand;
    private String model;

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public void setCurrentVersionName(String currentVersionName) {
        this.currentVersionName = currentVersionName;
    }

    public String getTvPlatform() {
        return tvPlatform;
    }

    public void setTvPlatform(String tvPlatform) {
        this.tvPlatform = tvPlatform;
    }

    public String getTvClient() {
        return tvClient;
    }

    public void setTvClient(String tvClient) {
        this.tvClient = tvClient;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
