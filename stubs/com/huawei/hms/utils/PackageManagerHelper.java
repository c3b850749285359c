/* Stand-in for the Huawei HMS push SDK (not served): no HMS Core runs on this host. */
package com.huawei.hms.utils;

public class PackageManagerHelper {
    public enum PackageStates {
        ENABLED, DISABLED, NOT_INSTALLED
    }
}
