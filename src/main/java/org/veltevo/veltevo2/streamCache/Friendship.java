/*
 * Status update about a new friendship, holding the friend's avatar URL and person id; the no-arg
 * form marks type 12.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Friendship extends StatusUpdate {
	public String friendAvatarUrl;
	public String friendPersonId;

	public Friendship() {
		this.type = 12;
	}
	
	public Friendship(StreamItemModel model) {
		super(model);
		friendAvatarUrl = model.friendAvatarUrl;
		friendPersonId = model.friendPersonId;
	}
}
