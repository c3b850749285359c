/*
 * Reads the manifest meta-data and package info through the PackageManager, logging lookup
 * failures and answering null, 0 or "" instead of throwing.
 */
package com.renvivex.fridayreport.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's key (manifest meta-data FRIDAY_APPKEY, when no key was set) and version.
 */
public class AppUtil {

    private static final String META_APP_KEY = "FRIDAY_APPKEY";

    private AppUtil() {
    }

    public static String getAppKey(Context context) {
        // A null context, absent meta-data or absent key all give null.
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(META_APP_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getAppKey", e);
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Never null: "" for a failed lookup or a missing versionName.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks only for basic fields, which is enough for versionCode and versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getPackageInfo", e);
            return null;
        }
    }
}
