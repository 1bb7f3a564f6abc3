/*
 * A Gson model of the background-music answer. It holds a music_info list whose items each carry a
 * download URL and a version string, and it has getters only.
 */
package com.fennolor.fastscreen.tv.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：背景音乐包 api/getMusicInfo.json 的返回
 */
public class BGMBean {
    /**
     * Stays null when the answer has no music_info field, because Gson leaves absent fields unset.
     */
    @SerializedName("music_info")
    private List<MusicInfo> musicInfo;

    public List<MusicInfo> getMusicInfo() {
        return musicInfo;
    }

    public static class MusicInfo {
        @SerializedName("music_url")
        private String musicUrl;
        @SerializedName("music_versions")
        private String musicVersions;

        public String getMusicUrl() {
            return musicUrl;
        }

        public String getMusicVersions() {
            return musicVersions;
        }
    }
}
