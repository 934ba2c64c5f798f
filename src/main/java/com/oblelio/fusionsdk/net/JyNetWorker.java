/*
 * Builds signed form bodies for server calls and queues them on JyWorkHandlerThread, which
 * performs the actual send. The signing requestData variants converge on getPostData followed by
 * startRequestData. The ApiRequestCallback versions first pull their JSON from the callback using
 * the stored FsInitParams, and choose which key pair signs the request.
 */
package com.oblelio.fusionsdk.net;

import android.content.Context;

import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.inf.ApiRequestCallback;
import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.util.JyJsonObject;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyMD5;
import com.oblelio.fusionsdk.util.PostParamesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class JyNetWorker {
	public static String SDK_Version = "1.0";
	public static final String FUSION_REQUEST = "JY_FUSION_SDK";// JY融合SDK端请求
	public static final String KKUUSDK_REQUEST = "KKUU_YOUXI_SDK";// KKUU游戏SDK端请求


	/**
	 * Returns null when init params are missing or UTF-8 encoding fails. The sign is the MD5 of
	 * createSignString(tempJson) followed by appKey and appSecret; a requestType matching neither
	 * constant leaves both empty, so only the sign string is hashed.
	 */
	public static String getPostData(JyJsonObject tempJson, String requestType) {
		if (FsLocalSaveHelper.getInstance().getFsInitParams() == null) {
			JyLog.e("未设置初始化数据，请检查所传递的参数");
			return null;
		}

		String postData;
		String signStr = PostParamesUtil.createSignString(tempJson);

		String appSecret = "";
		String appKey = "";
		if (FUSION_REQUEST.equals(requestType)) {
			appSecret = "YOUR_FUSION_SDK_SECRET";
			appKey = FusionConfigHelper.getInstance().getFsAppKey();
		} else if (KKUUSDK_REQUEST.equals(requestType)) {
			appSecret = "YOUR_KKUU_SDK_SECRET";
			appKey = "YOUR_KKUU_APP_KEY";
		}

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ver", SDK_Version);
			params.put("data", URLEncoder.encode(tempJson.toString(), "UTF-8"));
			params.put("sign", JyMD5.stringToMD5(signStr + appKey + appSecret));
			postData = PostParamesUtil.getRequestData(params, "utf-8").toString();
		} catch (UnsupportedEncodingException e) {
			JyLog.e(e.getMessage(), e);
			postData = null;
		}
		return postData;
	}

	public static void requestData(String requestPath, ApiRequestCallback callback, int callBackType) {
		FsInitParams initParams = FsLocalSaveHelper.getInstance().getFsInitParams();
		if (initParams == null) {
			JyLog.e("未设置初始化数据，请检查所传递的参数");
			return;
		}
		try {
			// Passes a null Context. A JSONException from getDataJson is only logged, so no
			// request is sent and the callback never hears back.
			requestData(null, requestPath, callback.getDataJson(initParams), callback, callBackType, FUSION_REQUEST);
		} catch (JSONException e) {
			JyLog.e(e.getMessage(), e);
		}
	}

	public static void kkuuRequestData(String requestPath, ApiRequestCallback callback, int callBackType) {
		FsInitParams initParams = FsLocalSaveHelper.getInstance().getFsInitParams();
		if (initParams == null) {
			JyLog.e("未设置初始化数据，请检查所传递的参数");
			return;
		}
		try {
			requestData(null, requestPath, callback.getDataJson(initParams), callback, callBackType, KKUUSDK_REQUEST);
		} catch (JSONException e) {
			JyLog.e(e.getMessage(), e);
		}
	}

	/**
	 * Sends postData exactly as given, without adding the version, data or sign fields.
	 */
	public static void requestData(Context context, String requestPath, String postData, JyRequestCallback callback, int callBackType) {
		JyWorkHandlerThread.getInstance().startRequestData(context, requestPath, postData, callback, callBackType);
	}

	public static void requestData(Context context, String requestPath, JyJsonObject tempJson, JyRequestCallback callback, int callBackType, String requestSource) {
		String postData = getPostData(tempJson, requestSource);
		// A null body from getPostData ends the call silently, without invoking the callback.
		if (postData == null) return;
		JyWorkHandlerThread.getInstance().startRequestData(context, requestPath, postData, callback, callBackType);
	}
}
