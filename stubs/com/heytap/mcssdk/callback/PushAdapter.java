/* Stand-in for the OPPO (heytap) push SDK (not served): no heytap push service runs on this host. */
package com.heytap.mcssdk.callback;

public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int code, String regId) {
    }
}
