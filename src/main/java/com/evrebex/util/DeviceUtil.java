/*
 * Reads device identifiers and returns an empty string instead of null when a value is
 * unavailable.
 */
package com.evrebex.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 设备信息util类 <br>
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        // ANDROID_ID from secure settings.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceMac(Context context) {
        try {
            // The WifiManager is looked up from the application context; a missing manager,
            // missing connection info, a null address or any exception all give the empty string.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            LogUtil.e(ExceptionUtil.exceptionToStr(e));
        }
        return "";
    }
}
