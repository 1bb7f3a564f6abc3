package com.fennolor.fastscreen.tv.entity;

/**
 * 描述：提交地址信息 api接口
 */
public class MarkUriInfo {
    /** The backend server, the same as ScanInfo.host until the best server is picked. */
    public static String host = ScanInfo.host;


    /**
     * This ends with "?" so the KEY_ constants follow as query keys. media_size is in Kb and
     * is passed as text.
     */
    public static final String addUserFuntionMark = "api/addUserFuntionMark.json?";

    // 参数1类型 ，String ，提交媒体类型 ，（音频：audio ，视频：video ，图片：pic）
    public static final String KEY_MEDIA_TYPE = "media_type";

    //  参数2类型 ，String ， 媒体名称
    public static final String KEY_MEDIA_NAME = "media_name";

    // 参数3类型 ，String ， 媒体的URL
    public static final String KEY_MEDIA_URL = "media_url";

    // 参数4类型 ，String ，媒体的文件大小（Kb）
    public static final String KEY_MEDIA_SIZE = "media_size";

    // 参数5类型 ，String ，设备类型，普通参数
    public static final String KEY_DEVICE_TYPE = "device_type";

    // 参数6类型 ，String ，设备id，普通参数
    public static final String KEY_DEVICE_ID = "device_id";

    // 参数7类型 ，String ，app版本，普通参数
    public static final String KEY_APP_VERSION = "app_version";

    // （（如果是 app 收藏的就传 app名字）  例如：扫描二维码 ）
    public static final String KEY_MEDIA_SOURCE = "media_source";


}
