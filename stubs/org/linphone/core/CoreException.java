/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves. */
package org.linphone.core;

public class CoreException extends Exception {
	public CoreException(String message) {
		super(message);
	}
}
