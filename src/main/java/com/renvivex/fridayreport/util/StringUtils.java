package com.renvivex.fridayreport.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers; the disk cache keeps each record as base64 (which never holds its ',' divider).
 */
public class StringUtils {

    private StringUtils() {
    }

    public static byte[] strToBase64(String str) {
        return Base64.encode(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String base64BytesToStr(byte[] bytes) {
        return new String(Base64.decode(bytes, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
