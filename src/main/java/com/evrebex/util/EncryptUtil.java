/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding and returns Base64 text. The key is
 * held as three static parts that the setters must fill before encrypt is called. Any failure,
 * such as a key of unusable length, is printed and turns into a null result rather than an
 * exception.
 */
package com.evrebex.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    private static String key1 = "";
    private static String key2 = "";
    private static String key3 = "";

    public static void setKey1(String _key1){
        key1 = _key1;
    }

    public static void setKey2(String _key2) {
        key2 = _key2;
    }

    public static void setKey3(String _key3) {
        key3 = _key3;
    }

    private static byte[] getKey(String key1, String key2, String key3) {
        // Parts are joined in order key1, key2, key3 before UTF-8 encoding, so three ASCII parts
        // of 8, 4 and 4 characters give a 16-byte AES-128 key.
        return (key1+key2+key3).getBytes(Charset.forName(Constant.DEFAUKT_CHARSET));
    }

    /**
     * 对字符串进行加密，返回Base64编码字符串
     */
    public static String encrypt(String message) {

        try {
            Cipher cipher = Cipher.getInstance(Constant.SECRET_KEY_CLASS);
            SecretKeySpec keySpec = new SecretKeySpec(getKey(key1, key2, key3), Constant.SECRET_KEY);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);


            // The message is turned into bytes with the platform default charset, and
            // Base64.DEFAULT inserts line breaks into longer output.
            return Base64.encodeToString(cipher.doFinal(message.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
