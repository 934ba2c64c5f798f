/*
 * Loads the SDK configuration from the asset fssdk_config, decrypts it with AzDG and a fixed key,
 * and caches the entries of the first top-level JSON object as a string map in a lazily created
 * instance. Getters read from that map and return null until it is loaded; only getPlatformTag
 * loads it on demand. The two asset readers return raw bytes or line-joined text, and both return
 * null on any failure.
 */
package com.oblelio.fusionsdk.helper;

import android.content.Context;

import com.oblelio.fusionsdk.util.AzDG;
import com.oblelio.fusionsdk.util.JyLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置工具类,加载并载入第三方平台的配置
 *
 */
public class FusionConfigHelper {

    /**
     * 配置文件加载成功后保存的容器
     */
    private HashMap<String, String> _keyValues;

    private static FusionConfigHelper _instance = null;

    private FusionConfigHelper() {

    }

    public static FusionConfigHelper getInstance() {
        if (_instance == null) {
            _instance = new FusionConfigHelper();
        }

        return _instance;
    }

    /**
     * 打开<b>fssdk_config</b>配置文件
     * @param context
     * @return 成功返回true,否则返回false
     */
    public boolean setSdkConfig(Context context) {
        // The asset is read before the cache check, so this call still reads assets even when the
        // map is already loaded, in which case it returns true without parsing again.
        boolean ret = false;

        byte[] content = getBytesFromAssets(context, "fssdk_config");
        if (_keyValues != null) {
            ret = true;
        } else if (content != null) {
            byte[] jsonStr = AzDG.decrypt(content, "jiayouwansui2016".getBytes());
            // The map is assigned before parsing; a failed parse sets it back to null, so later
            // calls read the config again.
            _keyValues = new HashMap<String, String>();
            try {
                JSONObject json = new JSONObject(new String(jsonStr));
                JSONArray names = json.names();
                if (names.length() == 0) {
                    JyLog.e("SDK配置文件错误！内容为空！");
                    return false;
                }

                // Only the first key in names() is used, so any further top-level objects in the
                // file are ignored.
                JSONObject jsonObject = json.getJSONObject(names.getString(0));
                if (jsonObject != null) {
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString stores every value as a string, so numbers and booleans in the
                        // config are kept as their text form.
                        _keyValues.put(key, jsonObject.optString(key));
                    }
                    ret = true;
                } else {
                    JyLog.e("SDK配置文件错误！配置项为空！");
                    ret = false;
                }
            } catch (Exception e) {
                JyLog.e(e.getMessage(), e);
                _keyValues = null;
                ret = false;
            }
        }

        return ret;
    }

    /**
     * 从配置文件中读取key为sdk_name的值。
     * @return String sdk_name值
     */
    public String getSdkName() {
        // Returns null if setSdkConfig has not yet succeeded, because this getter does not load
        // the config itself.
        return getSdkParam("sdk_name");
    }

    /**
     * 从配置文件中读取key为platform_tag的值。
     * @return String platform_tag值
     */
    public String getPlatformTag(Context context) {
        // Loads the config on demand when no map is cached; if loading fails, the lookup below
        // returns null.
        if (_keyValues == null) {
            setSdkConfig(context);
        }
        return getSdkParam("platform_tag");
    }

    public int getFsAppID() {
        // Integer.valueOf throws NumberFormatException if fs_app_id is missing or not an integer;
        // the result is unboxed to int.
        return Integer.valueOf(getSdkParam("fs_app_id"));
    }

    public String getFsAppKey() {
        return getSdkParam("fs_app_key");
    }

    @Deprecated
    public void setSdkParam(String key, String value) {
        if (_instance != null && _keyValues != null) {
            _keyValues.put(key, value);
        }
    }

    public String getSdkParam(String key) {
        String ret = null;

        if (_instance != null && _keyValues != null) {
            // The key is lowercased before lookup, so callers may pass any case, but only entries
            // stored under lowercase keys are found.
            ret = _keyValues.get(key.toLowerCase());
        }

        return ret;
    }

    public byte[] getBytesFromAssets(Context context, String name) {
        byte[] ret = null;

        try {
            BufferedInputStream is = new BufferedInputStream(context.getResources().getAssets().open(name));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];//1k buffer

            int len;
            // Copies the asset through a 1 KB buffer until read returns -1, so assets of any size
            // end up in one array.
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            ret = baos.toByteArray();

            is.close();
            baos.close();
        } catch (Exception e) {
            JyLog.e(e.getMessage(), e);
            JyLog.e("getBytesFromAssets error!!!!!! fileName = " + name);
            // A missing asset or a read error gives null, never a partial array.
            ret = null;
        }

        return ret;
    }

    /**
     * 从 assets 读取指定文件数据内容
     * @param context
     * @param name
     * @return 返回指定文件数据,如果文件取值有异常,则返回null
     */
    public String getFromAssets(Context context, String name) {
        String ret = null;

        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(name));
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line = "";
            ret = "";
            while ((line = bufReader.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with no separator; for
                // example, "a\nb" becomes "ab".
                ret += line;
            }
            bufReader.close();
        } catch (Exception e) {
            JyLog.e(e.getMessage(), e);
            ret = null;
        }

        return ret;
    }
}
