/*
 * Runs each action of the SIP plug-in through SipPlugin.execute as the web page would, and checks
 * the results. Every test calls start, which builds a fresh SipHost and keeps it in host so that
 * tearDown can close it. A test reads two kinds of answers: the action's own Page holds the
 * immediate result, and host.bound holds the events the service reports later. Changes made on one
 * side of a call reach the other side only when that side's core iterates, so tests that wait on
 * them loop through host.await until the condition holds.
 */
package com.braredex.cordova.plugins.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.Friend;
import org.linphone.core.NatPolicy;
import org.linphone.core.PresenceActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each action of the plug-in run as the web page runs it, through SipPlugin.execute. */
@RunWith(RobolectricTestRunner.class)
public class SipPluginTest {
	/**
	 * Null until start runs, so tearDown skips close for a test that failed before any host was
	 * built.
	 */
	private SipHost host;

	/**
	 * Closing destroys the service and its timer, stops the far core and destroys the plug-in, so
	 * no core or registration carries over into the next test.
	 */
	@After
	public void tearDown() {
		if (host != null) {
			host.close();
		}
	}

	/**
	 * Assigns the field and returns the same host, so tearDown finds it even when a later step of
	 * the test throws; foreground becomes the "foreground" flag of the bind argument.
	 */
	private SipHost start(boolean foreground) throws JSONException {
		return host = new SipHost(foreground);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Looks up the posted notification with that id through the shadow NotificationManager and
	 * returns its EXTRA_TEXT; null means no notification with that id is showing.
	 */
	private static String notificationText(int id) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getNotification(id);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/**
	 * Runs getStatus and parses the message of its last result as the status object.
	 */
	private JSONObject status() throws JSONException {
		return new JSONObject(host.exec("getStatus", "[]").last().getMessage());
	}

	/**
	 * Exactly one result, and it is OK: an action that sent a second result while its context was
	 * still open would leave a second entry here.
	 */
	private static void assertSuccess(SipHost.Page page) {
		assertEquals(1, page.results.size());
		assertEquals(Status.OK, page.last().getStatus());
	}

	@Test
	public void initKeepsItsCallback() throws JSONException {
		SipHost.Page page = start(false).exec("init", "[]");
		assertEquals(Status.OK, page.last().getStatus());
		// init's result keeps its callback open, which serviceErrorEndsTheLastCallback relies on.
		assertTrue(page.last().getKeepCallback());
	}

	@Test
	public void bindStartsTheServiceAndReportsItReady() throws JSONException {
		start(false);
		// bind answers NO_RESULT with keepCallback, so host.bound stays open and collects every
		// event the service reports afterwards.
		assertEquals(Status.NO_RESULT, host.bound.results.get(0).getStatus());
		assertTrue(host.bound.results.get(0).getKeepCallback());
		assertNotNull(SipService.getServiceObject());
		JSONObject ready = host.bound.event("onSipServiceReady");
		// Before any register the ready event carries an empty profile URI and no call.
		assertEquals("", ready.getString("localProfileUri"));
		assertFalse(ready.getBoolean("isInCall"));
		assertEquals("Not registered.", notificationText(SipService.NOTIF_SIP_ACCOUNT_REGISTERED));
	}

	@Test
	public void registerReportsTheProfileAndSavesIt() throws JSONException {
		start(false);
		SipHost.Page page = host.exec("register", "[\"100\",\"secret\",\"localhost\"]");
		assertSuccess(page);
		// Registration finishes later, in the service's core on the main looper, so the test waits
		// for onRegistrationDone on the bound callback.
		host.await(() -> host.has("onRegistrationDone"));
		assertEquals("sip:100@localhost", host.bound.event("onRegistrationProcessing").getString("localProfileUri"));
		assertEquals("sip:100@localhost", host.bound.event("onRegistrationDone").getString("localProfileUri"));
		assertEquals("Connected as 100", ShadowToast.getTextOfLatestToast());
		assertEquals("Registered as 100 on localhost", notificationText(SipService.NOTIF_SIP_ACCOUNT_REGISTERED));
		// The profile is saved under the keys username, password and domain in the
		// "SipServicePreferences" file.
		SharedPreferences profile = app().getSharedPreferences("SipServicePreferences", Context.MODE_PRIVATE);
		assertEquals("100", profile.getString("username", null));
		assertEquals("secret", profile.getString("password", null));
		assertEquals("localhost", profile.getString("domain", null));
	}

	@Test
	public void registerRejectsAnEmptyField() throws JSONException {
		// The password is empty, so the profile is refused.
		SipHost.Page page = start(false).exec("register", "[\"100\",\"\",\"localhost\"]");
		assertEquals(Status.ERROR, page.last().getStatus());
		assertTrue(page.last().getMessage().startsWith("Wrong SIP profile parameters ("));
		// No proxy config was made, so nothing was registered.
		assertNull(SipService.getLc().getDefaultProxyConfig());
		host.service.destroy();
		// with no service to take the profile, register fails
		assertEquals(Status.ERROR, host.exec("register", "[\"100\",\"secret\",\"localhost\"]").last().getStatus());
	}

	@Test
	public void unregisterClearsTheRegistration() throws JSONException {
		start(false).register();
		assertSuccess(host.exec("unregister", "[]"));
		// The unregistration shows up as an onRegistrationFailed event on the bound callback.
		host.await(() -> host.has("onRegistrationFailed"));
		assertEquals("sip:100@localhost", host.bound.event("onRegistrationFailed").getString("localProfileUri"));
		assertEquals(Status.ERROR, host.bound.last().getStatus());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Disconnected : "));
		assertEquals("Not registered.", notificationText(SipService.NOTIF_SIP_ACCOUNT_REGISTERED));
	}

	@Test
	public void callRingsTheFarPartyAndIsEstablished() throws JSONException {
		start(false).register();
		host.farParty();
		SipHost.Page page = host.exec("call", "[\"sip:200@localhost\"]");
		// call answers success twice; the finished context drops the second
		assertSuccess(page);
		// onCalling is already there without waiting, while onRingingBack needs the service's
		// timer to iterate its core.
		assertNotNull(host.bound.event("onCalling"));
		host.await(() -> host.has("onRingingBack"));
		assertEquals(Call.State.IncomingReceived, host.farCall.getState());
		host.farCall.accept();
		host.await(() -> host.has("onCallEstablished"));
		assertEquals("sip:200@localhost", host.bound.event("onCallEstablished").getString("peerProfileUri"));
	}

	@Test
	public void callToAnAddressNobodyRegisteredFails() throws JSONException {
		start(false).register();
		// No far party is set up in this test, so nobody holds 300 and the call ends with "Not
		// Found".
		host.exec("call", "[\"sip:300@localhost\"]");
		host.await(() -> host.has("onCallError"));
		assertEquals("Not Found", host.bound.event("onCallError").getString("errorMessage"));
		assertEquals(Status.ERROR, host.bound.last().getStatus());
	}

	@Test
	public void incomingCallRings() throws JSONException {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// Sets the ring stream to its maximum before the call arrives; the test then checks that
		// the ringtone plays.
		audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		start(false).ringing();
		assertEquals("sip:200@localhost", host.bound.event("onRinging").getString("peerProfileUri"));
		// The incoming call starts the activity whose class name the activity_package_name string
		// holds.
		assertEquals(app().getString(com.lormevel.R.string.activity_package_name),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(host.service.get().ringtone.isPlaying());
	}

	@Test
	public void answerConnectsBothSides() throws JSONException {
		start(false).ringing();
		// answer reports onCallEstablished at once; the far side reaches Connected only in a later
		// iterate of its core.
		assertSuccess(host.exec("answer", "[]"));
		assertNotNull(host.bound.event("onCallEstablished"));
		host.await(() -> host.farCall.getState() == Call.State.Connected);
	}

	@Test
	public void answerInForegroundModeLeavesTheCallRinging() throws JSONException {
		// In foreground mode answer still returns OK, but the call keeps ringing and
		// onCallEstablished never comes.
		start(true).ringing();
		assertSuccess(host.exec("answer", "[]"));
		assertEquals(Call.State.IncomingReceived, SipService.getServiceObject().currentCall.getState());
		assertNull(host.bound.event("onCallEstablished"));
	}

	@Test
	public void endHangsUpBothSides() throws JSONException {
		start(false).callUp();
		// end reports onCallEnded and isInCall false at once; the far call is Released only after
		// the far core has iterated twice, first End, then Released.
		assertSuccess(host.exec("end", "[]"));
		assertNotNull(host.bound.event("onCallEnded"));
		assertFalse(status().getBoolean("isInCall"));
		host.await(() -> host.farCall.getState() == Call.State.Released);
	}

	@Test
	public void secondCallEndingLeavesTheCallUp() throws JSONException {
		start(false).callUp();
		// Added after callUp, this listener sees only the states of the second call.
		List<Call.State> states = new ArrayList<>();
		SipService.getLc().addListener(new CoreListener() {
			@Override
			public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
				states.add(state);
			}
		});
		Call second = host.far.invite("sip:100@localhost");
		host.await(() -> states.contains(Call.State.IncomingReceived));
		// The far party hangs up the second call; 100's side of it passes End and then Released in
		// later iterates.
		second.terminate();
		host.await(() -> states.contains(Call.State.Released));
		// Ending a second call must neither report onCallEnded nor replace the established call
		// held in currentCall.
		assertNull(host.bound.event("onCallEnded"));
		assertEquals(Call.State.Connected, SipService.getServiceObject().currentCall.getState());
		assertTrue(status().getBoolean("isInCall"));
	}

	@Test
	public void callHungUpBeforeAnswerIsMissed() throws JSONException {
		// The far party hangs up while 100 is still ringing, which counts as a missed call.
		start(false).ringing().terminate();
		host.await(() -> host.has("onCallEnded"));
		assertEquals("You have missed a call", notificationText(SipService.NOTIF_MISSED_CALL));
	}

	@Test
	public void toggleMuteSwitchesTheMicrophone() throws JSONException {
		start(false).callUp();
		// Each toggleMute flips the core's microphone, and getStatus reports isMuted as the
		// opposite of micEnabled.
		assertSuccess(host.exec("toggleMute", "[]"));
		assertFalse(SipService.getLc().micEnabled());
		assertTrue(status().getBoolean("isMuted"));
		host.exec("toggleMute", "[]");
		assertTrue(SipService.getLc().micEnabled());
		assertFalse(status().getBoolean("isMuted"));
	}

	@Test
	public void toggleSpeakerModeTurnsTheSpeakerphoneOn() throws JSONException {
		start(false).callUp();
		assertSuccess(host.exec("toggleSpeakerMode", "[]"));
		assertTrue(((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		assertTrue(status().getBoolean("isSpeakerMode"));
	}

	@Test
	public void sendDtmfReachesTheFarParty() throws JSONException {
		start(false).callUp();
		assertSuccess(host.exec("sendDtmf", "[\"5\"]"));
		// The digit reaches the far core as a posted change, so it shows up only after the far
		// core has iterated.
		host.await(() -> host.farDtmf.length() > 0);
		assertEquals("5", host.farDtmf.toString());
	}

	@Test
	public void sendDtmfRefusesASymbolOutsideTheSixteen() throws JSONException {
		// Rejected before any registration; the check looks only at the symbol.
		SipHost.Page page = start(false).exec("sendDtmf", "[\"x\"]");
		assertEquals(Status.ERROR, page.last().getStatus());
		assertEquals("Unallowed Dtmf x used.", page.last().getMessage());
	}

	@Test
	public void getStatusDescribesTheCall() throws JSONException {
		start(false).callUp();
		// Gives getStatus a STUN server to report.
		host.exec("setStunServer", "[\"stun.localhost\"]");
		SipHost.Page page = host.exec("getStatus", "[]");
		assertEquals(Status.OK, page.last().getStatus());
		// getStatus finishes its callback, unlike init and bind.
		assertFalse(page.last().getKeepCallback());
		JSONObject status = new JSONObject(page.last().getMessage());
		assertTrue(status.getBoolean("isInCall"));
		assertFalse(status.getBoolean("isMuted"));
		assertFalse(status.getBoolean("isSpeakerMode"));
		// The state is sent as the Call.State number, so for Connected the value is 7.
		assertEquals(Call.State.Connected.toInt(), status.getInt("state"));
		assertEquals("sip:100@localhost", status.getString("localProfileUri"));
		assertEquals("sip:200@localhost", status.getString("peerProfileUri"));
		assertFalse(status.getBoolean("iceActivated"));
		assertEquals("stun.localhost", status.getString("stunServer"));
	}

	@Test
	public void getCallLogsListsFinishedCalls() throws JSONException {
		start(false).callUp();
		host.exec("end", "[]");
		// A log is written when the call reaches End, so after end the service's core holds
		// exactly this one.
		SipHost.Page page = host.exec("getCallLogs", "[]");
		assertEquals(Status.OK, page.last().getStatus());
		JSONArray logs = new JSONArray(page.last().getMessage());
		assertEquals(1, logs.length());
		JSONObject log = logs.getJSONObject(0);
		assertEquals("Outgoing", log.getString("direction"));
		assertEquals("100", log.getString("from"));
		assertEquals("200", log.getString("to"));
		assertEquals("Success", log.getString("status"));
		// The call ends within a second of connecting, so its duration is 0; the date is in
		// seconds and is checked to within ten of the current time.
		assertEquals(0, log.getInt("duration"));
		assertEquals(System.currentTimeMillis() / 1000, log.getLong("date"), 10);
	}

	@Test
	public void refreshContactsReportsPresenceOnceItArrives() throws JSONException {
		start(false).register();
		host.farParty();
		host.far.setPresenceModel(host.far.createPresenceModelWithActivity(PresenceActivity.Type.Busy, ""));
		// The first refresh finds no presence for the friend yet and answers an empty list; the
		// same call adds the friend under its ref key, which the next line looks up.
		assertEquals("[]", host.exec("refreshContacts", "[\"200@localhost\"]").last().getMessage());
		Friend friend = SipService.getLc().getDefaultFriendList().findFriendByRefKey("200@localhost");
		host.await(() -> friend.getPresenceModel() != null);
		JSONArray contacts = new JSONArray(host.exec("refreshContacts", "[\"200@localhost\"]").last().getMessage());
		assertEquals(1, contacts.length());
		assertEquals("200", contacts.getJSONObject(0).getString("name"));
		assertEquals("Busy", contacts.getJSONObject(0).getString("status"));
	}

	@Test
	public void updateOnlineStatusReachesSubscribers() throws JSONException {
		start(false).register();
		host.farParty();
		// The far party subscribes to 100's presence, so publishing Busy from 100 reaches this
		// friend.
		Friend friend = host.far.createFriendWithAddress("sip:100@localhost");
		friend.enableSubscribes(true);
		host.far.getDefaultFriendList().addFriend(friend);
		assertSuccess(host.exec("updateOnlineStatus", "[\"Busy\"]"));
		host.await(() -> friend.getPresenceModel() != null);
		assertEquals(PresenceActivity.Type.Busy, friend.getPresenceModel().getActivity().getType());
	}

	@Test
	public void setStunServerSetsTheCoresServer() throws JSONException {
		assertSuccess(start(false).exec("setStunServer", "[\"stun.localhost\"]"));
		assertEquals("stun.localhost", SipService.getLc().getStunServer());
	}

	@Test
	public void activateIceNeedsAStunServer() throws JSONException {
		start(false);
		NatPolicy nat = SipService.getLc().getNatPolicy();
		// Without a STUN server, activating ICE returns OK but enables neither STUN nor ICE.
		assertSuccess(host.exec("activateIce", "[true]"));
		assertFalse(nat.iceEnabled() || nat.stunEnabled());
		host.exec("setStunServer", "[\"stun.localhost\"]");
		host.exec("activateIce", "[false]");
		// Once a server is set, activateIce(false) turns STUN on and ICE off, and
		// activateIce(true) then turns ICE on.
		assertTrue(nat.stunEnabled());
		assertFalse(nat.iceEnabled());
		host.exec("activateIce", "[true]");
		assertTrue(nat.iceEnabled());
	}

	@Test
	public void unbindLeavesForegroundMode() throws JSONException {
		start(true);
		// bind with foreground true sets foregroundMode, and unbind clears it.
		assertTrue(host.plugin.foregroundMode);
		assertSuccess(host.exec("unbind", "[]"));
		assertFalse(host.plugin.foregroundMode);
	}

	@Test
	public void unknownActionIsRefused() throws JSONException {
		// execute returns false for an action it does not know instead of answering the callback.
		assertFalse(start(false).plugin.execute("fly", new JSONArray(), new SipHost.Page("fly")));
	}

	@Test
	public void destroyingThePluginStopsTheService() throws JSONException {
		start(false).register();
		host.farParty();
		host.plugin.onDestroy();
		// Destroying the plug-in asks for the service to stop; the service object and its
		// notification go away only once the service itself is destroyed.
		assertEquals(SipService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		host.service.destroy();
		assertNull(SipService.getServiceObject());
		assertNull(notificationText(SipService.NOTIF_SIP_ACCOUNT_REGISTERED));
		// the stopped core left the registrar
		host.far.invite("sip:100@localhost");
		// Once 100's core has stopped it is no longer registered, so the far party's call to 100
		// ends in Error.
		host.await(() -> host.farCall.getState() == Call.State.Error);
	}

	@Test
	public void serviceErrorEndsTheLastCallback() throws JSONException {
		start(false);
		SipHost.Page init = host.exec("init", "[]");
		// The error goes to the last callback left open, init's, and finishes it.
		host.plugin.onSipServiceError("Core failed");
		assertEquals(Status.ERROR, init.last().getStatus());
		assertEquals("Core failed", init.last().getMessage());
		int reports = host.bound.results.size();
		host.plugin.onSipServiceReady(new SipService.ServiceStatus());
		// With that callback finished, a ready report adds nothing to host.bound.
		assertEquals(reports, host.bound.results.size());
		host.exec("init", "[]");
		// A new init opens a callback again, and the next ready report adds exactly one result to
		// host.bound.
		host.plugin.onSipServiceReady(new SipService.ServiceStatus());
		assertEquals(reports + 1, host.bound.results.size());
	}
}
