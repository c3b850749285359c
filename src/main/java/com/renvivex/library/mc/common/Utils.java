package com.renvivex.library.mc.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvivex.library.mc.data.DataConstants;
import com.renvivex.library.mc.data.PreferencesHelper;

import java.util.UUID;

public class Utils {
    private Utils() {
    }

    /**
     * The manifest meta-data value (String, Integer, Boolean, ...), or null when absent or the context is null.
     */
    public static Object getMetaData(Context context, String name) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            MCLog.e(e);
            return null;
        }
    }

    /**
     * A random id made on first use and kept in the message center's preferences; "" without a context.
     */
    public static synchronized String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String deviceId = PreferencesHelper.getString(context, DataConstants.KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            PreferencesHelper.put(context, DataConstants.KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
