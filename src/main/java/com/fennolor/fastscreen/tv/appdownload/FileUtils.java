/*
 * Deletes a file, or a directory tree depth first.
 */
package com.fennolor.fastscreen.tv.appdownload;

import java.io.File;

public class FileUtils {

    /**
     * 删除文件，或删除目录及其中所有文件
     *
     * @return 删除后该路径已不存在
     */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file, which ends the recursion. Children are deleted first
        // because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that is already gone also counts as success.
        return file.delete() || !file.exists();
    }
}
