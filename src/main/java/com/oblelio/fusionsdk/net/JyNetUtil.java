/*
 * Sends form-encoded POST requests and plain GET requests synchronously, trying each up to three
 * times until HTTP 200 arrives. It then reports the outcome to an optional JyRequestCallback and
 * returns the body or a failure text. postRequest drives doHttpResult and getRequest drives
 * doHttpResult4Get; each helper returns a JyNetResult whose isNetworkSucc flag decides whether the
 * loop tries again. The POST path keeps its live HttpURLConnection and attempt counter in static
 * fields, so disconnect can abort the current attempt and end the loop.
 */
package com.oblelio.fusionsdk.net;

import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.JyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class JyNetUtil {
	private static HttpURLConnection connection = null;
	private static Integer retryCount = 1;//第一次
	private static int getRequestTimes = 1;//第一次

	/**
	 * Besides closing the connection, pushing retryCount to 4 makes the postRequest loop condition
	 * fail, so no further attempt starts after the one in progress.
	 */
	public static void disconnect() {
		if (connection != null) {
			retryCount = 4;
			connection.disconnect();
		}
	}

	public static String postRequest(String requestPath, JyRequestCallback callback, int callBackType, String postData) {
		JyNetResult result = new JyNetResult();
		disconnect();
		// Attempts 1, 2 and 3 run while retryCount is below 4, and a successful attempt breaks
		// early; for example, one failure followed by a 200 gives two attempts.
		synchronized (retryCount) {
			retryCount = 1;
			while (retryCount < 4) {//请求无结果时重试，最多请求3次
				result = doHttpResult(requestPath, callback, callBackType, postData, retryCount);
				retryCount++;
				if (result.isNetworkSucc) break;
			}
		}

		// When callBackType is 101 and the stored login state is 10003, the callback is skipped
		// and null is returned, even if the request succeeded.
		if (!((callBackType == 101) && (KKUULocalSaveHelper.getInstance().getLoginState() == 10003))) {
			if (callback != null) {
				callback.onRequestCallback(callBackType, result.isNetworkSucc, result.resultContent);
			}
			return result.resultContent;
		}

		return null;
	}

	/**
	 * requestTimes only feeds the error log. A 200 sets isNetworkSucc and reads the body; any
	 * other code, or an exception, leaves it false so the caller retries, with resultContent
	 * holding the response code or a fixed failure text.
	 */
	private static JyNetResult doHttpResult(String requestPath, JyRequestCallback callback, int callBackType, String postData, int requestTimes) {
		URL url;
		JyNetResult result = new JyNetResult();
		result.isNetworkSucc = false;
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		try {
			url = new URL(requestPath);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");// 提交模式
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);// Post 请求不能使用缓存
			connection.setConnectTimeout(10000);// 连接超时单位毫秒
			connection.setReadTimeout(10000);// 读取超时单位毫秒
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = connection.getOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
			writer.write(postData);
			writer.flush();
			// getResponseCode sends the written body and blocks until the status line arrives,
			// bounded by the 10-second timeouts.
			int responseCode = connection.getResponseCode();// 网络连接的状态码
			writer.close();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				result.isNetworkSucc = true;
				in = connection.getInputStream();
				bout = new ByteArrayOutputStream();
				int b;
				// The whole body is buffered before decoding, so a multi-byte UTF-8 character is
				// never split.
				while ((b = in.read()) != -1) {
					bout.write(b);
				}
				result.resultContent = new String(bout.toByteArray(), "UTF-8");
			} else {
				JyLog.e("request net error,times" + requestTimes + "响应吗：" + responseCode);
				result.resultContent = "响应码：" + responseCode;
			}

		} catch (Exception e) {
			JyLog.e("request connect fail:" + e.getMessage(), e);
			result.resultContent = "网络请求失败";
		} finally {
			if (null != connection) {
				connection.disconnect();
			}
			try {
				if (in != null) in.close();
				if (bout != null) bout.close();
			} catch (IOException e1) {
				JyLog.e(e1.getMessage(), e1);
			}
		}
		return result;
	}

	/**
	 * getRequestTimes is static and is also read by doHttpResult4Get for its log line. The
	 * callback, if any, runs on every outcome, success or not.
	 */
	public static String getRequest(String requestPath, JyRequestCallback callback, int callBackType) {
		JyNetResult result = new JyNetResult();
		getRequestTimes = 1;
		while (getRequestTimes < 4) {
			result = doHttpResult4Get(requestPath);
			getRequestTimes++;
			if (result.isNetworkSucc) break;
		}
		if (callback != null) {
			callback.onRequestCallback(callBackType, result.isNetworkSucc, result.resultContent);
		}
		return result.resultContent;
	}

	/**
	 * Uses a fresh DefaultHttpClient with 5-second connect and read timeouts. Only status 200
	 * counts as success, and exception messages are appended to the failure text.
	 */
	private static JyNetResult doHttpResult4Get(String requestPath) {
		JyNetResult result = new JyNetResult();
		HttpGet httpGet = new HttpGet(requestPath);
		HttpResponse httpResponse;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			//设置request超时 和connect超时
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			httpResponse = httpClient.execute(httpGet);
			int httpcode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == httpcode) {
				HttpEntity httpEntity = httpResponse.getEntity();
				String retSrc = EntityUtils.toString(httpEntity, "UTF-8");// 设置解码格式
				result.isNetworkSucc = true;
				result.resultContent = retSrc;
			} else {
				result.resultContent = "响应码：" + httpcode;
				JyLog.e("request net error,times" + getRequestTimes + "响应码：" + httpcode);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			JyLog.e("request connect fail:" + e.getMessage(), e);
			result.resultContent = "网络请求失败" + e.getMessage();
		} catch (IOException e) {
			JyLog.e("request connect fail:" + e.getMessage(), e);
			result.resultContent = "网络请求失败" + e.getMessage();
		}
		return result;
	}
}
