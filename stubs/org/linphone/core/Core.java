/*
 * Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: a SIP core on an
 * in-process network. A registrar shared by the cores of the process maps each registered identity
 * (user@domain) to its core; calls, DTMF and presence go from core to core through it. What another
 * core causes waits in this core's queue until iterate(), as network events wait for a real core's.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
	public enum LogCollectionUploadState {
	}

	private static final Map<String, Core> registrar = new HashMap<>();
	private static final Map<String, PresenceModel> published = new HashMap<>();
	private static final List<Friend> subscriptions = new ArrayList<>();

	final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
	final List<Call> calls = new ArrayList<>();
	private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
	private final List<ProxyConfig> proxies = new ArrayList<>();
	private final LinkedList<CallLog> callLogs = new LinkedList<>();
	private final FriendList defaultFriendList = new FriendList(this);
	private final NatPolicy natPolicy = new NatPolicy();
	private ProxyConfig defaultProxy;
	private Transports transports = new Transports();
	private boolean micEnabled = true;
	private String stunServer;

	Core() {
	}

	public void addListener(CoreListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CoreListener listener) {
		listeners.remove(listener);
	}

	void post(Runnable task) {
		pending.add(task);
	}

	/** Runs what reached the core before this call; what that causes here waits for the next iterate(). */
	public void iterate() {
		for (int n = pending.size(); n > 0; n--) {
			pending.remove().run();
		}
	}

	/** The in-process network needs no start-up. */
	public void start() {
	}

	/** Unregisters, ends the calls and drops the subscriptions of this core. */
	public void stop() {
		for (ProxyConfig cfg : proxies) {
			unregister(cfg);
		}
		terminateAllCalls();
		subscriptions.removeIf(f -> f.core == this);
	}

	public String getVersion() {
		return "in-process";
	}

	/** The in-process network sends no headers, so the user agent goes nowhere. */
	public void setUserAgent(String name, String version) {
	}

	/** DTMF always reaches the far core, whichever way a real core would carry it. */
	public void setUseInfoForDtmf(boolean use) {
	}

	public void setUseRfc2833ForDtmf(boolean use) {
	}

	public Transports getTransports() {
		return transports;
	}

	public void setTransports(Transports transports) {
		this.transports = transports;
	}

	public void setStunServer(String server) {
		stunServer = server;
	}

	public String getStunServer() {
		return stunServer;
	}

	public NatPolicy getNatPolicy() {
		return natPolicy;
	}

	public void enableMic(boolean enable) {
		micEnabled = enable;
	}

	public boolean micEnabled() {
		return micEnabled;
	}

	// Registration

	public ProxyConfig createProxyConfig() {
		return new ProxyConfig(this);
	}

	public void addProxyConfig(ProxyConfig cfg) {
		proxies.add(cfg);
		if (cfg.registerEnabled()) {
			register(cfg);
		}
	}

	public void setDefaultProxyConfig(ProxyConfig cfg) {
		defaultProxy = cfg;
	}

	public ProxyConfig getDefaultProxyConfig() {
		return defaultProxy;
	}

	public void clearProxyConfig() {
		proxies.clear();
		defaultProxy = null;
	}

	/** The in-process registrar asks for no credentials: they are accepted and unused. */
	public void addAuthInfo(AuthInfo info) {
	}

	public void clearAllAuthInfo() {
	}

	/** Registers again each proxy that wants registration and is neither registered nor registering. */
	public void ensureRegistered() {
		for (ProxyConfig cfg : proxies) {
			if (cfg.registerEnabled() && cfg.state != RegistrationState.Ok && cfg.state != RegistrationState.Progress) {
				register(cfg);
			}
		}
	}

	private void register(ProxyConfig cfg) {
		cfg.state = RegistrationState.Progress;
		post(() -> {
			registrationChanged(cfg, RegistrationState.Progress, "Registration in progress");
			post(() -> {
				if (cfg.registerEnabled() && cfg.state == RegistrationState.Progress) {
					registrar.put(cfg.getIdentityAddress().userAtDomain(), this);
					cfg.state = RegistrationState.Ok;
					registrationChanged(cfg, RegistrationState.Ok, "Registration successful");
				}
			});
		});
	}

	/** Unregisters a registered proxy: Cleared in the next iterate(). */
	void unregister(ProxyConfig cfg) {
		if (cfg.state != RegistrationState.Ok) {
			return;
		}
		String key = cfg.getIdentityAddress().userAtDomain();
		if (registrar.remove(key, this)) {
			published.remove(key);
		}
		cfg.state = RegistrationState.Cleared;
		post(() -> registrationChanged(cfg, RegistrationState.Cleared, "Unregistration done"));
	}

	private void registrationChanged(ProxyConfig cfg, RegistrationState state, String message) {
		for (CoreListener l : listeners) {
			l.onRegistrationStateChanged(this, cfg, state, message);
		}
	}

	// Calls

	/** Calls the URI; a callee that nobody registered gives Error "Not Found" in the next iterate(). */
	public Call invite(String url) {
		Address remote = Address.parse(url);
		if (remote == null) {
			return null;
		}
		Address local = defaultProxy != null ? defaultProxy.getIdentityAddress() : Address.parse("sip:anonymous@anonymous.invalid");
		Call call = new Call(this, Call.Dir.Outgoing, local, remote);
		calls.add(call);
		call.setState(Call.State.OutgoingInit, "Starting outgoing call");
		call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
		Core callee = registrar.get(remote.userAtDomain());
		if (callee == null) {
			call.fromFarSide(() -> call.end(Call.State.Error, "Not Found"));
			return call;
		}
		Call incoming = new Call(callee, Call.Dir.Incoming, remote, local);
		call.peer = incoming;
		incoming.peer = call;
		incoming.fromFarSide(() -> {
			callee.calls.add(incoming);
			incoming.setState(Call.State.IncomingReceived, "Incoming call");
			call.fromFarSide(() -> call.setState(Call.State.OutgoingRinging, "Remote ringing"));
		});
		return call;
	}

	public boolean inCall() {
		for (Call c : calls) {
			if (!c.isEnded()) {
				return true;
			}
		}
		return false;
	}

	public void terminateAllCalls() {
		for (Call c : new ArrayList<>(calls)) {
			c.terminate();
		}
	}

	/** The stand-in holds no conferences. */
	public boolean isInConference() {
		return false;
	}

	public void terminateConference() {
	}

	/** The stand-in has no loudspeaker to play the tone on. */
	public void playDtmf(char dtmf, int durationMs) {
	}

	void addCallLog(CallLog log) {
		callLogs.addFirst(log);
		for (CoreListener l : listeners) {
			l.onCallLogUpdated(this, log);
		}
	}

	/** The logs of the ended calls, the most recent first. */
	public CallLog[] getCallLogs() {
		return callLogs.toArray(new CallLog[0]);
	}

	// Presence

	public FriendList getDefaultFriendList() {
		return defaultFriendList;
	}

	public Friend createFriendWithAddress(String address) {
		Address parsed = Address.parse(address);
		return parsed == null ? null : new Friend(parsed);
	}

	public PresenceModel createPresenceModelWithActivity(PresenceActivity.Type type, String description) {
		return new PresenceModel(new PresenceActivity(type));
	}

	/** Publishes the model under the registered identity; each subscriber gets it in its next iterate(). */
	public void setPresenceModel(PresenceModel model) {
		if (defaultProxy == null || defaultProxy.state != RegistrationState.Ok) {
			return;
		}
		String key = defaultProxy.getIdentityAddress().userAtDomain();
		published.put(key, model);
		for (Friend f : subscriptions) {
			if (f.getAddress().userAtDomain().equals(key)) {
				f.core.deliverPresence(f, model);
			}
		}
	}

	void subscribe(Friend friend) {
		subscriptions.add(friend);
		PresenceModel model = published.get(friend.getAddress().userAtDomain());
		if (model != null) {
			deliverPresence(friend, model);
		}
	}

	private void deliverPresence(Friend friend, PresenceModel model) {
		post(() -> {
			friend.presenceModel = model;
			for (CoreListener l : listeners) {
				l.onNotifyPresenceReceived(this, friend);
			}
		});
	}
}
