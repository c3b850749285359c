/*
 * Reads and writes the message center's shared settings through MultiProcessPreferences, so every
 * value lives in the content provider and no field here caches it. The settings are app id,
 * domain, extras, connection flag, heartbeat, uncaught-exception silencing and device info. Device
 * info is one joined string that carries the app id current at write time. getDeviceId returns its
 * stored device id only while that app id still matches, so setAppId must run before setDeviceInfo
 * for the pair to be readable.
 */
package com.renvivex.library.mc.data;

import android.text.TextUtils;

import com.renvivex.library.mc.MCContext;
import com.renvivex.library.mc.common.Utils;

public class DataInterface {
    private DataInterface() {
    }

    public static String getAppId() {
        return MultiProcessPreferences.getString("app_id", "");
    }

    /**
     * Returns the third segment, which is the value Utils.getDeviceId gave when setDeviceInfo ran,
     * not the argument passed to setDeviceInfo; for "abc__app1__dev9" with current app id "app1"
     * it returns "dev9", and after the app id becomes "app2" it returns "".
     */
    public static String getDeviceId() {
        String deviceId = "";
        String deviceInfo = MultiProcessPreferences.getString("device_info", "");
        if (TextUtils.isEmpty(deviceInfo)) {
            return "";
        }

        // stored as "<value>__<appId>__<deviceId>"
        String[] deviceInfoArr = deviceInfo.split("__");
        // A value without two "__" separators splits into fewer than three parts and is treated as
        // having no device id.
        if (deviceInfoArr.length < 3) {
            return "";
        }

        String appId = deviceInfoArr[1];
        String savedDeviceId = deviceInfoArr[2];
        if (appId.equals(getAppId())) {
            deviceId = savedDeviceId;
        }
        return deviceId;
    }

    public static String getDomain() {
        return MultiProcessPreferences.getString("domain", "");
    }

    public static String getExtras() {
        // Unlike the other string getters, a missing value comes back as null rather than "".
        return MultiProcessPreferences.getString("extras", null);
    }

    public static Boolean isSilenceUncaughtException() {
        return MultiProcessPreferences.getBoolean("silence_uncaught_exception", false);
    }

    public static boolean isConnected() {
        return MultiProcessPreferences.getBoolean("is_connected", false);
    }

    public static void setAppId(String appId) {
        MultiProcessPreferences.setString("app_id", appId);
    }

    public static void setDeviceInfo(String deviceId) {
        // getAppId is read at call time, so the stored app id is whatever setAppId last wrote;
        // calling this first records an empty or stale app id that getDeviceId will later reject.
        String deviceInfo = deviceId + "__" + getAppId() + "__" + Utils.getDeviceId(MCContext.appContext);
        MultiProcessPreferences.setString("device_info", deviceInfo);
    }

    public static void setConnected(boolean isConnected) {
        MultiProcessPreferences.setBoolean("is_connected", isConnected);
    }

    public static void setDomain(String domain) {
        MultiProcessPreferences.setString("domain", domain);
    }

    public static void setExtras(String extras) {
        MultiProcessPreferences.setString("extras", extras);
    }

    public static void setHeartbeat(int heartbeat) {
        MultiProcessPreferences.setInt("heartbeat", heartbeat);
    }

    public static void setSilenceUncaughtException(boolean silence) {
        MultiProcessPreferences.setBoolean("silence_uncaught_exception", silence);
    }
}
