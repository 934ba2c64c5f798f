package com.oblelio.fusionsdk.util;

import android.content.res.Resources;

/**
 * 尺寸换算: PixValue.dip.valueOf(35) gives 35 dp in pixels of this screen.
 */
public class PixValue {
    public static final PixValue dip = new PixValue();

    public int valueOf(int value) {
        // Uses the system display metrics and rounds to the nearest pixel, e.g. density 1.5 gives
        // 35 → 52.5 + 0.5 → 53.
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
