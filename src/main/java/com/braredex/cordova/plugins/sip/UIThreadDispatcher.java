package com.braredex.cordova.plugins.sip;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, where SipService's core lives.
 */
public class UIThreadDispatcher {

	public static void dispatch(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
