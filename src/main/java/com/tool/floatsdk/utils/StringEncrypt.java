/*
 * Hashes UTF-8 text with a named MessageDigest algorithm and renders the bytes as lowercase hex,
 * two characters per byte.
 */
package com.tool.floatsdk.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringEncrypt {
    private static final String TAG = StringEncrypt.class.getSimpleName();

    //十六进制字母的大小写
    public enum Case {
        LOWER
    }

    //按 algorithm 计算 text 的摘要，返回十六进制字符串
    public static String encodeByAsymmetric(String text, String algorithm, Case letterCase) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Formatting a negative byte adds 256, so -1 becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
            // An unknown algorithm name yields an empty string, not null.
            return "";
        }
    }
}
