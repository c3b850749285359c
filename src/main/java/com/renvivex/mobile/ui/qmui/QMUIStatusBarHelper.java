/*
 * Static status bar utilities: making the status bar transparent or colored, switching its icons
 * between dark and light, checking whether a color is dark, and measuring status bar height. Icon
 * color goes through one of three routes: the MIUI reflective window flag, the Flyme one, or the
 * Android 6 system UI flag. setStatusBarLightMode caches in mStatusBarType the first route that
 * works, and later light calls and every setStatusBarDarkMode call reuse it, so
 * setStatusBarDarkMode changes nothing until setStatusBarLightMode has succeeded once. The status
 * bar height, looked up by reflection, and the transparency flag value, once found, are cached in
 * static fields.
 */
package com.renvivex.mobile.ui.qmui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class QMUIStatusBarHelper {

    private static final String TAG = "QMUIStatusBarHelper";

    private static final int STATUSBAR_TYPE_DEFAULT = 0; // 默认类型
    private static final int STATUSBAR_TYPE_MIUI = 1; // 小米
    private static final int STATUSBAR_TYPE_FLYME = 2;// 魅族
    private static final int STATUSBAR_TYPE_ANDROID6 = 3;//安卓6.0
    /**
     * Written only by setStatusBarLightMode and never reset, so the route chosen on the first
     * success holds for the rest of the process.
     */
    private static int mStatusBarType = STATUSBAR_TYPE_DEFAULT;

    //状态栏默认高度(dp)
    private static final int STATUS_BAR_DEFAULT_HEIGHT_DP = 25;

    /**
     * 判断当前设备是否支持给status bar上色，也即status bar是否支持自定义颜色（状态栏背景色、icon颜色）
     */
    private static boolean supportTranslucent() {
        boolean systemVersionOK = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        boolean specialCaseOK;
        if (QMUIDeviceHelper.isEssentialPhone()) {
            // Essential Phones need Android 8.0 or later; every other device needs only KitKat.
            specialCaseOK = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        } else {
            // 其他情况下均默认当前设备支持
            specialCaseOK = true;
        }
        return systemVersionOK && specialCaseOK;
    }

    /**
     * 设置状态栏全透明
     *
     * @param activity 需要设置的 activity
     * @param statusColor 是否设置沉浸色。
     * @param full 是否全部沉浸
     * @return 修改状态栏成功返回 true, 否则返回 false。<br> 调用如果返回false，进行业务处理，如果是业务需要不管返回false和true都执行，那么统一处理，不要加if判断
     */
    public static boolean translucent(Activity activity, int statusColor, boolean full) {
        if (!supportTranslucent()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Example: full set to true gives LAYOUT_FULLSCREEN | LAYOUT_STABLE, so content lays
            // out under the status bar; false keeps only LAYOUT_STABLE.
            int option = full ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // This call replaces the decor view's whole system UI visibility and clears flags such
            // as a light status bar set earlier, so the icon mode should be applied after
            // translucent.
            window.getDecorView().setSystemUiVisibility(option);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && supportTransclentStatusBar6()) {
                // The status bar color only takes effect when the window draws system bar
                // backgrounds and is not translucent, so one flag is cleared and the other added
                // first.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // In full mode statusColor is ignored and the bar is fully transparent.
                window.setStatusBarColor(full ? Color.TRANSPARENT : statusColor);
                return true;
            }
            // Reached on Android 5.x, or on devices where supportTransclentStatusBar6 is false;
            // statusColor is ignored and a fixed color is used.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#40000000"));
            return true;
        }
        // KitKat passes supportTranslucent but still ends here with false, since these window
        // calls start at Lollipop.
        return false;
    }


    /**
     * 设置状态栏全透明
     *
     * @param activity 需要设置的 activity
     * @return 修改状态栏成功返回 true, 否则返回 false。<br> 调用如果返回false，进行业务处理，如果是业务需要不管返回false和true都执行，那么统一处理，不要加if判断
     */
    public static boolean translucent(Activity activity, boolean full) {
        if (!supportTranslucent()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            int option = full ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // This overload only sets the layout flags and leaves the window flags and the status
            // bar color as they are.
            window.getDecorView().setSystemUiVisibility(option);

        }
        return false;
    }

    /**
     * 设置状态栏全透明
     *
     * @param activity 需要设置的 activity
     * @return 修改状态栏成功返回 true, 否则返回 false。<br> 调用如果返回false，进行业务处理，如果是业务需要不管返回false和true都执行，那么统一处理，不要加if判断
     */
    public static boolean translucent(Activity activity, int statusColor) {
        if (!supportTranslucent()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Same color routing as the three-argument overload, without changing the layout
            // flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && supportTransclentStatusBar6()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusColor);
                return true;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#40000000"));
            return true;
        }
        return false;
    }

    //背景色状态栏字体色模式变更
    public static void setStatusBarModeByBackgroundColor(Activity activity, int color){
        // A dark background gets light icons via setStatusBarDarkMode; a light background gets
        // dark icons.
        if (isDepthColor(color)) {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(activity);
        }
    }

    //前景色状态栏字体色模式变更
    public static void setStatusBarModeByElementColor(Activity activity, int color){
        // The reverse of the background rule: a dark foreground color gets dark icons (light
        // mode), and a light one gets light icons.
        if (isDepthColor(color)) {
            QMUIStatusBarHelper.setStatusBarLightMode(activity);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity);
        }
    }

    /**
     * 设置状态栏黑色字体图标，
     * 适配4.4以上版本MIUIV、Flyme和6.0以上版本其他Android
     *
     * @return 设置成功返回 true
     */
    public static boolean setStatusBarLightMode(Activity activity) {
        if(activity == null){
            return false;
        }

        try {
            // ZTKC2016 devices are refused before any cached route is tried.
            if(QMUIDeviceHelper.isZTKC2016()){
                return false;
            }

            if (mStatusBarType != STATUSBAR_TYPE_DEFAULT) {
                // Once a route is cached, only that route is tried, and its failure is returned
                // without trying the others.
                return setStatusBarLightMode(activity, mStatusBarType);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Detection order: the MIUI route only on MIUI V5 to V8 or on V9 below Android 6,
                // then the Flyme route, then the Android 6 flag. The Flyme attempt applies the
                // Android 6 flag as a side effect even when its own reflection fails.
                if (isMIUICustomStatusBarLightModeImpl() && MIUISetStatusBarLightMode(activity.getWindow(), true)) {
                    mStatusBarType = STATUSBAR_TYPE_MIUI;
                    return true;
                } else if (FlymeSetStatusBarLightMode(activity.getWindow(), true)) {
                    mStatusBarType = STATUSBAR_TYPE_FLYME;
                    return true;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Its result is not checked, so on Android 6 and later detection ends in
                    // success unless an exception is thrown.
                    Android6SetStatusBarLightMode(activity.getWindow(), true);
                    mStatusBarType = STATUSBAR_TYPE_ANDROID6;
                    return true;
                }
            }
        }catch (Exception exception){
            // An exception from any route is logged and ends in false, leaving mStatusBarType
            // unchanged.
            Log.e(TAG,exception.getMessage());
        }

        return false;
    }

    /**
     * 已知系统类型时，设置状态栏黑色字体图标，
     * 适配4.4以上版本MIUIV、Flyme和6.0以上版本其他Android
     *
     * @param type     1:MIUI 2:Flyme 3:android6.0
     */
    private static boolean setStatusBarLightMode(Activity activity, int type) {
        if (type == STATUSBAR_TYPE_MIUI) {
            return MIUISetStatusBarLightMode(activity.getWindow(), true);
        } else if (type == STATUSBAR_TYPE_FLYME) {
            return FlymeSetStatusBarLightMode(activity.getWindow(), true);
        } else if (type == STATUSBAR_TYPE_ANDROID6) {
            return Android6SetStatusBarLightMode(activity.getWindow(), true);
        }

        return false;
    }

    /**
     * 设置状态栏字体图标为浅色
     *
     * @return boolean 成功执行返回true
     */
    public static boolean setStatusBarDarkMode(Activity activity) {
        if(activity == null){
            return false;
        }
        // With no cached route, this class has applied no light mode, so it reports success
        // without touching the window.
        if (mStatusBarType == STATUSBAR_TYPE_DEFAULT) {
            return true;
        } else if (mStatusBarType == STATUSBAR_TYPE_MIUI) {
            return MIUISetStatusBarLightMode(activity.getWindow(), false);
        } else if (mStatusBarType == STATUSBAR_TYPE_FLYME) {
            return FlymeSetStatusBarLightMode(activity.getWindow(), false);
        } else if (mStatusBarType == STATUSBAR_TYPE_ANDROID6) {
            return Android6SetStatusBarLightMode(activity.getWindow(), false);
        }
        return true;
    }

    // 保留当前已设置的全屏、隐藏导航栏等 systemUi 标志
    private static int changeStatusBarModeRetainFlag(Window window, int oldSystemUiFlag) {
        // Example: if the decor view currently has HIDE_NAVIGATION and IMMERSIVE_STICKY, both are
        // OR'd into the new value, so changing the icon color does not bring back the navigation
        // bar.
        oldSystemUiFlag = retainSystemUiFlag(window, oldSystemUiFlag, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        oldSystemUiFlag = retainSystemUiFlag(window, oldSystemUiFlag, View.SYSTEM_UI_FLAG_FULLSCREEN);
        oldSystemUiFlag = retainSystemUiFlag(window, oldSystemUiFlag, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        oldSystemUiFlag = retainSystemUiFlag(window, oldSystemUiFlag, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        oldSystemUiFlag = retainSystemUiFlag(window, oldSystemUiFlag, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        oldSystemUiFlag = retainSystemUiFlag(window, oldSystemUiFlag, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        return oldSystemUiFlag;
    }

    public static int retainSystemUiFlag(Window window, int light, int type) {
        int vis = window.getDecorView().getSystemUiVisibility();
        // Copies the flag only when all of its bits are set in the current visibility.
        if ((vis & type) == type) {
            light |= type;// 保留原来的systemUi设置
        }
        return light;
    }

    /**
     * 设置android6.0的statusbar为亮色模式
     *
     * @return boolean 成功执行返回true
     */
    private static boolean Android6SetStatusBarLightMode(Window window, boolean DarkMode) {
        // DarkMode true asks for dark icons through LIGHT_STATUS_BAR. False starts from
        // LAYOUT_STABLE, which drops LIGHT_STATUS_BAR and any flag that
        // changeStatusBarModeRetainFlag does not keep.
        int newVis = DarkMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        newVis = changeStatusBarModeRetainFlag(window, newVis);
        window.getDecorView().setSystemUiVisibility(newVis);

        if (QMUIDeviceHelper.isMIUIV9()) {
            // On MIUI V9 the MIUI extra flag is also set to match, and its result is ignored.
            MIUISetStatusBarLightMode(window, DarkMode);
        }

        return true;
    }

    /**
     * 设置miui的statusbar亮色模式
     *
     * @return boolean 成功执行返回true
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean DarkMode) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // If the class, the field or the method is missing, the exception is swallowed and
                // the method returns false.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);

                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if(DarkMode){
                    // The second argument is the same flag in both branches; the first is the flag
                    // itself to set it, or 0 to clear it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//设置黑色字体
                }else{
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }

                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 是否使用 miui 自定义的状态栏亮色模式实现
     * @return true 代表 MIUIV9 且小于6.0版本，或者 MIUIV5 至 MIUIV8
     */
    private static boolean isMIUICustomStatusBarLightModeImpl() {
        boolean result = false;

        if (QMUIDeviceHelper.isMIUIV9() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = true;
        } else {
            if (QMUIDeviceHelper.isMIUIV5()
                    || QMUIDeviceHelper.isMIUIV6()
                    || QMUIDeviceHelper.isMIUIV7()
                    || QMUIDeviceHelper.isMIUIV8()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 设置flyme的statusbar为亮色模式
     *
     * @return boolean 成功执行返回true
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean DarkMode) {
        boolean result = false;
        if (window != null) {

            // Runs the Android 6 route first on any device, so system UI flags change even when
            // the reflection below fails.
            Android6SetStatusBarLightMode(window, DarkMode);

            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField(
                        "MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField(
                        "meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // This is a static field, so it is read with a null receiver.
                int bit = darkFlag.getInt(null);


                int value = 0;
                if(DarkMode){
                    // Sets or clears only the dark-icon bit and keeps the other meizuFlags bits.
                    value = meizuFlags.getInt(lp) | bit;
                }else{
                    value = meizuFlags.getInt(lp) & (~bit);
                }

                meizuFlags.setInt(lp, value);
                // The modified params take effect only when they are passed back to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }

        return result;
    }


    /**
     * 是否是全屏状态
     */
    public static boolean isFullScreen(Activity activity) {
        boolean result = false;

        try {
            // Checks only the FLAG_FULLSCREEN window flag, not the system UI visibility flags; a
            // failure such as a null activity is printed and yields false.
            result = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    != 0;
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 获取状态栏透明度动态属性
     */
    private static Integer sTransparentValue = null;
    public static Integer getStatusBarAPITransparentValue(Context context) {
        // 如果已查找到，直接返回结果。
        if (sTransparentValue!=null) {
            return sTransparentValue;
        }

        // 获取所有系统支持的 feature。
        String[] systemShredLibraryNames = context.getPackageManager().getSystemSharedLibraryNames();
        String SYSTEM_UI_TRANSPARENT = null;

        //广泛查找系统 Feature。
        for (String lib : systemShredLibraryNames) {
            // If several library names match, the last one in the array decides the field name.
            if ("touchwiz".equals(lib)) {
                SYSTEM_UI_TRANSPARENT = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
            }
            else if (lib.startsWith("com.sonyericsson.navigationbar")) {
                // Sony。
                SYSTEM_UI_TRANSPARENT = "SYSTEM_UI_FLAG_TRANSPARENT";
            }
        }

        //找到该属性
        if (SYSTEM_UI_TRANSPARENT!=null) {
            try {
                Field field = View.class.getField(SYSTEM_UI_TRANSPARENT);
                if (field!=null && field.getType()==int.class) {
                    // Read from a static int field of View, so the receiver is null.
                    sTransparentValue = field.getInt(null);
                }
            } catch (Exception e) {
            }
        }

        return sTransparentValue;

    }

    //zuk z1 和 ZTKC2016 不支持 android6.0 的状态栏设置方式
    public static boolean supportTransclentStatusBar6(){
        if(QMUIDeviceHelper.isZUKZ1()){
            return false;
        }

        if(QMUIDeviceHelper.isZTKC2016()){
            return false;
        }

        return true;
    }

    /**
     * -1 means not yet computed; any other value, including the 0 set for tablets, is returned
     * from the cache.
     */
    private static int sStatusbarHeight = -1;

    /**
     * 获取状态栏高度
     */
    public static int getStatusbarHeight(Context context) {
        if (sStatusbarHeight == -1) {
            initStatusBarHeight(context);
        }

        return sStatusbarHeight;
    }

    private static void initStatusBarHeight(Context context){
        Class<?> BarClass = null;
        Object instance = null;
        Field field = null;

        try {

            BarClass = Class.forName("com.android.internal.R$dimen");
            // The instance only serves as the receiver for reading the field.
            instance = BarClass.newInstance();

            try {
                //兼容魅族
                if (QMUIDeviceHelper.isMeizu()) {
                    // If the large-height field is missing, the throw is caught here and the plain
                    // status_bar_height field is used.
                    field = BarClass.getField("status_bar_height_large");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (field == null) {
                field = BarClass.getField("status_bar_height");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (field != null && instance != null) {
            try {
                // The field holds a dimension resource id, which is resolved to pixels.
                int sbHeight = Integer.parseInt(field.get(instance).toString());
                sStatusbarHeight = context.getResources().getDimensionPixelSize(sbHeight);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        //>25dp的可能状态栏高度异常
        boolean isHeightExceptionDevice = QMUIDeviceHelper.isTablet(context);
        // A tablet reporting more than 25 dp is given a height of 0.
        if (isHeightExceptionDevice && sStatusbarHeight > QMUIDisplayHelper.dp2px(context, STATUS_BAR_DEFAULT_HEIGHT_DP)) {
            sStatusbarHeight = 0;
        } else if (sStatusbarHeight <= 0 || sStatusbarHeight > QMUIDisplayHelper.dp2px(context, 50)) {
            if (sVirtualDensity == -1) {
                sStatusbarHeight = QMUIDisplayHelper.dp2px(context, STATUS_BAR_DEFAULT_HEIGHT_DP);
            } else {
                // Example: an sVirtualDensity of 2.0 gives 2.0 × 25 + 0.5 = 50.5, truncated to 50
                // px.
                sStatusbarHeight = (int) (sVirtualDensity * STATUS_BAR_DEFAULT_HEIGHT_DP + 0.5f);
            }
        }
    }

    /**
     * -1 means unset. setVirtualDensity changes only the status bar height fallback, and only
     * before the height is first cached.
     */
    public static float sVirtualDensity = -1;
    public static float sVirtualDensityDpi = -1;

    public static void setVirtualDensity(float virtualDensity) {
        sVirtualDensity = virtualDensity;
    }

    public static void setVirtualDensityDpi(float virtualDensityDpi) {
        sVirtualDensityDpi = virtualDensityDpi;
    }


    public static boolean isDepthColor(String color){
        try {
            int c = Color.parseColor(color);
            // A weighted brightness below 192 counts as dark. Example: white gives 255 × (0.299 +
            // 0.578 + 0.114) ≈ 252.7, which is not dark; black gives 0, which is dark.
            return Color.red(c) * 0.299 + Color.green(c) * 0.578 + Color.blue(c) * 0.114 < 192;

        }catch (Exception exception){
            Log.e(TAG,exception.getMessage());

            // A string that fails to parse is treated as dark.
            return true;
        }
    }

    public static boolean isDepthColor(int color){
        try {
            // Same test as the string overload, applied to a color int that is already parsed.
            return Color.red(color) * 0.299 + Color.green(color) * 0.578 + Color.blue(color) * 0.114 < 192;
        }catch (Exception exception){
            Log.e(TAG,exception.getMessage());

            return true;
        }
    }

}
