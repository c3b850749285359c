/*
 * Removes downloaded files from the folder given by PreferenceUtil.getDownloadPath; clearAll also
 * wipes the update settings stored by PreferenceUtil.
 */
package com.evrebex.myou.update;

import android.content.Context;

import com.evrebex.util.FileUtil;

import java.io.File;

/**
 * 下载缓存的清理
 */
public class CacheUtil {

    /**
     * 删除下载目录中的文件
     */
    public static void clear(Context context) {
        FileUtil.clearFolder(new File(PreferenceUtil.getDownloadPath(context)));
    }

    /**
     * 删除下载目录中的文件和保存的更新设置
     */
    public static void clearAll(Context context) {
        clear(context);
        PreferenceUtil.clear(context);
    }
}
