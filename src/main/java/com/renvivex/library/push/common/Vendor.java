package com.renvivex.library.push.common;

/**
 * 当前支持的厂商
 */
public enum Vendor {
    /**
     * 华为
     */
    HUAWEI,
    /**
     * 小米
     */
    XIOAMI,
    /**
     * OPPO
     */
    OPPO,
    /**
     * 其他的
     */
    OTHER,
    /**
     * VIVO
     */
    VIVO,
    /**
     * Google Play set.
     */
    GOOGLE_PLAY
}
