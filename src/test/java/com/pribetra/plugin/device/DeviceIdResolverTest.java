package com.pribetra.plugin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pribetra.plugin.exception.NoDeviceIdException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdResolverTest {

    /** The first source that yields an id wins and is kept; with none, NoDeviceIdException. */
    @Test
    public void firstSourceWithAnIdWinsAndIsCachedNoneThrows() throws Exception {
        Field cache = DeviceIdResolver.class.getDeclaredField("cachedValue");
        cache.setAccessible(true);
        cache.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        // No device id, no ANDROID_ID; the last source is the host's wlan0 address (none in CI containers).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        File wlan0 = new File("/sys/class/net/wlan0/address");
        if (wlan0.exists()) {
            assertEquals(new String(Files.readAllBytes(wlan0.toPath())).trim(), DeviceIdResolver.resolve(app, false));
            cache.set(null, null);
        } else {
            assertThrows(NoDeviceIdException.class, () -> DeviceIdResolver.resolve(app, false));
        }

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        phone.setDeviceId("860000000000001");
        assertEquals("860000000000001", DeviceIdResolver.resolve(app, false));
        phone.setDeviceId("860000000000002");
        assertEquals("860000000000001", DeviceIdResolver.resolve(app, true));
    }
}
