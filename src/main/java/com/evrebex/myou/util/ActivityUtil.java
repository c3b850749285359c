/*
 * Hands an apk file to the system installer through an ACTION_VIEW intent with the package-archive
 * MIME type.
 */
package com.evrebex.myou.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ActivityUtil {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * The app's FileProvider, which shares files with other apps (the installer here).
     */
    private static final String FILE_PROVIDER_SUFFIX = ".WebViewFileProvider";

    /**
     * 启动系统安装程序安装 apk
     */
    public static void startActivity(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From API 24 a file URI passed to another app throws FileUriExposedException, so a
        // FileProvider content URI with a read grant is used instead; the authority, package name
        // plus suffix, must match a provider in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_TYPE);
        context.startActivity(intent);
    }
}
