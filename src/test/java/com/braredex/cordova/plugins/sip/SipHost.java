package com.braredex.cordova.plugins.sip;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the tests, as in SipPluginExample: the app's activity, the plug-in, the
 * service started from the intent that bind recorded, and a far party registered as sip:200@localhost.
 */
class SipHost {

	/** A callback as the web page sees it: every result that reaches it. */
	static class Page extends CallbackContext {
		final List<PluginResult> results = new ArrayList<>();

		Page(String action) {
			super(action);
		}

		@Override
		protected void deliver(PluginResult result) {
			results.add(result);
		}

		PluginResult last() {
			return results.get(results.size() - 1);
		}

		/** The first event of that type, or null. */
		JSONObject event(String type) throws JSONException {
			for (PluginResult r : results) {
				if (r.getMessage() != null && r.getMessage().startsWith("{")) {
					JSONObject o = new JSONObject(r.getMessage());
					if (type.equals(o.optString("type"))) {
						return o;
					}
				}
			}
			return null;
		}
	}

	final CordovaActivity activity;
	final SipPlugin plugin = new SipPlugin();
	final Page bound = new Page("bind");
	final ServiceController<SipService> service;
	Core far;
	Call farCall;
	final StringBuilder farDtmf = new StringBuilder();

	SipHost(boolean foreground) throws JSONException {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
		plugin.initialize(activity);
		plugin.execute("bind", new JSONArray().put(new JSONObject().put("foreground", foreground)), bound);
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		service = Robolectric.buildService(SipService.class, started).create().startCommand(0, 1);
	}

	Page exec(String action, String args) throws JSONException {
		Page page = new Page(action);
		if (!plugin.execute(action, new JSONArray(args), page)) {
			fail("unknown action " + action);
		}
		return page;
	}

	/** Runs the main looper, where the service's timer iterates its core, and the far core, until the condition holds. */
	void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (far != null) {
				far.iterate();
			}
		}
	}

	boolean has(String type) {
		try {
			return bound.event(type) != null;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	void register() throws JSONException {
		exec("register", "[\"100\",\"secret\",\"localhost\"]");
		await(() -> has("onRegistrationDone"));
	}

	/** A second core registered as sip:200@localhost, as SipService registers, that records its call and the DTMF it gets. */
	void farParty() {
		far = Factory.instance().createCore(null, null, activity);
		far.addListener(new CoreListener() {
			@Override
			public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
				farCall = call;
			}

			@Override
			public void onDtmfReceived(Core lc, Call call, int dtmf) {
				farDtmf.append((char) dtmf);
			}
		});
		far.addAuthInfo(Factory.instance().createAuthInfo("200", "200", "secret", null, null, "localhost"));
		ProxyConfig cfg = far.createProxyConfig();
		cfg.setIdentityAddress(Factory.instance().createAddress("sip:200@localhost"));
		cfg.enableRegister(true);
		far.addProxyConfig(cfg);
		far.setDefaultProxyConfig(cfg);
		far.start();
		await(() -> cfg.getState() == RegistrationState.Ok);
	}

	/** Registers 100 and the far party, which calls 100: the far party's call, once 100 rings. */
	Call ringing() throws JSONException {
		register();
		farParty();
		Call call = far.invite("sip:100@localhost");
		await(() -> has("onRinging"));
		return call;
	}

	/** Registers 100 and the far party, and brings up a call from 100 to 200. */
	void callUp() throws JSONException {
		register();
		farParty();
		exec("call", "[\"sip:200@localhost\"]");
		await(() -> farCall != null && farCall.getState() == Call.State.IncomingReceived);
		farCall.accept();
		await(() -> has("onCallEstablished"));
	}

	/** Leaves no service, timer or registration behind. */
	void close() {
		service.destroy();
		if (far != null) {
			far.stop();
		}
		plugin.onDestroy();
	}
}
