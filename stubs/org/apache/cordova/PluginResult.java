/*
 * Stand-in for Cordova's Android framework (cordova-android), which cannot be had here.
 * A result handed to the web page: a status, an optional message, and whether the
 * callback stays open for more results.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
	public enum Status {
		NO_RESULT,
		OK,
		ERROR
	}

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, (String) null);
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, message.toString());
	}

	public PluginResult(Status status, JSONArray message) {
		this(status, message.toString());
	}

	public void setKeepCallback(boolean b) {
		this.keepCallback = b;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public Status getStatus() {
		return status;
	}

	/** The message as the page receives it: JSON text for objects and arrays, else the string. */
	public String getMessage() {
		return message;
	}
}
