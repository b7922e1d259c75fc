/*
 * Stand-in for Cordova's Android framework (cordova-android), which cannot be had here.
 * Only what the SIP plug-in and its host use: the activity that holds the plug-in.
 */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
