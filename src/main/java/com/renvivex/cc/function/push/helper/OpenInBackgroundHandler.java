/*
 * Starts FlutterMainActivity as a notification-click entry. The intent carries a fixed
 * cross_action marker and, when a request is given, that request serialized to JSON with
 * GsonUtils.
 */
package com.renvivex.cc.function.push.helper;

import android.content.Context;
import android.content.Intent;

import com.renvivex.cc.container.flutter.main.FlutterMainActivity;
import com.renvivex.cc.server.handler.business.router.model.RouterRequest;
import com.renvivex.cc.util.gson.GsonUtils;

public class OpenInBackgroundHandler implements INotificationOpenHandler {
    @Override
    public void toMainPage(Context context, RouterRequest request) {
        context.startActivity(getToMainIntent(context,request));
    }

    private Intent getToMainIntent(Context context, RouterRequest request){
        Intent intent = new Intent(context, FlutterMainActivity.class);
        intent.putExtra("cross_action", "action_click_notification");
        // A null request leaves the extra out, so the receiving screen must cope with a missing
        // request.
        if(request != null)
            intent.putExtra("request", GsonUtils.newInstance().toJson(request));
        // The context may not be an Activity, and Android needs this flag to start an activity
        // from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        return intent;
    }
}
