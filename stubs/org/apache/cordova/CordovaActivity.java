/*
 * Stand-in for Cordova's Android framework (cordova-android), which cannot be had here.
 * The app's activity: a plain Activity that hands itself to the plug-ins it holds.
 */
package org.apache.cordova;

import android.app.Activity;

public class CordovaActivity extends Activity implements CordovaInterface {
	@Override
	public Activity getActivity() {
		return this;
	}
}
