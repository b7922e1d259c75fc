/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: a core's NAT traversal switches. */
package org.linphone.core;

public class NatPolicy {
	private boolean ice;
	private boolean stun;

	public void enableIce(boolean enable) {
		ice = enable;
	}

	public boolean iceEnabled() {
		return ice;
	}

	public void enableStun(boolean enable) {
		stun = enable;
	}

	public boolean stunEnabled() {
		return stun;
	}
}
