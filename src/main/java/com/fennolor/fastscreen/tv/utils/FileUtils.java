/*
 * File helpers used by the download and update code. unZip writes each entry of an archive under a
 * folder, clearFiles empties a folder and then makes sure it exists, and moveFile moves a folder's
 * contents into another folder, one level at a time. The paths these methods build are plain
 * string joins, so a destination folder must end with a separator.
 */
package com.fennolor.fastscreen.tv.utils;

import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具：解压、清空文件夹、移动文件夹内容
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 把压缩包解压到 outPath（以分隔符结尾）下
     *
     * @return 是否全部解压成功
     */
    public static boolean unZip(String zipPath, String outPath) {
        // The ZipFile is closed when the loop ends or when an error escapes it.
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buf = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Joins the strings as they are. outPath "/data/x/" and entry "a/b.txt" give
                // "/data/x/a/b.txt".
                File target = new File(outPath + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Makes the parent folders here because an archive need not list them as separate
                // directory entries, or may list them after the files.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            }
            // Returns true only when every entry is written. Any IOException stops the loop and
            // returns false, and the files written so far stay on disk.
            return true;
        } catch (IOException e) {
            KLog.d(TAG, e);
            return false;
        }
    }

    /**
     * 删除文件夹下所有文件，文件夹不存在时建立它
     */
    public static void clearFiles(String path) {
        com.fennolor.fastscreen.tv.appdownload.FileUtils.deleteFile(path);
        // Creates the folder again, so callers can write into it right after this call.
        new File(path).mkdirs();
    }

    /**
     * 把文件夹 src 下所有内容移到 destPath（以分隔符结尾）下
     */
    public static void moveFile(File src, String destPath) {
        // The list is null when src is not a folder or cannot be read, and then nothing moves.
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        new File(destPath).mkdirs();
        for (File file : files) {
            File target = new File(destPath + file.getName());
            if (file.isDirectory()) {
                // Recurses into a subfolder first, then deletes it once its contents have moved.
                // If something stayed behind, the delete quietly fails.
                moveFile(file, target.getPath() + File.separator);
                file.delete();
            } else if (!file.renameTo(target)) {
                // A file that cannot be renamed, for example across file systems, stays where it
                // is and is only logged.
                KLog.d(TAG, "move failed: " + file);
            }
        }
    }
}
