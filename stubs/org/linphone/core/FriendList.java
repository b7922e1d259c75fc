/* Stand-in for the Linphone SDK (org.linphone.core), which no registry here serves: a core's contacts. */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class FriendList {
	private final Core core;
	private final List<Friend> friends = new ArrayList<>();

	FriendList(Core core) {
		this.core = core;
	}

	public Friend findFriendByRefKey(String refKey) {
		for (Friend f : friends) {
			if (refKey.equals(f.getRefKey())) {
				return f;
			}
		}
		return null;
	}

	/** Adds the friend; one with subscribes enabled follows the presence published under its address. */
	public void addFriend(Friend friend) {
		friends.add(friend);
		friend.core = core;
		if (friend.subscribesEnabled()) {
			core.subscribe(friend);
		}
	}
}
