/*
 * Maps the type numbers used in onExtendResult to description strings. getDesc scans every
 * constant in turn: getDesc(2) returns "fusion_ext_info", and any number with no match returns
 * null.
 */
package com.oblelio.fusionsdk.define;

/**
 * 扩展回调类型，onExtendResult(type, data) 的 type
 */
public enum FusionExtendListenerType {

    /**
     * Fusion 扩展信息配置
     */
    FUSION_EXT_INFO(2, "fusion_ext_info");

    private final int type;
    private final String desc;

    FusionExtendListenerType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public static String getDesc(int type) {
        for (FusionExtendListenerType t : values()) {
            if (t.type == type) {
                return t.desc;
            }
        }
        return null;
    }
}
