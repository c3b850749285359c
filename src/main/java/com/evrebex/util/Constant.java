/*
 * Shared string settings naming the text charset and the AES cipher used by EncryptUtil.
 */
package com.evrebex.util;

public class Constant {
    //默认编码格式
    public static String DEFAUKT_CHARSET = "UTF-8";

    //key
    public static String SECRET_KEY = "AES";

    //算法类别
    public static String SECRET_KEY_CLASS = "AES/ECB/PKCS5Padding";
}
