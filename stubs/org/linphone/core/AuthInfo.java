/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: the credentials of an account. */
package org.linphone.core;

public class AuthInfo {
	private final String username;
	private final String domain;

	AuthInfo(String username, String domain) {
		this.username = username;
		this.domain = domain;
	}

	@Override
	public String toString() {
		return "AuthInfo " + username + "@" + domain;
	}
}
