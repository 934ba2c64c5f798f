/*
 * Declares a single no-argument method, initCallback, for a caller to be notified through.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.inf;

public interface JyInitSDKCallback {
	public void initCallback();
}
