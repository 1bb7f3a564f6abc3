/*
 * Hashes a string through the xUtils MD5 helper.
 */
package com.apps.airplay.utils;

import org.xutils.common.util.MD5;

public class MD5Util {

    /** The MD5 of the string as lower-case hex. */
    public static String getStringMD5(String text) {
        return MD5.md5(text);
    }
}
