/*
 * Static helpers: building a login verification key from an MD5 hex digest, and checking through
 * PackageManager whether a package is installed.
 */
package com.oblelio.fusionsdk.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * JY开发接入工具类,包含大部分常用静态函数,帮助开发者快速开发SDK
 *
 */
public class JyGameHelper {

    /**
     * Concatenates the name, token and refType (as decimal text) before hashing; for example, "u",
     * "t" and 2 hash the string "ut2", and "jyvrf_" is put in front of the 32-character digest.
     */
    public static String getJyLoginVerifyKey(String jyuuName, String accessToken, int refType) {
        return "jyvrf_" + stringToMD5(jyuuName + accessToken + refType);
    }

    /**
     * Produces 32 lowercase hex characters, two per digest byte; if hashing fails, it returns the
     * input cut to 32 characters, or unchanged if it is shorter.
     */
    public static String stringToMD5(String str) {
        String ret = str;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] results = md.digest(str.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(2 * results.length);
            for (byte result : results) {
                // Integer.toHexString gives a single digit for values below 0x10, so a zero is
                // added first; byte 0x0a becomes "0a", not "a".
                if ((result & 0xff) < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(0xFF & result));
            }
            ret = hexString.toString();
        } catch (Exception e) {
            if (str.length() > 32) {
                ret = str.substring(0, 32);
            }
        }

        return ret;
    }

    /**
     * 获取已安装APK包是否存在
     * @param context
     * @param packagename
     * @return
     * @throws Resources.NotFoundException
     */
    public static boolean hasInstallApk(Context context, String packagename) throws Resources.NotFoundException {
        boolean ret = false;

        // A null or empty package name returns false without querying PackageManager.
        if (!TextUtils.isEmpty(packagename)) {
            PackageManager packageManager = context.getPackageManager();

            try {
                packageManager.getPackageInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
                ret = true;
            } catch (PackageManager.NameNotFoundException e) {
                ret = false;
            } catch (Exception e) {
                if (!ret) {
                    // Any failure other than NameNotFoundException is rethrown as
                    // Resources.NotFoundException, which matches the declared throws clause.
                    throw new Resources.NotFoundException();
                }
            }
        }

        return ret;
    }

}
