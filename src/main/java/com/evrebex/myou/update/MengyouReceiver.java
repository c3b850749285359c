/*
 * Handles two broadcasts for an over-the-air update: a download broadcast carrying an Update posts
 * a notification, and tapping that notification sends the install broadcast back to this same
 * receiver. The install path takes the apk path from the intent, checks that it still lies inside
 * the download directory, then hands the file to ActivityUtil.startActivity. Both paths catch and
 * log any exception, so a missing or malformed extra only produces a log line.
 */
package com.evrebex.myou.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.evrebex.myou.R;
import com.evrebex.myou.update.model.Update;
import com.evrebex.myou.util.ActivityUtil;
import com.evrebex.myou.util.NotificationChannelHelper;

import java.io.File;
import java.io.IOException;

public class MengyouReceiver extends BroadcastReceiver {
    private static final String TAG = "CareOTAReceiver";
    public static final String ACTION_BROADCAST_OTA_DOWNLOAD = "action.broadcast.myota.download";
    public static final String ACTION_BROADCAST_OTA_INSTALL = "action.broadcast.myota.install";
    public static final String KEY_APK_FILE_PATH = "apkFilePath";
    /**
     * Serves as both the PendingIntent request code and the notification id, so each new download
     * notification replaces the previous one along with its pending intent.
     */
    private final int NOTICE_ID = 333;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_BROADCAST_OTA_DOWNLOAD.equals(action)) {
            try {
                // The literal matches Update.KEY; the object is rebuilt from the parcel through
                // Update.CREATOR.
                Update update = intent.getParcelableExtra("update");
                setOTADownloadNotification(context,update);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        } else if (ACTION_BROADCAST_OTA_INSTALL.equals(action)) {
            try {
                String apkFilePath = intent.getStringExtra(KEY_APK_FILE_PATH);
                // A missing extra makes new File throw NullPointerException, which the catch below
                // logs.
                File apkFile = new File(apkFilePath);
                // Refuses any path that resolves outside the download directory, such as one
                // containing ".." segments.
                if (!isInDownloadDir(context, apkFile)) {
                    Log.e(TAG, "apk file is outside the download directory: " + apkFilePath);
                    return;
                }
                ActivityUtil.startActivity(context,apkFile);
            } catch (Exception e) {
                Log.e(TAG,e.toString());
            }

        }
    }
    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The added trailing
     * separator stops a sibling directory with a longer name from passing: with base /data/dl, the
     * file /data/dl2/a.apk matches a plain prefix test but fails against /data/dl/. Canonicalising
     * can throw IOException, which onReceive catches.
     */
    private static boolean isInDownloadDir(Context context, File file) throws IOException {
        String basePath = new File(PreferenceUtil.getDownloadPath(context)).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private void setOTADownloadNotification(Context context,Update update){
        NotificationCompat.Builder builder = NotificationChannelHelper.getMYChanelNotificationCompatBuilder(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.mengyou_download_notification);
        builder.setContent(remoteViews);
        builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
        Notification notification = builder.build();
        // Edits the built notification's custom view so it shows the install prompt instead of the
        // title and progress bar.
        notification.contentView.setViewVisibility(R.id.mengyou_install_textView, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.mengyou_notification_title,View.GONE);
        notification.contentView.setViewVisibility(R.id.mengyou_progress_bar,View.GONE);
        // Tapping the notification broadcasts the install action with the downloaded apk path
        // to this receiver
        Intent notificationIntent = new Intent(ACTION_BROADCAST_OTA_INSTALL).setClass(context, MengyouReceiver.class);
        // The apk path is the download path followed directly by the update's full-file MD5 as the
        // file name; no separator is inserted here.
        notificationIntent.putExtra(KEY_APK_FILE_PATH, PreferenceUtil.getDownloadPath(context) + update.fullFileMd5);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code, so the new
        // apk path extra takes effect.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,NOTICE_ID,notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;
        // Removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTICE_ID,notification);
    }
}
