package com.braredex.cordova.plugins.sip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, as Cordova and the web page would play it: binds the SIP service, registers
 * as sip:100@localhost, asks for the status and shuts down, printing every result the page gets.
 * Run it with: mvn -B test -Dtest=SipPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class SipPluginExample {

	@Test
	public void run() throws Exception {
		// Something for the default ringtone to play
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
		SipPlugin plugin = new SipPlugin();
		plugin.initialize(activity);

		plugin.execute("bind", new JSONArray("[{\"foreground\":false}]"), page("bind"));
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		ServiceController<SipService> service = Robolectric.buildService(SipService.class, started).create().startCommand(0, 1);

		plugin.execute("register", new JSONArray("[\"100\",\"secret\",\"localhost\"]"), page("register"));
		// The service's timer iterates the core on the main thread
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		plugin.execute("getStatus", new JSONArray(), page("getStatus"));
		plugin.onDestroy();
		service.destroy();
	}

	private static CallbackContext page(String action) {
		return new CallbackContext(action) {
			@Override
			protected void deliver(PluginResult result) {
				System.out.println(getCallbackId() + " " + result.getStatus() + " " + result.getMessage());
			}
		};
	}
}
