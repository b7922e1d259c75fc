/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves. */
package org.linphone.core;

public enum SubscribePolicy {
	SPWait,
	SPDeny,
	SPAccept
}
