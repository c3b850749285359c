/*
 * Fixed constants for reporting: the two endpoint addresses, the request timeout and retry count,
 * the response field names and success code, and the cache and crash directory names.
 */
package com.renvivex.fridayreport;

public class Define {

    private Define() {
        // Throws so no instance can ever be made.
        throw new IllegalAccessError(UTILITY_CLASS);
    }

    public static final int TIMEOUT_MS = 10 * 1000;
    public static final String POST_URL = "https://analytics.example/friday/agent/api/app/v2/report";
    public static final String POST_PROXY_URL = "https://console.example/buz/strategy/ip";
    public static final int NUM_RETRY = 1;
    public static final String RESPONSE_CODE = "code";
    public static final String RESPONSE_MESSAGE = "message";
    public static final int CODE_SUCCESS = 0;
    public static final String DEFAULT_CACHE_DIR = "friday_cache";
    public static final String DEFAULT_CRASH_DIR = "friday_crash";

    public static final String UTILITY_CLASS = "Utility class";
}
