/*
 * Converts between JSON and objects with one shared Gson instance. A null or malformed input
 * becomes null instead of an exception.
 */
package com.fennolor.fastscreen.tv.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 与对象互转
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * @return 解析出的对象；json 为空或格式不对时为 null
     */
    public static <T> T toObj(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJsonStr(Object obj) {
        return GSON.toJson(obj);
    }
}
