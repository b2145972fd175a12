package com.netease.nim.demo.News.Utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/** Size of the file cache and its clearing (settings page). */
public class FileCacheUtils {

    /** Total bytes of the files under file. */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] list = file.listFiles();
        // listFiles is null for a plain file or an unreadable or missing folder; a plain file
        // counts its own length.
        if (list == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : list) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /** Bytes as text: B, KB, MB, GB or TB with two decimals. */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Example: 1536 becomes 1.5 and prints "1.50KB"; 500 prints "500B"; values never go past
        // TB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        if (i == 0) {
            return (long) size + units[0];
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /** Deletes the app's internal cache and the files under each of the given folders. */
    public static void cleanApplicationData(Context context, String... filepath) {
        deleteFilesIn(context.getCacheDir());
        if (filepath != null) {
            for (String path : filepath) {
                deleteFilesIn(new File(path));
            }
        }
    }

    private static void deleteFilesIn(File dir) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                // Children first, since File.delete fails on a folder that isn't empty; the given
                // top folders themselves are kept.
                deleteFilesIn(f);
            }
            f.delete();
        }
    }
}
