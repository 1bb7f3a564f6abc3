package com.fennolor.fastscreen.tv.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 描述：微信服务号图标 api/getWeChatServiceIcon.json 的返回
 */
public class WeChatBean {
    @SerializedName("wechat_service_icon_url")
    private String wechatServiceIconUrl;

    public String getWechatServiceIconUrl() {
        return wechatServiceIconUrl;
    }
}
