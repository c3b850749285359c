/* Stand-in for the Huawei HMS push SDK (not served): no HMS Core runs on this host. */
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
