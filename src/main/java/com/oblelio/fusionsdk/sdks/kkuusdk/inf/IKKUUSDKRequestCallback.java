/*
 * Receives the result map of a KKUU API request; KKUUApiRequestCallback forwards each result here.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.inf;

import java.util.Map;

public interface IKKUUSDKRequestCallback {
	public void onKKUUSDKRequestCallback(Map<String, Object> result);
}
