/*
 * Holds one poster record that Gson parses from JSON, mapping poster_id, poster_url,
 * poster_versions and switch_time to camelCase fields.
 */
package com.fennolor.fastscreen.tv.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 描述：海报的普通参数
 */
public class PosterInfo {
    /**
     * 海报 id
     */
    @SerializedName("poster_id")
    private String posterId;
    /**
     * 海报 url
     */
    @SerializedName("poster_url")
    private String posterUrl;
    /**
     * 海报版本号
     */
    @SerializedName("poster_versions")
    private String posterVersions;
    /**
     * 停留时间
     */
    @SerializedName("switch_time")
    private String switchTime;

    public void setPosterId(String posterId) {
        this.posterId = posterId;
    }

    public String getPosterId() {
        return posterId;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    /**
     * The version is kept as a String, so any ordering or comparison of versions is left to
     * callers.
     */
    public void setPosterVersions(String posterVersions) {
        this.posterVersions = posterVersions;
    }

    public String getPosterVersions() {
        return posterVersions;
    }

    /**
     * switch_time stays text here; this class does no conversion to a number or a time unit.
     */
    public void setSwitchTime(String switchTime) {
        this.switchTime = switchTime;
    }

    public String getSwitchTime() {
        return switchTime;
    }
}
