/*
 * Stand-in for Cordova's Android framework (cordova-android), which cannot be had here.
 * The callback of one cordova.exec call. As in Cordova, a result without keepCallback
 * finishes the context and later results are dropped; each delivered result goes to
 * the host, which plays the web page, through deliver.
 */
package org.apache.cordova;

import android.util.Log;

public class CallbackContext {
	private static final String LOG_TAG = "CordovaPlugin";

	private final String callbackId;
	private boolean finished;

	public CallbackContext(String callbackId) {
		this.callbackId = callbackId;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void sendPluginResult(PluginResult pluginResult) {
		synchronized (this) {
			if (finished) {
				Log.w(LOG_TAG, "Attempted to send a second callback for ID: " + callbackId + "\nResult was: " + pluginResult.getMessage());
				return;
			}
			finished = !pluginResult.getKeepCallback();
		}
		deliver(pluginResult);
	}

	/** Hands the result to the web page; the host overrides it. */
	protected void deliver(PluginResult pluginResult) {
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
