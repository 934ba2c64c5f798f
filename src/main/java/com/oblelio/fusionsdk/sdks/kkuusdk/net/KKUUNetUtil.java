/*
 * Sends a form-encoded POST with up to three attempts and passes the outcome to a
 * JyRequestCallback. The connection and attempt counter are static and shared across calls.
 * postRequest first calls disconnect, which aborts any connection in progress and sets the counter
 * to 4 so a running loop stops after its current attempt; the attempts then run under the class
 * lock. A login result (request code 101) is dropped while the saved login state is 10003.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.net;

import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.net.JyNetResult;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.JyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class KKUUNetUtil {
	private static HttpURLConnection ucon;

	public static void disconnect() {
		if (ucon != null) {
			// With times at 4, a running loop's next increment fails the times < 4 test, so it
			// makes no further attempts.
			times = 4;
			ucon.disconnect();
			ucon = null;
		}
	}

	private static Integer times = 1;

	public static String postRequest(String url, JyRequestCallback requestCallback, int requestCode, String parames) {
		JyNetResult result = new JyNetResult();
		KKUUNetUtil.disconnect();
		synchronized (KKUUNetUtil.class) {
			// Counting starts at 1 and ends before 4, so at most three attempts run: 1, 2, 3,
			// after which times is 4.
			times = 1;
			while (times < 4) {
				result = doHttpResult(url, requestCallback, requestCode, parames, times);
				times++;
				// Only an HTTP 200 counts as success; a non-200 code or an exception triggers the
				// next attempt.
				if (result.isNetworkSucc) {
					break;
				}
			}
		}
		// login results are dropped while the login state is 10003
		if (requestCode == 101) {
			// Checked only after the network call, so the request is still sent and just its
			// result is withheld, with neither callback nor content.
			int loginState = KKUULocalSaveHelper.getInstance().getLoginState();
			if (loginState == 10003) {
				return null;
			}
		}
		if (requestCallback != null) {
			requestCallback.onRequestCallback(requestCode, result.isNetworkSucc, result.resultContent);
		}
		// On failure this is an error text rather than null, so only the callback's success flag
		// tells the outcome.
		return result.resultContent;
	}

	/**
	 * Sends one POST request and reads the response body.
	 */
	private static JyNetResult doHttpResult(String url, JyRequestCallback requestCallback, int requestCode, String parames, int times) {
		int responseCode;
		JyNetResult result = new JyNetResult();
		InputStream in = null;
		ByteArrayOutputStream out = null;
		result.isNetworkSucc = false;
		try {
			// Stored in the static field so that disconnect, called from another request, can
			// abort this connection.
			ucon = (HttpURLConnection) new URL(url).openConnection();
			ucon.setRequestMethod("POST");
			ucon.setDoOutput(true);
			ucon.setDoInput(true);
			ucon.setUseCaches(false);
			// Connecting and reading are each capped at 20 seconds per attempt.
			ucon.setConnectTimeout(20000);
			ucon.setReadTimeout(20000);
			ucon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			OutputStream strm = ucon.getOutputStream();
			OutputStreamWriter sw = new OutputStreamWriter(strm, "UTF-8");
			sw.write(parames);
			sw.flush();
			responseCode = ucon.getResponseCode();

			sw.close();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				result.isNetworkSucc = true;
				in = ucon.getInputStream();
				out = new ByteArrayOutputStream();
				int i = 0;
				// Reads the whole body one byte at a time into memory, then decodes it as UTF-8.
				while ((i = in.read()) != -1) {
					out.write(i);
				}
				result.resultContent = new String(out.toByteArray(), "UTF-8");
			} else {
				JyLog.e("request net error,times" + times + "响应吗：" + responseCode);
				result.resultContent = "响应码：" + responseCode;
			}
		} catch (Exception e) {
			JyLog.e("request connect fail:" + e.getMessage(), e);
			result.resultContent = "网络请求失败";
		} finally {
			// The connection is released after every attempt, whether it succeeded, returned
			// another code or threw.
			if (ucon != null) {
				ucon.disconnect();
			}
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				JyLog.e(e.getMessage(), e);
			}
		}
		return result;
	}
}
