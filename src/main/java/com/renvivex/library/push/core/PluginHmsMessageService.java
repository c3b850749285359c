/*
 * Logs each new Huawei push token and stores it through VendorInitUtils, storing an empty string
 * when the token is null.
 */
package com.renvivex.library.push.core;

import com.huawei.hms.push.HmsMessageService;
import com.renvivex.library.push.common.PushLog;

public class PluginHmsMessageService extends HmsMessageService {
    @Override
    public void onNewToken(String token) {
        PushLog.fi("Get Huawei Push token: " + token);
        VendorInitUtils.setDeviceToken(token != null ? token : "");
    }
}
