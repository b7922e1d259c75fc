/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: what a user is doing. */
package org.linphone.core;

public class PresenceActivity {
	public enum Type {
		Appointment, Away, Breakfast, Busy, Dinner, Holiday, InTransit, LookingForWork, Lunch, Meal, Meeting,
		OnThePhone, Other, Performance, PermanentAbsence, Playing, Presentation, Shopping, Sleeping, Spectator,
		Steering, Travel, TV, Unknown, Vacation, Working, Worship
	}

	private final Type type;

	PresenceActivity(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
