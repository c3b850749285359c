/* Stand-in for the Huawei HMS push SDK (not served): no HMS Core runs on this host. */
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class HMSPackageManager {
    private static final String HMS_CORE = "com.huawei.hwid";
    private final Context context;

    private HMSPackageManager(Context context) {
        this.context = context;
    }

    public static HMSPackageManager getInstance(Context context) {
        return new HMSPackageManager(context);
    }

    /** The state of the HMS Core package on this device. */
    public PackageManagerHelper.PackageStates getHMSPackageStates() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(HMS_CORE, 0);
            return info.enabled ? PackageManagerHelper.PackageStates.ENABLED : PackageManagerHelper.PackageStates.DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return PackageManagerHelper.PackageStates.NOT_INSTALLED;
        }
    }
}
