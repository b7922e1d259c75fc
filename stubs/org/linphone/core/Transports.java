/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: the ports a core listens on. */
package org.linphone.core;

public class Transports {
	private int udpPort = 5060;
	private int tcpPort = 5060;
	private int tlsPort = 5061;

	public void setUdpPort(int port) {
		udpPort = port;
	}

	public void setTcpPort(int port) {
		tcpPort = port;
	}

	public void setTlsPort(int port) {
		tlsPort = port;
	}
}
