package com.fennolor.fastscreen.tv.entity;

/**
 * 描述：获取音乐的信息 api接口：api/getMusicInfo.json?
 */
public class GetMusicInfo {
    /** The backend server, the same as ScanInfo.host until the best server is picked. */
    public static String host = ScanInfo.host;


    /**
     * These use the same query keys as GetPosterInfo. The strings are sent as is, so keep their
     * exact spelling.
     */
    public static final String getMusicInfo = "api/getMusicInfo.json?";

    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_POSTER_TYPE = "poster_type";
    public static final String KEY_TV_PLATFORM = "tv_platform";
    public static final String KEY_TV_TYPE = "tv_tpye";
    public static final String KEY_TV_CLIENT = "tv_client";

}
