/*
 * Looks up a resource id by reflection on a package's generated R class.
 */
package com.frame.update.utils;

/**
 * Reads a resource id from the R class of a package, by type and name; 0 when there is none.
 */
public class GetResourseId {
    public static int getResourseIdByName(String packageName, String className, String name) {
        try {
            // Package "p", type "layout" and name "main" read the static int p.R$layout.main.
            // getInt(null) works because the field is static.
            return Class.forName(packageName + ".R$" + className).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
