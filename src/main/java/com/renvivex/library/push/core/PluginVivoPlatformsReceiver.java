/*
 * Handles Vivo push callbacks: the registration id is logged and stored as the device token
 * through VendorInitUtils, and a notification click is only logged with its message id and skip
 * content.
 */
package com.renvivex.library.push.core;

import android.content.Context;

import com.renvivex.library.push.common.PushLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PluginVivoPlatformsReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushLog.fi("Get Vivo Push regId: " + regId);
        VendorInitUtils.setDeviceToken(regId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        PushLog.fi("Vivo Push notification clicked with id: " + msg.getMsgId()
                + ", content: " + msg.getSkipContent());
    }
}
