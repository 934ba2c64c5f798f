/*
 * Partner login result that is sent to the server for verification.
 */
package com.oblelio.fusionsdk.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 三方SDK登录返回的账号信息，提交给Fusion服务器验证
 */
public class ApiLoginAccount {

    public String accountName;

    public Map<String, String> tokens = new HashMap<String, String>();

    public ApiLoginAccount() {
    }

    /**
     * The given map is kept as-is, null included; JyApiManager sends a null map as {}.
     */
    public ApiLoginAccount(String accountName, Map<String, String> tokens) {
        this.accountName = accountName;
        this.tokens = tokens;
    }
}
