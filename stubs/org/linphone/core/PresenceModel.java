/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: the presence a core publishes. */
package org.linphone.core;

public class PresenceModel {
	private final PresenceActivity activity;

	PresenceModel(PresenceActivity activity) {
		this.activity = activity;
	}

	public PresenceActivity getActivity() {
		return activity;
	}
}
