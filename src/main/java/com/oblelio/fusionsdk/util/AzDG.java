package com.oblelio.fusionsdk.util;

/**
 * Decodes nothing. FusionConfigHelper reads its config asset fssdk_config through this class; the
 * project's rule is that code hiding its own strings or resources gets no working decoder, and no
 * fssdk_config is shipped, encrypted or plain. So decrypt returns no content, the config can't be
 * read, and FusionSDK.init reports onInitFailed.
 */
public class AzDG {

    /**
     * Always returns an empty array, whatever data and key are given.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return new byte[0];
    }
}
