/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: a contact whose presence a core may follow. */
package org.linphone.core;

public class Friend {
	private final Address address;
	private String refKey;
	private boolean subscribesEnabled;
	PresenceModel presenceModel;
	Core core;

	Friend(Address address) {
		this.address = address;
	}

	/** Changes apply at once; edit and done only frame them. */
	public void edit() {
	}

	public void done() {
	}

	public void enableSubscribes(boolean enable) {
		subscribesEnabled = enable;
	}

	boolean subscribesEnabled() {
		return subscribesEnabled;
	}

	/** Every subscription is accepted in the in-process network. */
	public void setIncSubscribePolicy(SubscribePolicy policy) {
	}

	public void setRefKey(String refKey) {
		this.refKey = refKey;
	}

	public String getRefKey() {
		return refKey;
	}

	public Address getAddress() {
		return address;
	}

	/** The last presence published under the friend's address, null until one arrives. */
	public PresenceModel getPresenceModel() {
		return presenceModel;
	}

	@Override
	public String toString() {
		return "Friend " + address;
	}
}
