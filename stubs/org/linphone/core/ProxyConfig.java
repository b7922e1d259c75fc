/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: an account that a core registers. */
package org.linphone.core;

public class ProxyConfig {
	private final Core core;
	private Address identity;
	private boolean registerEnabled;
	RegistrationState state = RegistrationState.None;

	ProxyConfig(Core core) {
		this.core = core;
	}

	public void edit() {
	}

	/** Applies the edit: a registered proxy whose registration was disabled unregisters. */
	public void done() {
		if (!registerEnabled) {
			core.unregister(this);
		}
	}

	public void enableRegister(boolean enable) {
		registerEnabled = enable;
	}

	boolean registerEnabled() {
		return registerEnabled;
	}

	public RegistrationState getState() {
		return state;
	}

	public void setIdentityAddress(Address identity) {
		this.identity = identity;
	}

	public Address getIdentityAddress() {
		return identity;
	}

	public String getDomain() {
		return identity == null ? null : identity.getDomain();
	}

	/** The in-process network reaches every core directly: server and route are accepted and unused. */
	public void setServerAddr(String serverAddr) {
	}

	public void setRoute(String route) {
	}

	public int getExpires() {
		return 3600;
	}
}
