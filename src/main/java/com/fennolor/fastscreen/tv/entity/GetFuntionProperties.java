package com.fennolor.fastscreen.tv.entity;

/**
 * 描述：获取配置的集合
 * api接口地址：api/getFuntionProperties.json?
 */
public class GetFuntionProperties {
    /** The backend server, the same as ScanInfo.host until the best server is picked. */
    public static String host = ScanInfo.host;


    /**
     * This ends with "?" so the query parameters follow it directly.
     */
    public static final String getFuntionProperties = "api/getFuntionProperties.json?";

    /**
     * The strings are property names compared against the server's configuration list.
     */
    public class name {
        //是否显示广告图
        public static final String IS_SHOW_EQI_AD_BANNER = "is_show_eqi_ad_banner";
        //是否能增加收藏功能
        public static final String IS_COLLET_PICTURE = "is_collet_picture";
    }
}
