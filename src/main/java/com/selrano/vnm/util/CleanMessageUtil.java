/*
 * Reports and empties the app's cache. getTotalCacheSize adds up file lengths under the internal
 * cache directory, and also under the external cache directory when external storage is mounted,
 * then formats the byte count. clearAllCache walks the same two directories and deletes their
 * contents but keeps the directories themselves.
 */
package com.selrano.vnm.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部与外部缓存目录）的大小与清除
 */
public class CleanMessageUtil {

    public static String getTotalCacheSize(Context context) {
        // A missing directory adds nothing: getFolderSize returns 0 for null, and File.length is 0
        // for a path where nothing exists.
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteChildren(context.getExternalCacheDir());
        }
    }

    /**
     * Works depth first: a directory's children are deleted before the directory's own delete
     * call, because File.delete does not remove a non-empty directory. The dir passed in is never
     * deleted itself.
     */
    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteChildren(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) return 0;
        File[] children = file.listFiles();
        // Plain files end the recursion here, since listFiles gives null for anything that is not
        // a directory.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    // 0 字节时为 "0K"
    private static String getFormatSize(long size) {
        if (size == 0) return "0K";
        // Units step by 1024. For example, 1536 bytes gives "1.50KB", and 1048576 bytes makes kb
        // exactly 1024, so it moves on to "1.00MB". Locale.US keeps the decimal separator a dot.
        double kb = size / 1024.0;
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.2fMB", mb);
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }
}
