/*
 * Resolves a device id once per process and caches it: the first call asks each DeviceIdSource in
 * turn and keeps the first non-null result, and later calls return the cached value without
 * locking.
 */
package com.pribetra.plugin.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pribetra.plugin.exception.NoDeviceIdException;

public class DeviceIdResolver {
    private static volatile String cachedValue = null;
    
    public static String resolve(Context context, boolean forceRegenerate) throws NoDeviceIdException {
        String id = cachedValue;
        if (id == null) {
            // The volatile field lets the unlocked read see a fully published id, and the second
            // read inside the lock stops two threads from both querying the sources.
            synchronized (DeviceIdResolver.class) {
                id = cachedValue;
                if (id == null) {
                    // Try each source in turn; the first one that yields an id wins
                    for (DeviceIdSource source : DeviceIdSource.all()) {
                        try {
                            id = source.read(context);
                            cachedValue = id;
                        } catch (NoDeviceIdException e) {
                        }
                        if (id != null) {
                            return id;
                        }
                    }
                    // Nothing is cached on failure, so the next call tries every source again.
                    throw new NoDeviceIdException();
                }
            }
        }
        return id;
    }
    
    private static void requirePermission(Context context, String permission) {
        if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }
}
