package com.oblelio.fusionsdk.util;

import com.oblelio.fusionsdk.helper.JyGameHelper;

/**
 * MD5工具
 */
public class JyMD5 {

    /**
     * 32 lower-case hex characters, the same digest as JyGameHelper.stringToMD5.
     */
    public static String stringToMD5(String str) {
        // Delegates, so both names always give the same digest for the same text.
        return JyGameHelper.stringToMD5(str);
    }
}
