/*
 * Stores and reads one update policy id in its own preferences file, so PreferenceUtil.clear does
 * not remove it; getPolicyId returns null until an id is saved.
 */
package com.evrebex.util;

import android.content.Context;

/**
 * 保存更新策略信息 <br>
 */
public class UpInfoUtil {

    private static final String PREFS = "myou_up_info";
    private static final String KEY_POLICY_ID = "policyId";

    public static void savePolicyId(Context context, String policyId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_POLICY_ID, policyId).apply();
    }

    public static String getPolicyId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_POLICY_ID, null);
    }
}
