/*
 * Returns the SDK version string held in MengYouConfig.SDK_VERSION.
 */
package com.evrebex.myou.update.model;

import com.evrebex.myou.MengYouConfig;

/**
 * 更新SDK的版本
 */
public class MengYouVersion {
    public static String GetVersion() {
        return MengYouConfig.SDK_VERSION;
    }
}
