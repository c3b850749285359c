/*
 * Keeps the update SDK's settings in a private SharedPreferences file and works out where
 * downloads go. Each setter writes one key with apply, so the write reaches disk asynchronously
 * while readers in the process see it at once. Getters supply defaults when a key is absent.
 * getDownloadPath is the shared source of the download folder for clearOlderApk here and for
 * CacheUtil.
 */
package com.evrebex.myou.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.evrebex.util.LogUtil;

import java.io.File;

/**
 * 更新SDK的设置
 */
public class PreferenceUtil {

    /**
     * Stored by constant name, so renaming a constant makes saved values fall back to Normal in
     * getUpgradeType.
     */
    public enum UpgradeType {
        Normal,
        CheckOnly,
        DownloadOnly,
        ForceUpgrade,
        SilenceDownload
    }

    private static final String PREFS = "myou_update";
    private static final String KEY_UPGRADE_TYPE = "upgradeType";
    private static final String KEY_DOWNLOAD_PATH = "downloadPath";
    private static final String KEY_CACHE_SIZE = "cacheSize";
    private static final String KEY_AUTO_INSTALL = "downloadAutoInstall";
    private static final String KEY_AUTO_POPUP = "updateAutoPopup";
    private static final String KEY_IGNORE_VERSION = "ignoreVersion";
    private static final String DEFAULT_DOWNLOAD_DIR = "myou_download";

    /**
     * Kept only in memory: it is lost when the process ends and must be set again, and
     * getDownloadPath consults it only on API 24 and later.
     */
    private static String sAndroidNDownloadPath;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setAndroidNDownloadPath(String path) {
        sAndroidNDownloadPath = path;
    }

    public static void setUpgradeType(Context context, UpgradeType type) {
        prefs(context).edit().putString(KEY_UPGRADE_TYPE, type.name()).apply();
    }

    public static UpgradeType getUpgradeType(Context context) {
        try {
            // An unknown stored name makes valueOf throw, and the catch turns that into Normal.
            return UpgradeType.valueOf(prefs(context).getString(KEY_UPGRADE_TYPE, UpgradeType.Normal.name()));
        } catch (IllegalArgumentException e) {
            return UpgradeType.Normal;
        }
    }

    public static void setDownloadPath(Context context, String path) {
        prefs(context).edit().putString(KEY_DOWNLOAD_PATH, path).apply();
    }

    /**
     * 下载目录: 设置的目录, 否则 Android N 起设置的目录, 否则应用的外部文件目录下的 myou_download.
     *
     * @return 以分隔符结尾的路径
     */
    public static String getDownloadPath(Context context) {
        String path = prefs(context).getString(KEY_DOWNLOAD_PATH, null);
        // An empty stored path counts as unset, the same as a missing one.
        if (TextUtils.isEmpty(path) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = sAndroidNDownloadPath;
        }
        if (TextUtils.isEmpty(path)) {
            File base = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null, for example when shared storage is unavailable,
            // so internal files storage is the fallback.
            path = new File(base != null ? base : context.getFilesDir(), DEFAULT_DOWNLOAD_DIR).getPath();
        }
        // Callers can append a file name directly: /data/x becomes /data/x/, while /data/x/ comes
        // back unchanged. The folder itself is not created here.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static void setCacheSize(Context context, long cacheSize) {
        prefs(context).edit().putLong(KEY_CACHE_SIZE, cacheSize).apply();
    }

    public static void setDownloadAutoInstall(Context context, boolean autoInstall) {
        prefs(context).edit().putBoolean(KEY_AUTO_INSTALL, autoInstall).apply();
    }

    public static void setUpdateAutoPopup(Context context, boolean autoPopup) {
        prefs(context).edit().putBoolean(KEY_AUTO_POPUP, autoPopup).apply();
    }

    public static void setIgnoreVersion(Context context, int versionCode) {
        prefs(context).edit().putInt(KEY_IGNORE_VERSION, versionCode).apply();
    }

    public static int getIgnoreVersion(Context context) {
        // -1 when no version has been ignored yet.
        return prefs(context).getInt(KEY_IGNORE_VERSION, -1);
    }

    /**
     * 删除下载目录中该应用版本号不高于 versionCode 的安装包
     */
    public static void clearOlderApk(Context context, String packageName, String versionCode) {
        File[] files = new File(getDownloadPath(context)).listFiles();
        // A missing folder gives a null listing, and a version with non-digit characters skips the
        // cleanup.
        if (files == null || !TextUtils.isDigitsOnly(versionCode)) {
            return;
        }
        long current = Long.parseLong(versionCode);
        for (File file : files) {
            try {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                // Example with versionCode 120: an archive of the same package at 118 or 120 is
                // deleted and one at 121 is kept; files of other packages, and files that do not
                // parse as an archive, stay.
                if (info != null && packageName.equals(info.packageName) && info.versionCode <= current) {
                    LogUtil.d("delete older apk " + file.getPath());
                    file.delete();
                }
            } catch (Exception e) {
                LogUtil.e("cannot read apk " + file.getPath());
            }
        }
    }

    static void clear(Context context) {
        // Drops every key in this file; the in-memory sAndroidNDownloadPath is left untouched.
        prefs(context).edit().clear().apply();
    }
}
