/*
 * Checks the receiver's OTA broadcasts. A download broadcast should post a notification whose tap
 * opens the installer for the file named by the update's full MD5. An install broadcast whose path
 * leaves the download folder should start nothing. broadcast restricts each intent to the app's
 * package and idles the main looper, so the receiver has run before the asserts.
 */
package com.evrebex.myou.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrebex.myou.R;
import com.evrebex.myou.update.model.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MengyouReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        // setPackage makes the broadcast explicit to this app's own package.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readyToInstallNotificationInstallsOnlyFromTheDownloadDirectory() throws Exception {
        UpdateTestSupport.setUpHost(app);
        // The installer URI must end with fullFileMd5, so that field sets the expected file name.
        Update update = new Update(null);
        update.hasUpdate = true;
        update.fullFileMd5 = "5f0c2b0e51e4d4b5a5a4d2f4c7b1e9a0";
        // as UpgradeHelper's onReadyInstall sends it
        broadcast(new Intent(MengyouReceiver.ACTION_BROADCAST_OTA_DOWNLOAD).putExtra("update", update));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 333 is the id the notification is expected under; its channel myCI must also exist.
        Notification notification = shadowOf(manager).getNotification(333);
        assertEquals("myCI", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("myCI"));
        assertEquals(R.layout.mengyou_download_notification, notification.contentView.getLayoutId());

        // tapping it
        notification.contentIntent.send();
        // Sending the PendingIntent only queues it; idling runs it so the started activity gets
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content://com.renvivex.cc.WebViewFileProvider/external_files/myou_download/" + update.fullFileMd5,
                installer.getData().toString());

        // A path that climbs out of the download folder with ../ must not reach the installer.
        broadcast(new Intent(MengyouReceiver.ACTION_BROADCAST_OTA_INSTALL).putExtra(MengyouReceiver.KEY_APK_FILE_PATH,
                PreferenceUtil.getDownloadPath(app) + "../other.apk"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
