/*
 * Shows nothing itself: it runs a two-step server handshake and then hands off to the recharge
 * screen. onCreate compares the cached TOKEN store with the logged-in gid and uid from LOGININFO
 * and UIDINFO, then starts tokenRunnable when a new token is needed or userInfoRunnable when the
 * cached one is still valid. tokenRunnable requests a token, commits it to TOKEN and starts
 * userInfoRunnable. userInfoRunnable reads that token back, broadcasts it, fetches account data
 * into UINFO and opens KxwRechargeActivity with the order extras from getRechargeInfo. Either step
 * shows a toast and finishes on failure, and the steps pass data only through the preference
 * stores.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("CommitPrefEdits")
public class KxwAccountInfoActivity extends KxwBaseActivity {

    /**
     * The three handles are reassigned each time a store is opened, from onCreate and from the
     * worker threads, so each one only points at the store opened last. Every read therefore opens
     * its store immediately before use.
     */
    private SharedPreferences sp, sharedPreferences, sPreferences;
    private static final String LOGININFO = "loginInfo";
    private static final String UIDINFO = "uidInfo";
    private static final String TOKEN = "token";
    /**
     * Each map holds the last getAll() snapshot or request/response for one step. The cast assumes
     * every entry in these stores is a String, so a value of another type throws
     * ClassCastException when it is assigned to a String.
     */
    private Map<String, String> loginInfoMap;
    private Map<String, String> uidInfoMap;
    private Map<String, String> tokenMap;
    private Map<String, String> tokenLoginInfoMap;
    private Map<String, String> tokenLoginNameMap;
    private Map<String, String> tokenUidMap;
    private Map<String, String> tokenRequestParams;
    private Map<String, String> tokenResponse;
    private Map<String, String> userInfoLoginInfoMap;
    private Map<String, String> userInfoLoginNameMap;
    private Map<String, String> userInfoUidMap;
    private Map<String, String> userInfoTokenMap;
    private Map<String, String> roleInfoMap;
    private Map<String, String> userInfoRequestParams;
    private Map<String, String> userInfoResponse;
    private Map<String, String> rechargeInfoMap;
    private Map<String, String> rechargeInfo;
    /**
     * Names of further preference files shared with the rest of the SDK, used the same way as the
     * three keys above.
     */
    private static final String LOGINNAME = "loginName";
    private static final String ROLEINFO = "roleInfo";
    private static final String UINFO = "uinfo";

    private UrlInfo urlInfo = new UrlInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(LOGININFO, MODE_PRIVATE);
        loginInfoMap = new HashMap<String, String>();
        loginInfoMap = (Map<String, String>) sp.getAll();
        // gid and uid are the login that the cached token must match.
        String gid = loginInfoMap.get("gid");

        sharedPreferences = getSharedPreferences(UIDINFO, MODE_PRIVATE);
        uidInfoMap = new HashMap<String, String>();
        uidInfoMap = (Map<String, String>) sharedPreferences.getAll();
        String uid = uidInfoMap.get("uid");
        tokenMap = new HashMap<String, String>();
        sp = getSharedPreferences(TOKEN, MODE_PRIVATE);
        tokenMap = (Map<String, String>) sp.getAll();
        // get() on a non-empty map may still return null: a token answer without timeOut stores
        // none, and a null uid or gid is stored as no entry.
        if (!tokenMap.isEmpty()) {
            String gidToken = tokenMap.get("gid");
            String uidToken = tokenMap.get("uid");
            // A cached token is reused only if it was issued for the same gid and uid that are now
            // logged in and has a timeOut. Any mismatch or missing entry, or an empty token store,
            // falls through to requesting a new token.
            if (gidToken != null && uidToken != null && tokenMap.get("timeOut") != null
                    && gidToken.equals(gid) && uidToken.equals(uid)) {
                // timeOut is stored in seconds, and appending "000" scales it to milliseconds so
                // it can be compared with currentTimeMillis. For example, "1500" becomes
                // "1500000", which is 1500 s.
                String timeOut = tokenMap.get("timeOut") + "000";
                long time = Long.parseLong(timeOut);
                long sTime = System.currentTimeMillis();
                // A token whose time equals the current millisecond still counts as valid. Only a
                // strictly later clock sends the flow back to tokenRunnable.
                if (sTime > time) {
					/*Token已失效，重新获取*/
                    new Thread(tokenRunnable).start();
                } else {
					/*Token未失效，直接走第二步*/
                    new Thread(userInfoRunnable).start();
                }
            } else {
                new Thread(tokenRunnable).start();
            }
        } else {
            new Thread(tokenRunnable).start();
        }

    }

    /**
     * First step: it collects the login data and the per-user key, signs the request, posts it to
     * the token path, and on success stores the result and chains to userInfoRunnable.
     */
    Runnable tokenRunnable = new Runnable() {

        @SuppressLint("CommitPrefEdits")
        @Override
        public void run() {
            SharedPreferences sharedPreferences = getSharedPreferences("sign", MODE_PRIVATE);
            // num is the "address" entry of the "sign" store, or "" when unset. It is both a
            // request parameter and part of the signature.
            String num = sharedPreferences.getString("address", "");
            String path = urlInfo.getTOKENPATH();
            tokenLoginInfoMap = new HashMap<String, String>();
            sPreferences = getSharedPreferences(LOGININFO, MODE_PRIVATE);
            tokenLoginInfoMap = (Map<String, String>) sPreferences.getAll();
            String gid = tokenLoginInfoMap.get("gid");
            String api_key = tokenLoginInfoMap.get("api_key");
            String secret_key = tokenLoginInfoMap.get("secret_key");

            sPreferences = getSharedPreferences(LOGINNAME, MODE_PRIVATE);
            tokenLoginNameMap = new HashMap<String, String>();
            tokenLoginNameMap = (Map<String, String>) sPreferences.getAll();
            String loginName = tokenLoginNameMap.get("loginName");

            sPreferences = getSharedPreferences(UIDINFO, MODE_PRIVATE);
            tokenUidMap = new HashMap<String, String>();
            tokenUidMap = (Map<String, String>) sPreferences.getAll();
            String uid = tokenUidMap.get("uid");

            List<UserInfo> userList = new ArrayList<UserInfo>();
            userList = getUserList(KxwAccountInfoActivity.this);
            // Stays "" when no stored user matches both loginName and gid. If several match, the
            // loop keeps the key of the last one.
            String key = "";
            for (UserInfo user : userList) {
                if (user.getLoginName().equals(loginName) && user.getGid().equals(gid)) {
                    key = user.getKey();
                }
            }

            tokenRequestParams = new HashMap<String, String>();
            tokenRequestParams.put("uid", uid);
            tokenRequestParams.put("num", num);
            tokenRequestParams.put("gid", gid);
            tokenRequestParams.put("key", key);
            tokenRequestParams.put("api_key", api_key);
            tokenRequestParams.put("secret_key", secret_key);
            // Parameters join with no separator in the order uid, num, gid, key, api_key. For
            // example, uid "7", num "", gid "3", key "k" and api_key "a" hash "73ka", and that
            // hash joined with secret_key is hashed again. A null value joins as the text "null".
            String sign = md5(md5(uid + num + gid + key + api_key) + secret_key);
            tokenRequestParams.put("sign", sign);

            // Device identifiers are added after signing, so they are not part of sign. The same
            // holds for "a".
            String phone_sim = getSimNumber();
            String phone_id = getPhoneId();
            tokenRequestParams.put("phone_sim", phone_sim);
            tokenRequestParams.put("phone_id", phone_id);
            tokenRequestParams.put("a", "1");

            tokenResponse = new HashMap<String, String>();
            tokenResponse = sendPOSTRequestToken(path, tokenRequestParams, "UTF-8");
            // Only an empty response map counts as failure. A non-empty map is stored as given,
            // even if token or timeOut is missing; the next onCreate then requests a new token.
            if (!tokenResponse.isEmpty()) {
                String token = tokenResponse.get("token");
                String timeOut = tokenResponse.get("timeOut");
                sPreferences = getSharedPreferences(TOKEN, MODE_PRIVATE);
                Editor editor = sPreferences.edit();
                editor.putString("uid", uid);
                editor.putString("gid", gid);
                editor.putString("token", token);
                editor.putString("timeOut", timeOut);
                // commit() writes synchronously before userInfoRunnable starts. That runnable reads
                // the token back from the TOKEN preferences rather than receiving it directly, so
                // the write must land first.
                editor.commit();
				/*同步--》第二步uinfo地址*/
                new Thread(userInfoRunnable).start();
            } else {
                // This runs on a worker thread: the toast and finish() go to the UI thread, and
                // this thread ends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取Token失败，请重试！");
                        KxwAccountInfoActivity.this.finish();
                    }
                });
            }

        }
    };

    /**
     * Second step: it relies on the TOKEN store holding a token, either just committed by
     * tokenRunnable or found valid by onCreate. It then fetches the user's account data and opens
     * the recharge screen.
     */
    Runnable userInfoRunnable = new Runnable() {

        @SuppressLint({"CommitPrefEdits", "UseSparseArrays"})
        @Override
        public void run() {
            SharedPreferences sharedPreferences = getSharedPreferences("sign", MODE_PRIVATE);
            String num = sharedPreferences.getString("address", "");
            String path = urlInfo.getUINFOPATH();

            userInfoLoginInfoMap = new HashMap<String, String>();
            sPreferences = getSharedPreferences(LOGININFO, MODE_PRIVATE);
            userInfoLoginInfoMap = (Map<String, String>) sPreferences.getAll();
            String gid = userInfoLoginInfoMap.get("gid");
            String api_key = userInfoLoginInfoMap.get("api_key");
            String secret_key = userInfoLoginInfoMap.get("secret_key");

            sPreferences = getSharedPreferences(LOGINNAME, MODE_PRIVATE);
            userInfoLoginNameMap = new HashMap<String, String>();
            userInfoLoginNameMap = (Map<String, String>) sPreferences.getAll();
            String loginName = userInfoLoginNameMap.get("loginName");

            sp = getSharedPreferences(UIDINFO, MODE_PRIVATE);
            userInfoUidMap = new HashMap<String, String>();
            userInfoUidMap = (Map<String, String>) sp.getAll();
            String uid = userInfoUidMap.get("uid");

            sPreferences = getSharedPreferences(TOKEN, MODE_PRIVATE);
            userInfoTokenMap = new HashMap<String, String>();
            userInfoTokenMap = (Map<String, String>) sPreferences.getAll();
            String token = userInfoTokenMap.get("token");
            // Sent before the user-info request and whatever its result. setPackage limits
            // delivery to receivers in this app. The token extra is sent even when it is null.
            Intent intent = new Intent("zwq3");
            intent.setPackage(getPackageName());
            intent.putExtra("token", token);
            sendOrderedBroadcast(intent, null);

            sPreferences = getSharedPreferences(ROLEINFO, MODE_PRIVATE);
            roleInfoMap = new HashMap<String, String>();
            roleInfoMap = (Map<String, String>) sPreferences.getAll();
            // serverId comes from the game's stored role info and enters both the parameters and
            // the signature.
            String serverId = roleInfoMap.get("serverId");

            userInfoRequestParams = new HashMap<String, String>();

            userInfoRequestParams.put("uid", uid);
            userInfoRequestParams.put("gid", gid);
            userInfoRequestParams.put("serverId", serverId);
            userInfoRequestParams.put("num", num);
            userInfoRequestParams.put("token", token);
            userInfoRequestParams.put("api_key", api_key);

            // Same double hash as the token step, but the order here is uid, gid, serverId, num,
            // token, api_key. The server side must use this exact order.
            String sign = md5(md5(uid + gid + serverId + num + token + api_key) + secret_key);
            userInfoRequestParams.put("sign", sign);
            String phone_sim = getSimNumber();
            String phone_id = getPhoneId();
            userInfoRequestParams.put("phone_sim", phone_sim);
            userInfoRequestParams.put("phone_id", phone_id);
            userInfoRequestParams.put("a", "1");

            userInfoResponse = new HashMap<String, String>();
            userInfoResponse = sendPOSTRequestUserInfo(path, userInfoRequestParams, "UTF-8");
            // Only the string "1" means success. A missing code is null, fails the equals check
            // and takes the failure branch.
            String code = userInfoResponse.get("code");
            if ("1".equals(code)) {
                String phone = userInfoResponse.get("phone");
                String integration = userInfoResponse.get("integration");
                String kxcoin = userInfoResponse.get("kxcoin");
                String experience = userInfoResponse.get("experience");
                String kxdou = userInfoResponse.get("kxdou");
                String vipLevel = userInfoResponse.get("vipLevel");
                String kxdouRate = userInfoResponse.get("kxdouRate");
                // commit() writes the account fields synchronously. Any of them missing from the
                // response is stored as a null value.
                sPreferences = getSharedPreferences(UINFO, MODE_PRIVATE);
                Editor editor = sPreferences.edit();
                editor.putString("phone", phone);
                editor.putString("integration", integration);
                editor.putString("kxcoin", kxcoin);
                editor.putString("experience", experience);
                editor.putString("kxdou", kxdou);
                editor.putString("vipLevel", vipLevel);
                editor.putString("kxdouRate", kxdouRate);
                editor.commit();
                rechargeInfo = new HashMap<String, String>();
                // Order data comes from the Intent that started this activity and is forwarded
                // unchanged, except that body and serverName arrive already URL-encoded.
                rechargeInfo = getRechargeInfo();
                Intent intent2 = new Intent(KxwAccountInfoActivity.this, KxwRechargeActivity.class);
                intent2.putExtra("gameName", rechargeInfo.get("gameName"));
                intent2.putExtra("orderOn", rechargeInfo.get("orderOn"));
                intent2.putExtra("body", rechargeInfo.get("body"));
                intent2.putExtra("roleId", rechargeInfo.get("roleId"));
                intent2.putExtra("serverName", rechargeInfo.get("serverName"));
                intent2.putExtra("amount", rechargeInfo.get("amount"));
                intent2.putExtra("goodsNum", rechargeInfo.get("goodsNum"));
                intent2.putExtra("attach", rechargeInfo.get("attach"));
                // Called from the worker thread. finish() removes this activity, so going back
                // from the recharge screen does not return here.
                startActivity(intent2);
                KxwAccountInfoActivity.this.finish();
            } else {
                // As on the token failure path. The server's "mes" text is shown as is.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(userInfoResponse.get("mes"));
                        KxwAccountInfoActivity.this.finish();
                    }
                });
            }
        }

    };

    /**
     * Reads the eight order extras from the launching Intent. Only body and serverName are
     * URL-encoded in UTF-8, and the other values pass through as is.
     */
    public Map<String, String> getRechargeInfo() {
        String gameName = getIntent().getStringExtra("gameName");
        String orderOn = getIntent().getStringExtra("orderOn");
        String goodsBody = getIntent().getStringExtra("body");
        String roleId = getIntent().getStringExtra("roleId");
        String sName = getIntent().getStringExtra("serverName");
        String amount = getIntent().getStringExtra("amount");
        String goodsNum = getIntent().getStringExtra("goodsNum");
        String attach = getIntent().getStringExtra("attach");
        // Stays "" only if encoding throws UnsupportedEncodingException. UTF-8 is a charset every
        // Java platform must support, so the encoded text is normally returned.
        String body = "";
        try {
            // URLEncoder uses form encoding, so "Gold x 10" becomes "Gold+x+10" and non-ASCII text
            // becomes percent-escaped UTF-8 bytes.
            body = URLEncoder.encode(goodsBody, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String serverName = "";
        try {
            serverName = URLEncoder.encode(sName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A new map on every call, also kept in the rechargeInfoMap field, holding the same eight
        // keys that userInfoRunnable copies into the recharge Intent.
        rechargeInfoMap = new HashMap<String, String>();
        rechargeInfoMap.put("gameName", gameName);
        rechargeInfoMap.put("orderOn", orderOn);
        rechargeInfoMap.put("body", body);
        rechargeInfoMap.put("roleId", roleId);
        rechargeInfoMap.put("serverName", serverName);
        rechargeInfoMap.put("amount", amount);
        rechargeInfoMap.put("goodsNum", goodsNum);
        rechargeInfoMap.put("attach", attach);
        return rechargeInfoMap;
    }

}
