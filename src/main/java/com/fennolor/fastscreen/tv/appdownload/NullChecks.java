/*
 * Single helper reporting whether a reference is null.
 */
package com.fennolor.fastscreen.tv.appdownload;

public class NullChecks {

    public static boolean isNull(Object o) {
        return o == null;
    }

}
