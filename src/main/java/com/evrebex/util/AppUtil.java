/*
 * Reads facts about the running app from PackageManager: manifest meta-data values, the version
 * code and the installed apk file. Failed lookups are logged and return null or 0 rather than
 * throwing.
 */
package com.evrebex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * 应用信息util类 <br>
 */
public class AppUtil {

    /**
     * Manifest 中应用 appkey 的 meta-data 名
     */
    public static final String META_APP_KEY = "MENGYOU_APPKEY";

    /**
     * Manifest 中监测 appkey 的 meta-data 名
     */
    public static final String META_MONITOR_APP_KEY = "MENGYOU_MONITOR_APPKEY";

    public static String getAppKey(Context context) {
        return getMetaData(context, META_APP_KEY);
    }

    public static String getMonitorAppKey(Context context) {
        return getMetaData(context, META_MONITOR_APP_KEY);
    }

    /**
     * Reads the application's meta-data Bundle and converts with String.valueOf, because a numeric
     * manifest value is stored as a number, not as text: 12345 comes back as the string 12345. A
     * missing Bundle, a missing name or any failure gives null.
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            LogUtil.e(ExceptionUtil.exceptionToStr(e));
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(ExceptionUtil.exceptionToStr(e));
        }
        return 0;
    }

    /**
     * 当前安装的apk文件
     *
     * @return apk文件, 找不到时返回 null
     */
    public static File getApkFile(Context context) {
        // sourceDir is the path of the installed base apk; the result is null when that path is
        // empty or is not a regular file.
        String sourceDir = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(sourceDir)) {
            return null;
        }
        File apk = new File(sourceDir);
        return apk.isFile() ? apk : null;
    }
}
