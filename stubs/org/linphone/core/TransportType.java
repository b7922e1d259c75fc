/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves. */
package org.linphone.core;

public enum TransportType {
	Udp,
	Tcp,
	Tls,
	Dtls
}
