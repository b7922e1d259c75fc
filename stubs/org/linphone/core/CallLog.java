/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: the record of an ended call. */
package org.linphone.core;

public class CallLog {
	private final Call.Dir dir;
	private final Address from;
	private final Address to;
	private final long startDate;
	private final int duration;
	private final Call.Status status;

	CallLog(Call call) {
		dir = call.dir;
		from = call.dir == Call.Dir.Outgoing ? call.local : call.remote;
		to = call.dir == Call.Dir.Outgoing ? call.remote : call.local;
		startDate = call.startMillis / 1000;
		boolean connected = call.connectedMillis != 0;
		duration = connected ? (int) ((System.currentTimeMillis() - call.connectedMillis) / 1000) : 0;
		if (connected) {
			status = Call.Status.Success;
		} else if (call.getState() == Call.State.Error || (call.terminatedHere && dir == Call.Dir.Outgoing)) {
			status = Call.Status.Aborted;
		} else if (call.terminatedHere == (dir == Call.Dir.Incoming)) {
			// refused by the callee, whichever side this is
			status = Call.Status.Declined;
		} else {
			status = Call.Status.Missed;
		}
	}

	public Call.Dir getDir() {
		return dir;
	}

	public Address getFromAddress() {
		return from;
	}

	public Address getToAddress() {
		return to;
	}

	/** Seconds since the epoch. */
	public long getStartDate() {
		return startDate;
	}

	/** Seconds from Connected to the end. */
	public int getDuration() {
		return duration;
	}

	public Call.Status getStatus() {
		return status;
	}

	public String toStr() {
		return dir + " call from " + from + " to " + to + ", " + status + ", " + duration + " s";
	}
}
