/*
 * Collects small helpers: an app label, a toast, the request time in seconds, AES encryption keyed
 * by a password together with hex conversion, a password format check and an SD card check.
 */
package com.oblelio.fusionsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 常用工具
 */
public class JyUtil {

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            JyLog.e(e.getMessage(), e);
            return "";
        }
    }

    /**
     * A short toast; call it on the UI thread.
     */
    public static void showTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求时间 req_time: seconds since 1970.
     */
    public static long now() {
        // Integer division drops the milliseconds, so 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * AES with a 128-bit key taken from the MD5 of the password; null on failure.
     */
    public static byte[] encrypt(String content, String password) {
        try {
            return aes(Cipher.ENCRYPT_MODE, password).doFinal(content.getBytes("UTF-8"));
        } catch (Exception e) {
            JyLog.e(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Takes the bytes that encrypt made. A wrong password or damaged input usually fails the
     * padding check and gives null.
     */
    public static byte[] decrypt(byte[] content, String password) {
        try {
            return aes(Cipher.DECRYPT_MODE, password).doFinal(content);
        } catch (Exception e) {
            JyLog.e(e.getMessage(), e);
            return null;
        }
    }

    private static Cipher aes(int mode, String password) throws Exception {
        // The MD5 digest is 16 bytes, which makes an AES-128 key. The same password always gives
        // the same key, so decrypt reverses encrypt.
        byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
        // With ECB and PKCS5 padding the output is a multiple of 16 bytes: 5 bytes of content
        // become 16.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            // The mask turns signed bytes into 0..255, so -1 becomes "ff" and then "FF". A single
            // digit such as 10 → "a" is padded to "0A".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * null for an empty text.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1) {
            return null;
        }
        // "0AFF" gives {10, -1}. With an odd length the last character is ignored, and a non-hex
        // pair makes parseInt throw.
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * 密码只能为数字和字母
     */
    public static boolean isAWPwdFormat(String pwd) {
        // The + needs at least one character, so "" is rejected. "abc123" passes and "abc_1" does
        // not.
        return pwd.matches("[a-zA-Z0-9]+");
    }

    public static boolean isSDMOUNTED() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
