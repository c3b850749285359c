/*
 * Computes a file's MD5 as lowercase hex and compares it with an expected value. checkMD5 relies
 * on calculateMD5, which returns null for anything that is not a readable regular file, so a
 * missing file never matches.
 */
package com.evrebex.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件MD5 util类 <br>
 */
public class MD5 {

    /**
     * 校验文件MD5
     *
     * @return 文件存在且MD5一致(忽略大小写)时返回 true
     */
    public static boolean checkMD5(String md5, File file) {
        if (TextUtils.isEmpty(md5) || file == null) {
            return false;
        }
        String fileMd5 = calculateMD5(file);
        // Case-insensitive, so an expected value in upper case still matches the lowercase result.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }

    /**
     * 计算文件MD5
     *
     * @return 小写十六进制字符串, 文件无法读取时返回 null
     */
    public static String calculateMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte gives two hex digits, a negative byte as its unsigned value: -1
                // becomes ff, so the result has 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e(ExceptionUtil.exceptionToStr(e));
        }
        return null;
    }
}
