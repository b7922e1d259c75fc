/*
 * Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: one side of a call
 * between two cores of the process. What the local side does is reported at once; what the far side
 * does reaches this side in its core's next iterate().
 */
package org.linphone.core;

public class Call {
	public enum State {
		Idle(0),
		IncomingReceived(1),
		OutgoingInit(3),
		OutgoingProgress(4),
		OutgoingRinging(5),
		Connected(7),
		Error(13),
		End(14),
		Released(19);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}
	}

	public enum Dir {
		Outgoing,
		Incoming
	}

	public enum Status {
		Success,
		Aborted,
		Missed,
		Declined
	}

	final Core core;
	final Dir dir;
	final Address local;
	final Address remote;
	final long startMillis = System.currentTimeMillis();
	long connectedMillis;
	boolean terminatedHere;
	Call peer;
	private State state = State.Idle;

	Call(Core core, Dir dir, Address local, Address remote) {
		this.core = core;
		this.dir = dir;
		this.local = local;
		this.remote = remote;
	}

	public State getState() {
		return state;
	}

	public Dir getDir() {
		return dir;
	}

	public Address getRemoteAddress() {
		return remote;
	}

	public String getRemoteContact() {
		return remote.asString();
	}

	boolean isEnded() {
		return state == State.End || state == State.Error || state == State.Released;
	}

	void setState(State newState, String message) {
		state = newState;
		if (newState == State.Connected) {
			connectedMillis = System.currentTimeMillis();
		}
		if (newState == State.End || newState == State.Error) {
			core.addCallLog(new CallLog(this));
		}
		if (newState == State.Released) {
			core.calls.remove(this);
		}
		for (CoreListener l : core.listeners) {
			l.onCallStateChanged(core, this, newState, message);
		}
	}

	/** End (or Error) now, Released in the core's next iterate(). */
	void end(State last, String message) {
		setState(last, message);
		core.post(() -> setState(State.Released, "Call released"));
	}

	/** Runs a change that the far side causes in this side's next iterate(), unless the call has ended by then. */
	void fromFarSide(Runnable change) {
		core.post(() -> {
			if (!isEnded()) {
				change.run();
			}
		});
	}

	/** Answers an incoming call that rings. */
	public void accept() {
		if (dir != Dir.Incoming || state != State.IncomingReceived) {
			return;
		}
		setState(State.Connected, "Connected");
		peer.fromFarSide(() -> peer.setState(State.Connected, "Connected"));
	}

	/** Hangs up; terminating an ended call does nothing. */
	public void terminate() {
		if (isEnded()) {
			return;
		}
		terminatedHere = true;
		end(State.End, "Call terminated");
		if (peer != null) {
			peer.fromFarSide(() -> peer.end(State.End, "Call terminated by remote"));
		}
	}

	public void sendDtmf(char dtmf) {
		if (state == State.Connected) {
			peer.fromFarSide(() -> {
				for (CoreListener l : peer.core.listeners) {
					l.onDtmfReceived(peer.core, peer, dtmf);
				}
			});
		}
	}

	/** Answers from the core's microphone switch. */
	public boolean getMicrophoneMuted() {
		return !core.micEnabled();
	}

	/** The stand-in plays no sound, so nothing mutes the speaker. */
	public boolean getSpeakerMuted() {
		return false;
	}

	@Override
	public String toString() {
		return "Call " + dir + " " + remote + " " + state;
	}
}
