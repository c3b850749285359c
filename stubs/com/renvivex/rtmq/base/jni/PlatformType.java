/* Stand-in for the rtmq native SDK's PlatformType (not served): the platform sent at connect. */
package com.renvivex.rtmq.base.jni;

public enum PlatformType {
    ANDROID
}
