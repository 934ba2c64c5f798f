/*
 * Adapts the framework's ApiRequestCallback for KKUU calls. getDataJson starts each body with
 * req_time and then lets the subclass's handleDataJson add its fields. Each API result map is
 * forwarded unchanged to the IKKUUSDKRequestCallback given to the constructor.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.net;

import android.app.Activity;

import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.inf.ApiRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.IKKUUSDKRequestCallback;
import com.oblelio.fusionsdk.util.JyJsonObject;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;

import java.util.Map;

import org.json.JSONException;

public abstract class KKUUApiRequestCallback extends ApiRequestCallback {
	private IKKUUSDKRequestCallback kkuuRequestCallback;

	/**
	 * The four-argument form passes a loading tip to the base class; the three-argument form
	 * leaves it out.
	 */
	public KKUUApiRequestCallback(Activity context, String loadingTip, String url, final IKKUUSDKRequestCallback kkuuRequestCallback) {
		super(context, loadingTip, url);
		this.kkuuRequestCallback = kkuuRequestCallback;
	}

	public KKUUApiRequestCallback(Activity context, String url, final IKKUUSDKRequestCallback kkuuRequestCallback) {
		super(context, url);
		this.kkuuRequestCallback = kkuuRequestCallback;
	}

	public abstract void handleDataJson(FsInitParams fsInitParams, JyJsonObject jyJsonObject) throws JSONException;

	@Override
    public void onNetworkErrCancelCallback() {
		// Cancelling only logs, so the IKKUUSDKRequestCallback is never called and the caller gets
		// no result.
		JyLog.e("玩家取消了网络操作");
	}

	@Override
    public void onApiRequestCallback(int requestCode, String requestKey, Map<String, Object> result) {
		// requestCode and requestKey are dropped; a null callback passed to the constructor makes
		// this throw a NullPointerException.
		kkuuRequestCallback.onKKUUSDKRequestCallback(result);
	}

	@Override
    public JyJsonObject getDataJson(FsInitParams fsInitParams) throws JSONException {
		JyJsonObject jyJsonObject = new JyJsonObject();
		jyJsonObject.put("req_time", JyUtil.now());
		handleDataJson(fsInitParams, jyJsonObject);
		return jyJsonObject;
	}
}
