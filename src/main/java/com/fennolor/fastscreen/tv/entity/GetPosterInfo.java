package com.fennolor.fastscreen.tv.entity;

/**
 * 描述：获取海报的地址信息 api接口
 */
public class GetPosterInfo {
    /** The backend server, the same as ScanInfo.host until the best server is picked. */
    public static String host = ScanInfo.host;


    /**
     * This ends with "?" so the parameters below are appended as a query string. Key spellings
     * must stay exactly as written.
     */
    public static final String getPosterInfoUrl = "api/getPosterInfo.json?";

    //AndroidTV的参数传递
    /**
     * （极速投屏填写）
     */
    public static final String KEY_APP_NAME = "app_name";
    /**
     * AndroidTV（传递 AndroidTV）
     */
    public static final String KEY_POSTER_TYPE = "poster_type";
    /**
     * Android_TV（传递 Android_TV）
     */
    public static final String KEY_TV_PLATFORM = "tv_platform";

    /**
     * 测试：test，PRO版：official
     */
    public static final String KEY_TV_TYPE = "tv_tpye";
    /**
     * 1（传递 1）
     */
    public static final String KEY_TV_CLIENT = "tv_client";
}
