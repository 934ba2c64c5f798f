package com.oblelio.fusionsdk.util;

import android.content.res.Resources;

import com.oblelio.fusionsdk.resource.utils.ResourceString;

/**
 * 资源文字。The SDK's texts live in the built-in ResourceString table, not in string resources,
 * so the Resources and package name handed in are not needed for them.
 */
public class ReflectResource {
    private static ReflectResource instance;

    /**
     * The arguments are ignored. The first call creates the instance and later calls return it
     * unchanged.
     */
    public static ReflectResource getInstance(Resources resources, String packageName) {
        if (instance == null) {
            instance = new ReflectResource();
        }
        return instance;
    }

    public String getResApkString(String key) {
        return ResourceString.getString(key);
    }
}
