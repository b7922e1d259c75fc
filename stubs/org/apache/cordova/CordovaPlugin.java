/*
 * Stand-in for Cordova's Android framework (cordova-android), which cannot be had here.
 * The base class of a plug-in: the host calls initialize once, then execute for each
 * cordova.exec of the web page, and the life-cycle methods.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaInterface cordova;

	public final void initialize(CordovaInterface cordova) {
		this.cordova = cordova;
		pluginInitialize();
	}

	protected void pluginInitialize() {
	}

	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	public void onResume(boolean multitasking) {
	}

	public void onDestroy() {
	}
}
