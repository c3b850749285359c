/*
 * String keys shared by the push core: the extras key that carries a message id, a Xiaomi prefix,
 * and meta-data names for vendor credentials.
 */
package com.renvivex.library.push.core;

class CoreConstants {
    static final String KEY_RENVIVEX_PUSH_MSG_ID = "_s_msgId";
    static final String META_DATA_XIAOMI_PREFIX = "MI-";
    static final String META_DATA_NAME_OPPO_APP_KEY = "OPPO_APP_KEY";
    static final String META_DATA_NAME_OPPO_APP_SECRET = "OPPO_APP_SECRET";
    static final String META_DATA_NAME_XIAOMI_APP_KEY = "XIAOMI_APP_KEY";
    static final String META_DATA_NAME_XIAOMI_APP_ID = "XIAOMI_APP_ID";
}
