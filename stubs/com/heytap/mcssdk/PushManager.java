/* Stand-in for the OPPO (heytap) push SDK (not served): no heytap push service runs on this host. */
package com.heytap.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.heytap.mcssdk.callback.PushCallback;

public class PushManager {
    private static final String PUSH_SERVICE = "com.heytap.mcs";
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Push is supported where the heytap push service is installed. */
    public static boolean isSupportPush(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PUSH_SERVICE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Without the push service there is no registration: the callback gets an error code. */
    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        callback.onRegister(-1, null);
    }
}
