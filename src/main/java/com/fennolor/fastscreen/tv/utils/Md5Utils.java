/*
 * Gives the MD5 of a text through the xUtils MD5 helper, for ids and signatures.
 */
package com.fennolor.fastscreen.tv.utils;

import org.xutils.common.util.MD5;

public class Md5Utils {
    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String md5(String text) {
        return MD5.md5(text);
    }
}
