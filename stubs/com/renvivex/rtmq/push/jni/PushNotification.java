/* Stand-in for the rtmq native SDK's PushNotification (not served): a notification to show. */
package com.renvivex.rtmq.push.jni;

/**
 * Notification fields; NativePush.deliver sets only title, alert, extras and metaMessage.
 */
public class PushNotification {
    public String title;
    public String alert;
    public String inbox;
    public String intent;
    public String extras;
    public String bigText;
    public String category;
    public String largeIcon;
    public String bigPicPath;
    public int style;
    public int priority;
    public int alertType;
    public int builderId;
    public MetaMessage metaMessage;

    @Override
    public String toString() {
        return "PushNotification{msgId=" + metaMessage.msgId + ", title=" + title + ", alert=" + alert
                + ", extras=" + extras + "}";
    }
}
