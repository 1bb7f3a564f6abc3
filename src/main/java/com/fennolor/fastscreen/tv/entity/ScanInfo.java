package com.fennolor.fastscreen.tv.entity;

import com.frame.H;

/**
 * 描述：用于获取扫描二维码的信息
 */
public class ScanInfo {

    /**
     * Unlike the other members, this is not final, so it can be reassigned at runtime. It ends
     * with "/" and the endpoint paths below do not start with one. Joining host with
     * getAppDownloadURL therefore gives a full request path without a double slash. It starts as
     * the first server of the setting App hands to H, until the server pick sets the best one.
     */
    public static String host = H.getIps().get(0);

    //微信公众号二维码的地址
    public static final String getWeChatServiceIcon = "api/getWeChatServiceIcon.json?";
    //app软件的地址
    public static final String getAppDownloadURL = "api/getAppDownloadURL.json?";
    //应用名称
    public static final String app_name = "极速投屏";
    //应用包名
    public static final String app_package_name = "com.fennolor.fastscreen.tv";
    //app平台类型名称
    public static final String app_type_name = "AndroidPhone";
    //服务号名称，即为TV的英文名称
    public static final String wechat_service_name = "=fastcast_tv";
    //应用名
    public static final String KEY_APP_NAME = "app_name";
    //应用包名
    public static final String KEY_APP_PACKAGE_NAME = "app_package_name";
    //app平台类型名称
    public static final String KEY_APP_TYPE_NAME = "app_type_name";
    //服务号名称，即为TV的英文名称(只有微信需要填)
    public static final String KEY_WECHAT_SERVICE_NAME = "wechat_service_name";
    //版本号，建议只传递 版本号
    public static final String KEY_APP_VERSION = "app_version";
}
