package com.oblelio.fusionsdk.util;

import org.json.JSONObject;

/**
 * 请求数据JSON：the data part of every fusion and KKUU request (see JyNetWorker.getPostData).
 */
public class JyJsonObject extends JSONObject {
}
