/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: the ports a core would listen on, which the in-process network does not open. */
package org.linphone.core;

public class Transports {
	public void setUdpPort(int port) {
	}

	public void setTcpPort(int port) {
	}

	public void setTlsPort(int port) {
	}
}
