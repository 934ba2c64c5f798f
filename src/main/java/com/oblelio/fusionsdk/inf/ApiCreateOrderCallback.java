package com.oblelio.fusionsdk.inf;

import com.oblelio.fusionsdk.entity.FsOrderInfo;

import org.json.JSONObject;

/**
 * Fusion服务器下单成功的回调: the order and the answer's data, handed to the adapter's pay.
 */
public interface ApiCreateOrderCallback {

    /**
     * Called only for code 0; jsPayArgs is the answer's data object.
     */
    void onCreateOrderCallback(FsOrderInfo orderInfo, JSONObject jsPayArgs);
}
