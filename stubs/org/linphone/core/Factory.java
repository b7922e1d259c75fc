/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: where cores and their parts come from. */
package org.linphone.core;

public class Factory {
	private static Factory instance;

	public static synchronized Factory instance() {
		if (instance == null) {
			instance = new Factory();
		}
		return instance;
	}

	public Address createAddress(String addr) {
		return Address.parse(addr);
	}

	public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
		return new AuthInfo(username, domain);
	}

	/** The in-process network keeps no configuration files: both paths are accepted and unused. */
	public Core createCore(String configPath, String factoryConfigPath, Object systemContext) {
		return new Core();
	}

	/** The stand-in writes no log of its own. */
	public void setDebugMode(boolean enable, String tag) {
	}
}
