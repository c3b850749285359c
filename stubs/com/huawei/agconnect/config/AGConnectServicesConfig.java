/* Stand-in for the Huawei HMS push SDK (not served): no HMS Core runs on this host. */
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    /** The app ships no AppGallery Connect settings: no value for any path. */
    public String getString(String path) {
        return null;
    }
}
