/*
 * Helpers for formatting byte counts, measuring and emptying directory trees recursively, creating
 * nested directories and reading free space on a volume. The recursive walkers stop early when a
 * path is null or cannot be listed.
 */
package com.evrebex.util;

import android.os.Build;
import android.os.StatFs;

import java.io.File;

/**
 * 文件操作util类 <br>
 */
public class FileUtil {

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // The exponent picks the unit prefix: 1536 bytes with si false gives unit 1024, exp 1,
        // prefix "Ki" and the text "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Index exp - 1 stays within the six letters because even Long.MAX_VALUE has exponent 6 in
        // either base.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * 获取文件夹大小
     *
     * @param fl 传入的文件夹
     * @return 文件夹总大小
     */
    public static long folderSize(File fl) {
        if(fl==null){
            return -1;
        }
        File[] fs = fl.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, which is
        // reported as -1.
        if(fs==null){
            return -1;
        }
        long total = 0;
        for (File f : fs) {
            if (f.isFile()) {
                total += f.length();
            } else {
                // A negative result from an unreadable subfolder is clamped to 0 so it does not
                // reduce the total.
                total += Math.max(folderSize(f), 0);
            }
        }

        return total;
    }

    /**
     * 清空指定文件夹
     *
     * @param folderPath
     */
    public static void clearFolder(File folderPath) {
        if(folderPath==null){
            return;
        }
        File[] fs = folderPath.listFiles();
        if(fs==null){
            return;
        }
        // Only files are deleted; subdirectories are emptied but left in place, and failed
        // deletions are ignored.
        for (File f : fs) {
            if (f.isFile()) {
                f.delete();
            } else {
                clearFolder(f);
            }
        }
    }

    /**
     * 递归建立文件夹
     *
     * @param file 自第一层文件夹至最深层目录
     *
     * @return 文件夹是否建立成功
     */
    public static boolean mkDir(File file){
        // Recursion climbs to the nearest existing ancestor, then creates each missing level on
        // the way back down; any failing mkdir makes the whole call false.
        if(file.getParentFile().exists()){
            return file.mkdir();
        }else{
            return mkDir(file.getParentFile()) && file.mkdir();
        }
    }

    public static long getAvailableSpace(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = 0;
        long availableBlocks = 0;
        // The long getters exist only from API 18; older releases fall back to the int versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }
}
