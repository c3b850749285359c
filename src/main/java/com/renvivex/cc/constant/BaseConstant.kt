/*
 * Holds app-wide string and number constants: intent extra keys, user-data and error-message
 * codes, agreement page URLs built on one private base address, URL prefixes and empty-value
 * markers. Intent keys are shared between activities and must match on both the sending and the
 * reading side.
 */
package com.renvivex.cc.constant

class BaseConstant {
    companion object {
        /**
         * 平台网址
         */
        private const val PLATFORM_URL = "https://account.example/account"

        /**
         * Default app key, with a separate key for the pad build declared below.
         */
        const val APP_KEY = "YOUR_APP_KEY"

        /* 为平板定制的AppKey */
        const val APP_KEY_FOR_RENVIVEX_PAD = "YOUR_PAD_APP_KEY"

        /**
         * Broadcast action, with KEY_CYCLE_STATE naming the extra that carries the state.
         */
        const val ACTION_NOTIFY_CYCLE_STATE = "action_notify_cycle_state"
        const val KEY_CYCLE_STATE = "key_cycle_state"

        /**
         * Marker for "no value", chosen as -1 so it cannot clash with zero or positive ids.
         */
        const val INVALID_VALUE = -1

        /* key_intent */
        const val KEY_FROM = "from"
        /**
         * Value stored under KEY_FROM when the launch comes from a push.
         */
        const val VALUE_FROM_PUSH = "from_push"
        const val KEY_URL = "url"
        const val KEY_TITLE = "title"
        /**
         * These keys carry bar styling options in an intent alongside KEY_URL and KEY_TITLE.
         */
        const val KEY_BAR_COLOR = "barColor"
        const val KEY_BAR_IS_FULL = "barIsFullContent"
        const val KEY_BAR_DISAPPEAR = "barDisappear"
        const val KEY_BAR_ELEMENT_COLOR = "barElementColor"

        /**
         * user data
         */
        const val KEY_TOKEN = "token"

        /**
         * error about
         */
        const val MSG_RE_LOGIN = 1000
        /**
         * These message codes are separate from ErrorCode; MSG_RE_KILL_SELF is 1001, the same
         * number as ErrorCode.TOKEN_INVALID, so the two sets must not be mixed.
         */
        const val MSG_RE_KILL_SELF = 1001
        const val MSG_RE_LOGIN_PREEMPTIVE = 1002
        /**
         * http apis
         */
        /* 用户协议 */
        const val USER_AGREEMENT_URL = "${PLATFORM_URL}/agreement?appCode=YOUR_APP_CODE&type=1&index=0"
        /* 隐私协议 */
        const val PRIVACY_URL = "${PLATFORM_URL}/agreement?appCode=YOUR_APP_CODE&type=0&index=0"
        /* 个人信息收集声明 */
        const val PRIVACY_DATA_COLLECTED_URL = "${PLATFORM_URL}/agreement?appCode=YOUR_APP_CODE&type=1&index=1"
        /* 第三方信息共享声明 */
        const val THIRD_PARTY_SHARE_DATA_URL = "${PLATFORM_URL}/agreement?appCode=YOUR_APP_CODE&type=1&index=2"
        /* 儿童隐私声明 */
        const val CHILDREN_PRIVACY_URL = "${PLATFORM_URL}/agreement?appCode=YOUR_APP_CODE&type=1&index=5"

        /* URL中 - 各个模块的参数 */
        const val KEY_MODULE_URL = "module_url"
        /* URL中 - 各个模块的URL */
        const val KEY_MULTI_PART = "multi_part"
        const val KEY_MULTI_PART_NAME = "multi_part_name"
        const val PREFIX_HTTPS = "https"
        /**
         * "https" also starts with "http", so any prefix test against PREFIX_HTTP matches both
         * schemes unless PREFIX_HTTPS is checked first.
         */
        const val PREFIX_HTTP = "http"
        const val PREFIX_FILES = "file://"

        /**
         * FlutterMainActivity reads this extra as the name of the action sent to Flutter with the
         * route request.
         */
        const val KEY_CROSS_ACTION = "cross_action"

        const val REGISTER_METHOD_PHONE = "phone"
        const val REGISTER_METHOD_WECHAT = "wechat"

        /* Flutter能理解的参数列表 */
        const val PARAMS = "params"

        /* 空白的表示 */
        const val BLANK = " "
        /**
         * Returned by FlutterContainerActivity.getTag when the intent has no request extra.
         */
        const val EMPTY = ""
    }
}
