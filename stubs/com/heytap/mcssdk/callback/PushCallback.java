/* Stand-in for the OPPO (heytap) push SDK (not served): no heytap push service runs on this host. */
package com.heytap.mcssdk.callback;

public interface PushCallback {
    void onRegister(int code, String regId);
}
