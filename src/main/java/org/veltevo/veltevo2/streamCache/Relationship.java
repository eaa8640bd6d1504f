/*
 * Copies a friend's relationship status code and invite id from the model.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Relationship {
	public int relationshipStatus;
	public String inviteId;
	
	public Relationship(StreamItemModel.Relationship model) {
		relationshipStatus = model.relationshipStatus;
		inviteId = model.inviteId;
	}
}
