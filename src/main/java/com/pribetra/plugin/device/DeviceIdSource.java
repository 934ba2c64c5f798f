/*
 * Defines the device-id sources. Each one either returns a non-empty id or throws, so a caller can
 * try the array in order and stop at the first source that returns.
 */
package com.pribetra.plugin.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pribetra.plugin.exception.NoDeviceIdException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A device-id source. all() gives them in the order SDK98wanAdapter.getPhoneInfo tries them: the
 * telephony device id, ANDROID_ID, the wlan0 MAC address. A source that yields nothing throws
 * NoDeviceIdException.
 */
abstract class DeviceIdSource {

    abstract String read(Context context) throws NoDeviceIdException;

    /**
     * Builds new instances on every call. The array order is the order in which the sources should
     * be tried.
     */
    static DeviceIdSource[] all() {
        return new DeviceIdSource[]{new DeviceIdSource() {
            @Override
            String read(Context context) throws NoDeviceIdException {
                // getDeviceId needs READ_PHONE_STATE, checked as DeviceIdResolver.requirePermission does.
                if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    throw new NoDeviceIdException();
                }
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return orThrow(tm.getDeviceId());
            }
        }, new DeviceIdSource() {
            @Override
            String read(Context context) throws NoDeviceIdException {
                return orThrow(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        }, new DeviceIdSource() {
            @Override
            String read(Context context) throws NoDeviceIdException {
                try {
                    // If the file does not exist, cat writes nothing to standard output. readLine
                    // then gives null, and orThrow throws.
                    Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = reader.readLine();
                    reader.close();
                    // Only the first line is used. It is trimmed so that a line of spaces counts
                    // as empty.
                    return orThrow(line == null ? null : line.trim());
                } catch (IOException e) {
                    // An IOException, for example when the command cannot be started, is reported
                    // as no id.
                    throw new NoDeviceIdException();
                }
            }
        }};
    }

    private static String orThrow(String id) throws NoDeviceIdException {
        // null and "" are handled alike, so every source reports "no id" in the same way.
        if (TextUtils.isEmpty(id)) {
            throw new NoDeviceIdException();
        }
        return id;
    }
}
