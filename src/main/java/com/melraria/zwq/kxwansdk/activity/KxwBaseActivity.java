/*
 * Gives the kxwan screens shared helpers. These are an MD5 hex signer, device lookups that fall
 * back to "" or null, the attach file and a PNG screen capture on external storage, and the
 * saved-account list kept as one JSON array string under key "users". It also holds the HTTP calls
 * to the account server. Every request method funnels into request, which sends a GET when params
 * is null and a URL-encoded form POST otherwise, then flattens the JSON reply into a map of
 * strings. The init, token and domain calls pass through succeededOnly, so callers see an empty
 * map unless code was "1"; the rest return the map as built. getUserList and addUser share the
 * class lock, so one addUser's read-and-rewrite of the list cannot interleave with another.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.melraria.zwq.kxwansdk.app.KxwApp;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the kxwan screens: signing, the saved accounts, phone details and the requests to the
 * account server. SDK98wanAdapter also creates KxwLoginOutActivity and KxwGetRoleInfoActivity with
 * new, so nothing that their calls reach (md5, getUserList and the requests) uses this activity
 * as a Context.
 */
public class KxwBaseActivity extends Activity {

    /**
     * Preferences file name for the saved accounts; getUserList and addUser both use it with the
     * key "users".
     */
    private static final String USERLIST = "userList";
    /**
     * The text request puts under "mes" for a non-200 answer or any exception, so a failure map
     * carries a message to toast.
     */
    private static final String NET_ERROR = "网络连接失败，请稍后重试！";

    /**
     * 32 lowercase hex digits of the MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            // The checked exceptions of the digest lookup and charset are rethrown unchecked
            // below, so callers such as the pay signing need no try block.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a negative byte into 0–255 before formatting, e.g. byte -1 becomes
                // 255 and prints "ff", keeping every byte at two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** SIM serial number, "" when unknown or not permitted. */
    public String getSimNumber() {
        try {
            // Without the phone-state permission the lookup throws SecurityException; that case
            // and a null serial both map to "", so the value can go straight into request params.
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String sim = tm.getSimSerialNumber();
            return sim == null ? "" : sim;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** Device id, "" when unknown or not permitted. */
    public String getPhoneId() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The SIM's own number, or null. */
    public String getPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Unlike the two lookups above, null is passed through here, both for a missing number
            // and for a refused permission, so callers must check it.
            return tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The text of the attach file on external storage (sent and signed as "attach"), "" if there
     * is none.
     */
    public String readFile() {
        File file = new File(KxwApp.SDCARD_PATH_ROOT, "kxwan/attach.txt");
        // A missing file, or a directory at that path, gives "" without opening anything.
        if (!file.isFile()) {
            return "";
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // Only the first line is read and trimmed; any further lines are ignored, and an empty
            // file gives "".
            String line = reader.readLine();
            reader.close();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Saves the screen (which shows the new account and password) as a PNG under
     * SDCARD_PATH_ROOT/kxwan. Failures are only logged.
     */
    public void screenShot() {
        try {
            View view = getWindow().getDecorView();
            // The bitmap is sized from the decor view, so this must run after layout; before that
            // the width or height is 0, createBitmap throws, and the catch below only logs it.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File(KxwApp.SDCARD_PATH_ROOT, "kxwan");
            dir.mkdirs();
            // The millisecond timestamp names the file, so captures taken at different
            // milliseconds do not overwrite each other.
            OutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved accounts, oldest first; fields never null.
     */
    public static synchronized List<UserInfo> getUserList(Context context) {
        List<UserInfo> list = new ArrayList<UserInfo>();
        // A missing key reads as "[]", giving an empty list.
        String users = context.getSharedPreferences(USERLIST, Context.MODE_PRIVATE).getString("users", "[]");
        try {
            JSONArray array = new JSONArray(users);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                UserInfo user = new UserInfo();
                // optString gives "" for a missing field, which is why every field is non-null and
                // addUser can call equals on them directly.
                user.setGid(json.optString("gid"));
                user.setLoginName(json.optString("loginName"));
                user.setUid(json.optString("uid"));
                user.setKey(json.optString("key"));
                list.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Saves a copy of the account at the end of the list, replacing the entry with the same
     * loginName and gid.
     */
    public static synchronized void addUser(Context context, UserInfo user) {
        // A null gid or loginName is compared as "", matching how toJson stores it.
        String gid = user.getGid() == null ? "" : user.getGid();
        String loginName = user.getLoginName() == null ? "" : user.getLoginName();
        JSONArray array = new JSONArray();
        try {
            for (UserInfo saved : getUserList(context)) {
                // Example: with saved [A/g1, B/g1], adding A/g1 writes [B/g1, A/g1], so the newest
                // account moves to the end and the pair is stored once.
                if (!(saved.getGid().equals(gid) && saved.getLoginName().equals(loginName))) {
                    array.put(toJson(saved));
                }
            }
            array.put(toJson(user));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the new list is stored before the call returns and while
        // the class lock is still held.
        context.getSharedPreferences(USERLIST, Context.MODE_PRIVATE).edit()
                .putString("users", array.toString()).commit();
    }

    /**
     * Nulls are written as "" so every saved field reads back as a string.
     */
    private static JSONObject toJson(UserInfo user) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("gid", user.getGid() == null ? "" : user.getGid());
        json.put("loginName", user.getLoginName() == null ? "" : user.getLoginName());
        json.put("uid", user.getUid() == null ? "" : user.getUid());
        json.put("key", user.getKey() == null ? "" : user.getKey());
        return json;
    }

    // ======================== requests ========================

    /** Domain lookup (GET); empty unless it succeeded. */
    public Map<String, String> sendGetUrl(String url, String encode) {
        // No params makes request send a GET.
        return succeededOnly(request(url, null, encode));
    }

    /** Empty unless it succeeded. */
    public Map<String, String> sendPOSTRequestForInit(String path, Map<String, String> params, String encode) {
        return succeededOnly(request(path, params, encode));
    }

    /** Empty unless it succeeded. */
    public Map<String, String> sendPOSTRequestToken(String path, Map<String, String> params, String encode) {
        return succeededOnly(request(path, params, encode));
    }

    /**
     * This and the methods after it return request's map unfiltered; callers read code and mes
     * themselves, with code "0" meaning a network or parse failure.
     */
    public Map<String, String> sendPOSTRequestForSignLogin(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForRegister(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForPhoneRegister(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForPhoneLogin(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForPhoneCode(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForCode(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForUserCode(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForDebind(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForCodeCheck(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForCodeKey(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForChangePwd(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestUserInfo(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPostRequestForUinfo(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForPay(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestLoginOut(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    public Map<String, String> sendPOSTRequestForCheck(String path, Map<String, String> params, String encode) {
        return request(path, params, encode);
    }

    private static Map<String, String> succeededOnly(Map<String, String> result) {
        // Any code other than "1", including none, clears the map, so the caller gets no mes and
        // tests only for emptiness.
        if (!"1".equals(result.get("code"))) {
            result.clear();
        }
        return result;
    }

    /**
     * A GET (params null) or a form POST of params (null values sent as ""); the JSON answer comes
     * back as a flat map of strings. A failed request gives code "0" and a readable mes.
     */
    private static Map<String, String> request(String path, Map<String, String> params, String encode) {
        Map<String, String> result = new HashMap<String, String>();
        HttpURLConnection conn = null;
        try {
            // Both timeouts are 10 s, so a call can block for about 10 s connecting plus 10 s per
            // read and has to run off the UI thread.
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                // Example: {uid=7, a=null} with UTF-8 gives "uid=7&a="; the pair order follows the
                // map's iteration order.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
                            .append(URLEncoder.encode(value, encode));
                }
                // encode names the charset for the URL-encoding, for the body bytes and for
                // decoding the reply.
                byte[] data = body.toString().getBytes(encode);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            // Any status other than 200 is treated like a network failure, and the body is not
            // read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result.put("code", "0");
                result.put("mes", NET_ERROR);
                return result;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // A reply that is not a JSON object throws here and ends in the catch.
            flatten(new JSONObject(bytes.toString(encode)), result);
        } catch (Exception e) {
            e.printStackTrace();
            // clear drops any keys flatten had already copied before failing, so the failure map
            // holds only code and mes.
            result.clear();
            result.put("code", "0");
            result.put("mes", NET_ERROR);
        } finally {
            // disconnect runs on every path, including the early return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /** Copies every value as a string; the fields of nested objects are copied to the top level. */
    private static void flatten(JSONObject json, Map<String, String> result) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Nested objects merge into the same map, so a nested key and a top-level key of the
            // same name overwrite one another by iteration order. For example
            // {"code":1,"data":{"appid":"x"}} becomes code=1 and appid=x, which is how the pay
            // fields are read by name.
            if (value instanceof JSONObject) {
                flatten((JSONObject) value, result);
            } else {
                // Arrays are stored as their JSON text and JSON null as ""; numbers use toString,
                // so 1 becomes "1", which succeededOnly matches.
                result.put(key, value == null || value == JSONObject.NULL ? "" : value.toString());
            }
        }
    }
}
