/* Stand-in for the Xiaomi MiPush SDK (not served): no MiPush service runs on this host. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    /** Registration goes to the MiPush service, which is not on this host: nothing is answered. */
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
