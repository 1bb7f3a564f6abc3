package com.fennolor.fastscreen.tv.eventbusevent;

/**
 * 事件枚举
 */
public class EventMessage {
    /**
     * 新的图片
     */
    public static final int NEW_IMAGE = 1;
    /**
     * 切换为 lite 图片
     */
    public static final int SWITH_LITE_IMAGE = 2;

    /**
     * 切换为 high 图片
     */
    public static final int SWITH_HIGH_IMAGE = 3;

}
