/*
 * Pass-through activity for notification taps: it reads the RenvivexExtras JSON from the launching
 * URI, turns it into a bundle, broadcasts NOTIFICATION_OPENED to its own package and finishes. Any
 * exception from handling is logged, and finish still runs, so no screen stays open.
 */
package com.renvivex.library.push.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renvivex.library.push.common.PushLog;

import org.json.JSONObject;

public class VendorRouteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            handleIntent(getIntent());
        } catch (Exception e) {
            PushLog.e(e);
        }
        finish();
    }

    private void handleIntent(Intent intent) throws Exception {
        // Nothing is sent when the intent or its URI is null.
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        PushLog.i("uri : " + data);
        if (data != null) {
            JSONObject extras = null;
            try {
                String jsonStr = data.getQueryParameter("RenvivexExtras");
                // A missing or malformed RenvivexExtras leaves extras null, which gives a null extra
                // and message id -1.
                extras = new JSONObject(jsonStr);
            } catch (Throwable e){
                PushLog.fe(e);
            }
            Bundle bundle = new Bundle();
            // getString and parseLong throw if s_extras or msg_id is missing or msg_id is not
            // numeric. The exception reaches onCreate, so no broadcast is sent.
            bundle.putString("extra_extra", extras == null ? null : extras.getString("s_extras"));
            bundle.putLong("extra_message_id", extras == null ? -1 : Long.parseLong(extras.getString("msg_id")));
            bundle.putInt("extra_notification_id", 0);
            bundle.putString("extra_manufacturer", "Manufacturer or FCM");
            sendOnNotificationOpenedBroadcast(this, bundle);
        }
    }

    private void sendOnNotificationOpenedBroadcast(Context context, Bundle bundle) {
        Intent intent = new Intent("com.renvivex.library.push.intent.NOTIFICATION_OPENED");
        intent.putExtras(bundle);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        PushLog.i("send inbound broadcast, action: " + "com.renvivex.library.push.intent.NOTIFICATION_OPENED" + " , bundle: " + bundle);
    }
}
