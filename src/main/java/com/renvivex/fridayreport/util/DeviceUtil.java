/*
 * Static readers of device, locale and network facts, each answering an empty string or empty pair
 * rather than null where the lookup can fail.
 */
package com.renvivex.fridayreport.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Device facts for the upload's common part ($cp).
 */
public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * The ANDROID_ID setting; "" for a null context or an unset value.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static Map<String, String> getBuildInfo() {
        // A new map on each call, holding eight fixed keys.
        Map<String, String> info = new HashMap<>();
        info.put("device_model", Build.MODEL);
        info.put("os", "Android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("device_board", Build.BOARD);
        info.put("device_brand", Build.BRAND);
        // Build.TIME is in milliseconds, written as a decimal string.
        info.put("device_manutime", String.valueOf(Build.TIME));
        info.put("device_manuid", Build.ID);
        info.put("device_name", Build.DEVICE);
        return info;
    }

    /** The time zone's offset from UTC in whole hours. */
    public static int getTimeZone(Context context) {
        // Raw offset leaves out daylight saving, and integer division truncates toward zero:
        // UTC+5:30 gives 19800000 / 3600000 = 5, UTC-3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    public static String getCpuInfo() {
        // The first supported ABI is the preferred one; "" when the list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** "width*height" in pixels. */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** {country, language}. */
    public static String[] getLocaleInfo(Context context) {
        // Uses the first locale of the current configuration; getLocales() needs API 24.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return new String[]{locale.getCountry(), locale.getLanguage()};
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // "" when there is no telephony service or no operator name.
        String carrier = manager == null ? null : manager.getNetworkOperatorName();
        return carrier == null ? "" : carrier;
    }

    /** {access, access subtype} of the active network, e.g. {"WIFI", ""}; empty strings without one. */
    public static String[] getNetworkAccessInfo(Context context) {
        // Returned unchanged when no network is connected or the permission check fails.
        String[] access = {"", ""};
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                access[0] = info.getTypeName();
                access[1] = info.getSubtypeName();
            }
        } catch (SecurityException e) {
            LogUtil.e("getNetworkAccessInfo", e);
        }
        return access;
    }
}
