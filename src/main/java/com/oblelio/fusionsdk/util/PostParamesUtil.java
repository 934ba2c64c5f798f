package com.oblelio.fusionsdk.util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求参数和响应解析工具
 */
public class PostParamesUtil {

    /**
     * Top-level keys of a JSON answer. Numbers come out as Integer (callers cast "code" to
     * Integer), nested objects and arrays as org.json values; null when the text is no JSON object.
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                // Fractions are cut off, e.g. 2.7 becomes 2. Values too large for an int wrap
                // around.
                if (value instanceof Number) {
                    value = ((Number) value).intValue();
                }
                map.put(key, value);
            }
            return map;
        } catch (Exception e) {
            JyLog.e("getMapForJson error: " + jsonStr, e);
            return null;
        }
    }

    /**
     * The signed text: the data's keys in ascending order as key=value joined by '&'.
     */
    public static String createSignString(JyJsonObject json) {
        // An empty object gives "". Values are not URL-encoded, so they are signed exactly as
        // held.
        List<String> keys = new ArrayList<String>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // For example, {"b":2,"a":"x"} gives "a=x&b=2".
            sb.append(key).append("=").append(json.opt(key));
        }
        return sb.toString();
    }

    /**
     * Form body key=value&..., each value URL-encoded with the given encoding.
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer sb = new StringBuffer();
        try {
            // Pairs follow the map's own order. If encoding fails, the pairs already built are
            // returned.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode));
            }
        } catch (Exception e) {
            JyLog.e(e.getMessage(), e);
        }
        return sb;
    }
}
