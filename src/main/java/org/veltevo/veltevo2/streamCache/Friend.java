/*
 * Cache copy of a tagged friend with its relationship.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Friend {
	public String personId;
	public String personName;
	public String avatarUrl;
	public Relationship relationship;
	
	public Friend(StreamItemModel.Friend model) {
		personId = model.personId;
		personName = model.personName;
		avatarUrl = model.avatarUrl;
		// model.relationship must be non-null, since Relationship reads its fields directly.
		relationship = new Relationship(model.relationship);
	}
}
