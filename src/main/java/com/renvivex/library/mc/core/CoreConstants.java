/*
 * Shared constants for the core package: intent action names for disconnect, reconnect, heartbeat,
 * bind and unbind, the extra keys that carry their arguments, and a default heartbeat.
 */
package com.renvivex.library.mc.core;

class CoreConstants {
    /**
     * These are package-private, so only code in this package can build or match intents with
     * these actions and extras.
     */
    static final String ACTION_DISCONNECT = "com.renvivex.library.mc.inner.intent.DISCONNECT";
    static final String ACTION_RECONNECT = "com.renvivex.library.mc.inner.intent.RECONNECT";
    static final String ACTION_SET_HEARTBEAT = "com.renvivex.library.mc.inner.intent.SET_HEARTBEAT";
    static final String ACTION_BIND = "com.renvivex.library.mc.inner.intent.BIND";
    static final String ACTION_UNBIND = "com.renvivex.library.mc.inner.intent.UNBIND";

    static final String EXTRA_HEARTBEAT = "extra_heartbeat";
    static final String EXTRA_INIT_DID = "extra_init_did";
    static final String EXTRA_INIT_UID = "extra_init_uid";
    static final String EXTRA_INIT_TOKEN = "extra_init_token";
    static final String EXTRA_UID = "extra_uid";
    static final String EXTRA_DEVICE_TOKEN = "extra_device_token";
    static final String EXTRA_PWD = "extra_pwd";
    static final String EXTRA_AUTH = "extra_auth";

    /**
     * Default heartbeat interval, in seconds
     */
    static final int DEFAULT_HEARTBEAT = 30;
}
