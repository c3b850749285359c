/*
 * Non-instantiable holder: the private constructor blocks creating instances.
 */
package com.rallefen.qrscan;

public final class CheckPermissionUtils {
    private CheckPermissionUtils() {
    }
}
