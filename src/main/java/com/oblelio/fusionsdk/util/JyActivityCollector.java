/*
 * Keeps every SDK activity handed to addActivity so that finishAll can close them together.
 */
package com.oblelio.fusionsdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK界面的Activity集合, so they can all be closed at once.
 */
public class JyActivityCollector {
    /**
     * A static list holding each added activity until finishAll. Adding the same activity twice
     * stores it twice.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared after the loop because removing entries while iterating would throw.
        activities.clear();
    }
}
