/*
 * Counts a collection's elements and treats null as empty, so size(null) is 0.
 */
package com.fennolor.fastscreen.tv.appdownload;

import java.util.Collection;

public class CollectionUtils {

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
