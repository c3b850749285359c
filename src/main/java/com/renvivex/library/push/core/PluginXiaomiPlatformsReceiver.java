/*
 * Handles Xiaomi push callbacks. A successful register command stores the first command argument
 * as the device token, other command results are logged as errors, and a notification click is
 * logged with its message id split out of the extras. Pass-through messages, arrivals, general
 * command results and permission requests are ignored.
 */
package com.renvivex.library.push.core;

import android.content.Context;

import com.renvivex.library.push.common.PushLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginXiaomiPlatformsReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Map<String, String> extras = message.getExtra();
        // Stays -1 when the extras carry no message id key, and json stays empty if building the
        // object fails.
        long msgId = -1;
        String json = "";
        try {
            JSONObject object = new JSONObject();
            // Every extra except the message id key is copied into the JSON object, so extras
            // {_s_msgId=42, page=home} log id 42 and extras {"page":"home"}.
            for (String key : extras.keySet()) {
                if (CoreConstants.KEY_RENVIVEX_PUSH_MSG_ID.equals(key)) {
                    msgId = Long.valueOf(extras.get(key));
                } else {
                    object.put(key, extras.get(key));
                }
            }
            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PushLog.fi("Xiaomi Push notification clicked with id: " + msgId
                + ", extras: " + json);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if ("register".equals(message.getCommand())) {
            List<String> arguments = message.getCommandArguments();
            if (arguments != null && arguments.size() > 0) {
                String regId = arguments.get(0);
                // A null first argument is stored as an empty string.
                regId = regId != null ? regId : "";
                PushLog.fi("Get Xiaomi Push regId: " + regId);
                VendorInitUtils.setDeviceToken(regId);
            }
        } else if (message != null) {
            PushLog.fe("[" + message.getCommand() + "] " + message.getResultCode() + " : " + message.getReason());
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {

    }
}
