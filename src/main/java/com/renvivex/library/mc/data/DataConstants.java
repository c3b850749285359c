/*
 * Holds the SP_FILE_NAME value and the public key for the stored device id; it cannot be
 * instantiated.
 */
package com.renvivex.library.mc.data;

public class DataConstants {
    static final String SP_FILE_NAME = "renvivex_message_center";
    public static final String KEY_DEVICE_ID = "device_id";

    private DataConstants() {
    }
}
