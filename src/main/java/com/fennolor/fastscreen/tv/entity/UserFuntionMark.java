/*
 * A plain bean of eight string fields describing one mark of what a user cast. Each field has a
 * bare getter and setter with no checks, and any field left unset stays null.
 */
package com.fennolor.fastscreen.tv.entity;

/**
 * 描述：提交到 api/addUserFuntionMark.json 的用户标记，参数见 MarkUriInfo
 */
public class UserFuntionMark {
    private String media_type;
    private String media_name;
    private String media_url;
    /**
     * Kept as a string, so the caller turns the size into text before setting it.
     */
    private String media_size;
    private String device_type;
    /**
     * Identifies the TV that sends the mark, as set by the caller.
     */
    private String device_id;
    /**
     * The app's version name at the time of the mark.
     */
    private String app_version;
    private String media_source;

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public String getMedia_size() {
        return media_size;
    }

    public void setMedia_size(String media_size) {
        this.media_size = media_size;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getMedia_source() {
        return media_source;
    }

    public void setMedia_source(String media_source) {
        this.media_source = media_source;
    }
}
