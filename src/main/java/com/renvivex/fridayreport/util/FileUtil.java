package com.renvivex.fridayreport.util;

import java.io.File;

/**
 * Sizes and ages of the cache files.
 */
public class FileUtil {

    private FileUtil() {
    }

    /** Bytes of the files directly in folder; 0 for a missing folder. */
    public static long getCurrentFolderSize(File folder) {
        long size = 0;
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /**
     * The oldest (or newest) file in folder by modification time, then by name; null when there is
     * none.
     */
    public static File getTimeSortedFile(File folder, boolean oldest) {
        File found = null;
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            if (found == null) {
                found = file;
                continue;
            }
            int order = Long.compare(file.lastModified(), found.lastModified());
            if (order == 0) {
                order = file.getName().compareTo(found.getName());
            }
            if (oldest ? order < 0 : order > 0) {
                found = file;
            }
        }
        return found;
    }
}
