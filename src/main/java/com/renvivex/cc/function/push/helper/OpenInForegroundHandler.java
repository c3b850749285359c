/*
 * Ignores the passed context and hands the request to the application singleton's
 * finishOthersAndJumpToMain.
 */
package com.renvivex.cc.function.push.helper;

import android.content.Context;

import com.renvivex.cc.CloudClassApplication;
import com.renvivex.cc.server.handler.business.router.model.RouterRequest;

public class OpenInForegroundHandler implements INotificationOpenHandler {
    @Override
    public void toMainPage(Context context, RouterRequest request) {
        CloudClassApplication.Companion.getInstance().finishOthersAndJumpToMain(request);
    }
}
