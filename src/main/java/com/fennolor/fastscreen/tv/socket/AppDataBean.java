/*
 * Wraps the list of AppData entries under a field named data, as at the top level of the JSON. The
 * list is null until it is set.
 */
package com.fennolor.fastscreen.tv.socket;

import java.util.List;

/**
 * 遥控端应用列表：appdata/data.json 的内容，也是 TR_KEY_GET_APP 的应答
 */
public class AppDataBean {

    private List<AppData> data;

    public List<AppData> getData() {
        return data;
    }

    public void setData(List<AppData> data) {
        this.data = data;
    }
}
