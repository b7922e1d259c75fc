/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: a SIP URI. */
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Address {
	private static final Pattern SIP_URI = Pattern.compile("sip:(?:([^@:;\\s]+)@)?([^@:;\\s]+)(?::(\\d+))?(?:;transport=(\\w+))?");

	private final String username;
	private final String domain;
	private int port;
	private TransportType transport;

	private Address(String username, String domain) {
		this.username = username;
		this.domain = domain;
	}

	/** Parses "sip:user@domain[:port][;transport=tcp]"; null for text that is no SIP URI. */
	static Address parse(String text) {
		Matcher m = SIP_URI.matcher(text == null ? "" : text.trim());
		if (!m.matches()) {
			return null;
		}
		Address address = new Address(m.group(1), m.group(2));
		if (m.group(3) != null) {
			address.port = Integer.parseInt(m.group(3));
		}
		if (m.group(4) != null) {
			for (TransportType t : TransportType.values()) {
				if (t.name().equalsIgnoreCase(m.group(4))) {
					address.transport = t;
				}
			}
			if (address.transport == null) {
				return null;
			}
		}
		return address;
	}

	public String getUsername() {
		return username;
	}

	public String getDomain() {
		return domain;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTransport(TransportType transport) {
		this.transport = transport;
	}

	/** The user and domain, the key under which the registrar knows an identity. */
	String userAtDomain() {
		return username + "@" + domain;
	}

	public String asStringUriOnly() {
		return "sip:" + (username != null ? username + "@" : "") + domain
				+ (port > 0 ? ":" + port : "")
				+ (transport != null ? ";transport=" + transport.name().toLowerCase() : "");
	}

	public String asString() {
		return asStringUriOnly();
	}

	@Override
	public String toString() {
		return asStringUriOnly();
	}
}
