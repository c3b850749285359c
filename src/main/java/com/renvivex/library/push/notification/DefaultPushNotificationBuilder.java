/*
 * Renders a NotificationModel as an Android Notification. Text fields go straight onto a
 * Notification.Builder, numeric fields are range-checked with platform defaults as fallbacks, and
 * the style number picks a big-text, inbox or big-picture layout. Images given as http(s) URLs are
 * fetched through NetworkUtils while buildNotification runs. getNotification then attaches the
 * fixed "RenvivexPush" channel before building, so on Android O and later every notification from
 * this class shares that channel.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.renvivex.library.push.PushConfiguration;
import com.renvivex.library.push.common.NetworkUtils;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.core.RenvivexPushCore;
import com.renvivex.library.push.model.NotificationModel;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a NotificationModel onto a platform Notification on the "RenvivexPush" channel.
 */
public class DefaultPushNotificationBuilder implements PushNotificationBuilder {

    @Override
    public Notification buildNotification(NotificationModel model) {
        // Returns null when the alert is empty, and callers have to treat that as no notification.
        PushLog.i("buildNotification: " + model.toString());
        String alert = model.getAlert();
        if (TextUtils.isEmpty(alert)) {
            return null;
        }
        String title = model.getTitle();
        Notification.Builder builder = new Notification.Builder(RenvivexPushCore.getApplicationContext());
        builder.setContentTitle(title).setContentText(alert).setTicker(alert);
        builder.setShowWhen(true);

        // buildContentView returns null here, so the standard title and text layout is kept; an
        // override that returns a RemoteViews replaces it.
        RemoteViews contentView = buildContentView(alert, title);
        if (null != contentView) {
            builder.setContent(contentView);
        }

        setStyle(builder, model);

        String largeIconUrl = model.getLargeIcon();
        if (!TextUtils.isEmpty(largeIconUrl)) {
            if (largeIconUrl.startsWith("https://") || largeIconUrl.startsWith("http://")) {
                builder.setLargeIcon(NetworkUtils.getBitmap(largeIconUrl));
            }
        }

        String category = model.getCategory();
        if (!TextUtils.isEmpty(category) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(category);
        }

        int priorityInt = model.getPriority();
        // For example, priority 5 or -3 becomes PRIORITY_DEFAULT (0), and the 0 of an unset model
        // is already the default.
        if (priorityInt < Notification.PRIORITY_MIN || priorityInt > Notification.PRIORITY_MAX) {
            priorityInt = Notification.PRIORITY_DEFAULT;
        }
        builder.setPriority(priorityInt);

        int alertType = model.getAlertType();
        // Valid masks combine DEFAULT_SOUND (1), DEFAULT_VIBRATE (2) and DEFAULT_LIGHTS (4),
        // giving 1..7. Zero from an unset model and any negative value become DEFAULT_ALL, meaning
        // sound, vibration and lights.
        if (alertType <= 0 || alertType > 7) {
            alertType = Notification.DEFAULT_ALL;
        }
        builder.setDefaults(alertType);

        return getNotification(builder);
    }

    /**
     * The configured channel name is used only while the "RenvivexPush" channel does not exist
     * yet, because NotificationBuilderCompat leaves an existing channel untouched; a later name
     * change does not rename it.
     */
    Notification getNotification(Notification.Builder builder) {
        String channelName = TextUtils.isEmpty(PushConfiguration.getChannelName()) ?
                "Notification" : PushConfiguration.getChannelName();
        NotificationBuilderCompat.setChannelId(RenvivexPushCore.getApplicationContext(),
                builder, "RenvivexPush", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        return builder.build();
    }

    private void setStyle(Notification.Builder builder, NotificationModel model) {
        int style = model.getStyle();
        // Each style is applied only when its matching field is non-empty, so style 1 with no big
        // text leaves the builder unstyled.
        if (style < 0 || style > 3) {
            return;
        }

        String bigText = model.getBigText();
        if (style == 1 && !TextUtils.isEmpty(bigText)) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(bigText);
            builder.setStyle(bigTextStyle);
        }

        String inbox = model.getInbox();
        if (style == 2 && !TextUtils.isEmpty(inbox)) {
            //使用TreeMap让所有字段要按照a~z的顺序排列
            TreeMap<String, String> sortedMap = new TreeMap<String, String>();
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            try {
                // Keys sort as strings, so {"2":"b","10":"a"} adds "a" and then "b". If parsing
                // fails, the stack trace is printed and the empty inbox style is still set.
                JSONObject inboxJson = new JSONObject(inbox);
                Iterator<String> keys = inboxJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = inboxJson.optString(key);
                    sortedMap.put(key, value);
                }
                for (String line : sortedMap.values()) {
                    inboxStyle.addLine(line);
                }
                // The count is the number of JSON keys, which equals the number of lines added.
                inboxStyle.setSummaryText(" + " + inboxJson.length() + " new messages");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            builder.setStyle(inboxStyle);
        }

        String bigPicPath = model.getBigPicPath();
        if (style == 3 && !TextUtils.isEmpty(bigPicPath)) {
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
            // Any value that is not an http(s) URL is read as a local file path, and a file that
            // cannot be decoded gives a null bitmap.
            if (bigPicPath.startsWith("https://") || bigPicPath.startsWith("http://")) {
                bigPictureStyle.bigPicture(NetworkUtils.getBitmap(bigPicPath));
            } else {
                bigPictureStyle.bigPicture(BitmapFactory.decodeFile(bigPicPath));
            }
            builder.setStyle(bigPictureStyle);
        }
    }

    RemoteViews buildContentView(String content, String title) {
        return null;
    }
}
