package com.pribetra.plugin.e;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pribetra.plugin.exception.b;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A device-id source. a() gives them in the order SDK98wanAdapter.getPhoneInfo tries them: the
 * telephony device id, ANDROID_ID, the wlan0 MAC address. A source that yields nothing throws b.
 */
abstract class d {

    abstract String a(Context context) throws b;

    static d[] a() {
        return new d[]{new d() {
            @Override
            String a(Context context) throws b {
                // getDeviceId needs READ_PHONE_STATE, checked as DeviceIdResolver.requirePermission does.
                if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    throw new b();
                }
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return orThrow(tm.getDeviceId());
            }
        }, new d() {
            @Override
            String a(Context context) throws b {
                return orThrow(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        }, new d() {
            @Override
            String a(Context context) throws b {
                try {
                    Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = reader.readLine();
                    reader.close();
                    return orThrow(line == null ? null : line.trim());
                } catch (IOException e) {
                    throw new b();
                }
            }
        }};
    }

    private static String orThrow(String id) throws b {
        if (TextUtils.isEmpty(id)) {
            throw new b();
        }
        return id;
    }
}
