/*
 * Reads the MIUI version once, when the class loads, and each version check compares against that
 * cached value. The vendor checks match Build fields by case-insensitive equality or substring,
 * and isTablet reads the screen-size bits of the configuration.
 */
package com.renvivex.mobile.ui.qmui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells the devices and systems whose status bar QMUIStatusBarHelper treats specially, from
 * android.os.Build and the MIUI version system property.
 */
public class QMUIDeviceHelper {

    /**
     * Read once for the process; it is "" when absent, so every MIUI check is false on other
     * systems.
     */
    private static final String MIUI_VERSION = systemProperty("ro.miui.ui.version.name");

    private static String systemProperty(String key) {
        try {
            // The hidden SystemProperties class is reached by reflection; any failure, such as a
            // missing class or a denied call, gives "".
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMIUIV5() {
        // Exact, case-sensitive match, so a value like "V10" matches none of the version checks.
        return "V5".equals(MIUI_VERSION);
    }

    public static boolean isMIUIV6() {
        return "V6".equals(MIUI_VERSION);
    }

    public static boolean isMIUIV7() {
        return "V7".equals(MIUI_VERSION);
    }

    public static boolean isMIUIV8() {
        return "V8".equals(MIUI_VERSION);
    }

    public static boolean isMIUIV9() {
        return "V9".equals(MIUI_VERSION);
    }

    public static boolean isMeizu() {
        // Either the manufacturer or the brand is enough, in any letter case.
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isEssentialPhone() {
        // A substring test on the lowercased brand, so "Essential Products" matches.
        return Build.BRAND.toLowerCase().contains("essential");
    }

    public static boolean isZUKZ1() {
        return Build.MODEL.toLowerCase().contains("zuk z1");
    }

    public static boolean isZTKC2016() {
        return Build.MODEL.toLowerCase().contains("zte c2016");
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits; the size constants rise from small through normal to
        // large and xlarge, so both large and xlarge count as a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
