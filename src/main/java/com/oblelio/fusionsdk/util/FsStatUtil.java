package com.oblelio.fusionsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 请求中的设备和应用信息: fac_no, devc_info, imei, pkg_name, pkg_ver.
 */
public class FsStatUtil {

    /**
     * 设备编号: the ANDROID_ID.
     */
    public static String getFacNo(Context context) {
        // Can be null when the system has no value set.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备信息: manufacturer/model/Android release.
     */
    public static String getDeviceInfo() {
        // For example, a manufacturer X, model Y and release 9 give "X/Y/9".
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
    }

    /**
     * Needs READ_PHONE_STATE, like SDK98wanAdapter.getPhoneInfo; without it (and on recent Android)
     * gives null, as a device without an id does.
     */
    public static String getPhoneIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns "" rather than null when the package cannot be found.
     */
    public static String getPackageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            JyLog.e(e.getMessage(), e);
            return "";
        }
    }
}
