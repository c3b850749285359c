/* Stand-in for the vivo push SDK (not served): no vivo push service runs on this host. */
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
