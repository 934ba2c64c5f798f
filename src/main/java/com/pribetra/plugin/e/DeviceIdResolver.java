package com.pribetra.plugin.e;

import android.content.Context;

import com.pribetra.plugin.exception.b;

public class DeviceIdResolver {
    private static volatile String cachedValue = null;
    
    public static String resolve(Context context, boolean forceRegenerate) throws b {
        String id = cachedValue;
        if (id == null) {
            synchronized (DeviceIdResolver.class) {
                id = cachedValue;
                if (id == null) {
                    // Try each source in turn; the first one that yields an id wins
                    for (d dispatcher : d.a()) {
                        try {
                            id = dispatcher.a(context);
                            cachedValue = id;
                        } catch (b e) {
                        }
                        if (id != null) {
                            return id;
                        }
                    }
                    throw new b();
                }
            }
        }
        return id;
    }
    
    private static void requirePermission(Context context, String permission) {
        if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != 0) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }
}
