/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: a type that the plug-in only names. */
package org.linphone.core;

public interface Event {
}
