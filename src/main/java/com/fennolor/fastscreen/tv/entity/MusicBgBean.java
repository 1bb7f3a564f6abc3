/*
 * A Gson model of the poster answer, whose poster_info list holds PosterInfo items. The list stays
 * null when the answer has no poster_info field.
 */
package com.fennolor.fastscreen.tv.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：海报包 api/getPosterInfo.json 的返回
 */
public class MusicBgBean {
    @SerializedName("poster_info")
    private List<PosterInfo> posterInfo;

    public List<PosterInfo> getPosterInfo() {
        return posterInfo;
    }
}
