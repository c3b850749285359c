/*
 * Works out which push channel the current device should use. The static block checks once, at
 * class load, which vendor SDK classes are on the classpath. getVendor then tests system
 * properties, brand and manufacturer in a fixed order, with Google Play gated by the shared
 * sFcmEnable flag. isVendorLibIncluded reports the class-load results for each vendor.
 */
package com.renvivex.library.push.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.heytap.mcssdk.PushManager;
import com.renvivex.library.push.PushConfiguration;

/**
 * utils for Vendor
 */
public class VendorUtils {

    /**
     * Defaults to true. Setting it false through setFcmEnable means getVendor can never return
     * GOOGLE_PLAY.
     */
    private static boolean sFcmEnable = true;

    private static boolean sHuaweiLibAvailable = false;

    private static boolean sOppoLibAvailable = false;

    private static boolean sVivoLibAvailable = false;

    private static boolean sXiaomiLibAvailable = false;

    private static boolean sFcmLibAvailable = false;

    static {
        // Class.forName throws when a class is missing, so each flag ends true only if every
        // lookup succeeds. Catching Throwable also covers linkage errors, not just
        // ClassNotFoundException.
        try {
            sHuaweiLibAvailable = Class.forName("com.huawei.hms.aaid.HmsInstanceId") != null
                    && Class.forName("com.huawei.hms.push.HmsMessageService") != null;
        } catch (Throwable throwable) {
            sHuaweiLibAvailable = false;
        }
        try {
            sOppoLibAvailable = Class.forName("com.heytap.mcssdk.PushManager") != null;
        } catch (Throwable throwable) {
            sOppoLibAvailable = false;
        }
        try {
            sVivoLibAvailable = Class.forName("com.vivo.push.PushClient") != null;
        } catch (Throwable throwable) {
            sVivoLibAvailable = false;
        }
        try {
            sXiaomiLibAvailable = Class.forName("com.xiaomi.mipush.sdk.MiPushClient") != null;
        } catch (Throwable throwable) {
            sXiaomiLibAvailable = false;
        }
        try {
            sFcmLibAvailable = Class.forName("com.google.firebase.messaging.FirebaseMessaging") != null;
        } catch (Throwable throwable) {
            sFcmLibAvailable = false;
        }
    }

    private VendorUtils() {}

    /**
     * 根据系统属性、厂商和Google Play服务判断当前设备使用的推送通道
     */
    public static Vendor getVendor(Context context) {
        // Short-circuit evaluation queries Play services only when both preferences are on. For
        // example, an EMUI device with FCM-first set and Play services available gets GOOGLE_PLAY.
        if ((sFcmEnable) && (PushConfiguration.isFcmFirst()) && hasGooglePlay(context)) {
            return Vendor.GOOGLE_PLAY;
        }
        // Order decides ties: a device matching several checks gets the first match. Only the Oppo
        // check consults its SDK.
        if (isHuawei()) {
            return Vendor.HUAWEI;
        } else if (isOppo(context)) {
            return Vendor.OPPO;
        } else if (isXiaomi()) {
            return Vendor.XIOAMI;
        } else if (isVivo()) {
            return Vendor.VIVO;
        } else if ((sFcmEnable) && (hasGooglePlay(context))){
            return Vendor.GOOGLE_PLAY;
        } else {
            return Vendor.OTHER;
        }
    }
    
    public static boolean hasGooglePlay(Context context) {
        // The result is logged only in debug mode, because PushLog.i is gated.
        boolean result = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        PushLog.i("GooglePlay: " + result);
        return result;
    }

    private static boolean isHuawei() {
        int huaweiEmuiApiLevel = 0;
        try {
            // A missing property gives "", which leaves the level at 0 and returns false.
            // Non-numeric text throws NumberFormatException, which is caught, and the level stays
            // 0. "21" passes; "9" fails the >= 10 test.
            String emuiApiLevel = Utils.getSystemProperty("ro.build.hw_emui_api_level", "");
            if (!TextUtils.isEmpty(emuiApiLevel)) {
                huaweiEmuiApiLevel = Integer.parseInt(emuiApiLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (huaweiEmuiApiLevel >= 10) {
            return true;
        }
        return false;
    }

    private static boolean isOppo(Context context) {
        boolean isOppo = false;
        String oppoRom = Utils.getSystemProperty("ro.build.version.opporom", "");
        if (!TextUtils.isEmpty(oppoRom)) {
            isOppo = true;
        }
        // Fall back to the brand when the ROM property is missing.
        if (!isOppo) {
            isOppo = Build.BRAND.toLowerCase().contains("oppo");
        }

        // When the Oppo SDK is included, let it decide whether push is supported.
        if (isOppo && sOppoLibAvailable) {
            // When the SDK is present its answer wins, so a device with an Oppo brand can still be
            // rejected and fall through to the Xiaomi check.
            return PushManager.isSupportPush(context);
        }
        return isOppo;
    }

    private static boolean isVivo() {
        // Matches any case, while the Xiaomi check below matches only the exact string "Xiaomi".
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static void setFcmEnable(boolean enable) {
        sFcmEnable = enable;
    }

    /**
     * A null vendor makes the switch throw NullPointerException, and OTHER returns false.
     */
    public static boolean isVendorLibIncluded(Vendor vendor) {
        switch (vendor) {
            case HUAWEI:
                return sHuaweiLibAvailable;
            case OPPO:
                return sOppoLibAvailable;
            case XIOAMI:
                return sXiaomiLibAvailable;
            case VIVO:
                return sVivoLibAvailable;
            case GOOGLE_PLAY:
                return sFcmLibAvailable;
            default:
                return false;
        }
    }
}
