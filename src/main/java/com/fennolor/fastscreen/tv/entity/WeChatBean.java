/*
 * Holds the icon URL field under the answer's own key name and exposes it through a camel-case
 * getter. The field stays null when the answer lacks it.
 */
package com.fennolor.fastscreen.tv.entity;

/**
 * The backend's answer to api/getWeChatServiceIcon.json: where the WeChat service's QR icon is.
 */
public class WeChatBean {
    private String wechat_service_icon_url;

    public String getWechatServiceIconUrl() {
        return wechat_service_icon_url;
    }
}
