/*
 * Opens the main page after a notification is tapped, passing the routing request along.
 */
package com.renvivex.cc.function.push.helper;

import android.content.Context;

import com.renvivex.cc.server.handler.business.router.model.RouterRequest;

public interface INotificationOpenHandler {
    void toMainPage(Context context, RouterRequest request);
}
